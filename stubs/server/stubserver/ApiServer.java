package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend, which can't be had here: the API host the HTTP client's base
 * address points at ("api/..." paths), and the other hosts the code names by absolute address
 * (trade.example / orders.example "/trade/api/...", weather.example "/Ecalender/api/city", the
 * WeChat token endpoint "/sns/oauth2/access_token", the Upyun upload host "/{bucket}"). When the
 * client's base-address setting is given, all of them arrive here with their path and query kept.
 *
 * A JDK HttpServer on a free loopback port. The catalogue (service types, masters with their
 * services, prices, tags and seed comments, boards, the home and master tabs, ads by dex, welcome
 * notices, a small city table) is read from catalogue.json beside this class on the class path.
 * Users, tokens, verify codes, orders, payments, comments, IM sessions, notices, settings and
 * uploaded files live in memory (Backend) and change as the app calls. Every answer is computed
 * from that state and the request, in the envelope {status: 1000, desc, data}; bad input gets
 * {status: other than 1000, desc: "..."}. Paths under api/auth/ need the token handed out at login
 * (header Authorization/acctk/token or parameter acctk/token); without a valid one they answer
 * status 1004, which the app treats as logged out. Request parameters are read from the query
 * string and from a form, JSON or multipart body alike. Opening a chat session makes its team in
 * the IM stand-in of the same JVM (NIMClient.putTeam, the user and the master its members);
 * finishing it dismisses the team, as the real backend does on the IM server.
 *
 * Used in-process by tests and the start launcher:
 *   ApiServer server = new ApiServer().start();   // server.getUrl() -> "http://127.0.0.1:PORT/"
 *   ... point the app's base-address setting at server.getUrl() ...
 *   server.stop();
 * Hooks for a test's own calls (each plays a part the app can't reach here):
 *   codeFor(phone)        the verify code api/verify_code/get made for that phone (null if none);
 *   markPaid(orderId)     the payment went through: the pay status answers 1 from then on
 *                         (an order stays unpaid otherwise);
 *   wxCode(openid, nick)  a code the WeChat stand-in exchanges for that WeChat person (any other
 *                         non-empty code also works once, as a new person derived from the code);
 *   teamExt(teamId)       the server-side extension JSON of an IM team this server opened
 *                         (master_id, order_id, service_type, ...);
 *   addSessionMessage(teamId, fromMaster, "TEXT"|"CUSTOM", body)  adds a chat message to the
 *                         server-side history;
 *   uploadedFile(url)     the bytes kept for an address the upload host answered.
 * A catalogue master's phone number (catalogue.json "tel") logs in as that master (user type 1).
 *
 * Run alone: java -cp <test classes, app classes, Android and Gson> stubserver.ApiServer [port]
 * It prints its address and serves until stopped.
 */
public final class ApiServer {

    private static final Pattern TRADE_ORDER = Pattern.compile("trade/api/orders/(\\d+)/wlcc");
    private static final Pattern TRADE_PAY = Pattern.compile("trade/api/payments/(\\d+)/pay/wlcc");
    private static final Pattern TRADE_PAY_STATUS = Pattern.compile("trade/api/payments/(\\d+)/wlcc");

    private final int requestedPort;
    private final Backend backend;
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() {
        this(0);
    }

    /** @param port the loopback port to listen on; 0 picks a free one */
    public ApiServer(int port) {
        this.requestedPort = port;
        this.backend = new Backend(Catalogue.load());
    }

    public synchronized ApiServer start() throws IOException {
        if (server != null) {
            return this;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-api-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        synchronized (backend) {
            backend.setBaseUrl(getUrl());
        }
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** The base address, with a trailing slash: "http://127.0.0.1:PORT/". */
    public synchronized String getUrl() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        InetAddress a = server.getAddress().getAddress();
        String host = a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress();
        return "http://" + host + ":" + getPort() + "/";
    }

    // ------------------------------------------------------------------ hooks for tests

    /** The verify code last made for the phone by api/verify_code/get and not yet used, or null. */
    public String codeFor(String phone) {
        synchronized (backend) {
            return backend.codeFor(phone);
        }
    }

    /** Marks the unpaid order paid (status 4, in service). False if there is no such unpaid order. */
    public boolean markPaid(long orderId) {
        synchronized (backend) {
            return backend.markPaid(orderId);
        }
    }

    /** A one-time code that /sns/oauth2/access_token exchanges for this WeChat person. */
    public String wxCode(String openid, String nickname) {
        synchronized (backend) {
            return backend.wxCode(openid, nickname);
        }
    }

    /** The server extension JSON of a team opened by api/auth/session/messages, or null. */
    public String teamExt(String teamId) {
        synchronized (backend) {
            return backend.teamExt(teamId);
        }
    }

    /** Appends a message to a session's server-side history; false if the team or type is unknown. */
    public boolean addSessionMessage(String teamId, boolean fromMaster, String msgType, String body) {
        synchronized (backend) {
            return backend.addSessionMessage(teamId, fromMaster, msgType, body);
        }
    }

    /** The bytes kept for an address answered by the upload host, or null. */
    public byte[] uploadedFile(String url) {
        int i = url == null ? -1 : url.indexOf("/files/");
        if (i < 0) {
            return null;
        }
        synchronized (backend) {
            Backend.StoredFile f = backend.file(url.substring(i + "/files/".length()));
            return f == null ? null : f.bytes.clone();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = Req.read(exchange);
            synchronized (backend) {
                reply = route(req);
            }
        } catch (RuntimeException e) {
            reply = Backend.error(Backend.BAD_INPUT, "请求无法处理: " + e.getMessage());
            reply.httpStatus = 500;
        }
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.httpStatus, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static Reply methodNotAllowed() {
        Reply r = Backend.error(Backend.BAD_INPUT, "请求方法不支持");
        r.httpStatus = 405;
        return r;
    }

    private static boolean is(Req req, String... methods) {
        for (String m : methods) {
            if (m.equals(req.method)) {
                return true;
            }
        }
        return false;
    }

    private Reply route(Req req) {
        String p = req.path;
        if (p.startsWith("static/")) {
            return is(req, "GET") ? Reply.bytes(placeholderPng(p), "image/png") : methodNotAllowed();
        }
        if (p.startsWith("files/")) {
            Backend.StoredFile f = backend.file(p.substring("files/".length()));
            if (f == null) {
                return notFound();
            }
            return is(req, "GET") ? Reply.bytes(f.bytes, f.contentType) : methodNotAllowed();
        }
        if (p.equals("sns/oauth2/access_token")) {
            return is(req, "GET", "POST") ? backend.wxAccessToken(req) : methodNotAllowed();
        }
        if (p.equals("Ecalender/api/city")) {
            return is(req, "GET", "POST") ? backend.city(req) : methodNotAllowed();
        }
        if (p.startsWith("trade/api/")) {
            return trade(req, p);
        }
        if (!p.contains("/") && is(req, "POST") && backend.isBucket(p)) {
            return backend.upload(req, p);
        }
        if (!p.startsWith("api/") && p.contains("/api/")) {
            p = p.substring(p.indexOf("/api/") + 1);
        }
        if (p.startsWith("api/auth/")) {
            return auth(req, p);
        }
        switch (p) {
            case "api/tab/index":
                return is(req, "GET", "POST") ? backend.tabIndex(req) : methodNotAllowed();
            case "api/tab/master":
                return is(req, "GET") ? backend.tabMaster(req) : methodNotAllowed();
            case "api/masters":
                return is(req, "GET") ? backend.masters(req) : methodNotAllowed();
            case "api/masters/enum":
                return is(req, "GET") ? backend.masterFilter(req) : methodNotAllowed();
            case "api/masters/boards":
                return is(req, "GET", "POST") ? backend.boards(req) : methodNotAllowed();
            case "api/masters/detail":
                return is(req, "GET") ? backend.masterDetail(req) : methodNotAllowed();
            case "api/comments":
                return is(req, "GET") ? backend.masterComments(req) : methodNotAllowed();
            case "api/adspool":
                return is(req, "GET", "POST") ? backend.adsPool(req) : methodNotAllowed();
            case "api/verify_code/get":
                return is(req, "POST") ? backend.verifyCodeGet(req) : methodNotAllowed();
            case "api/verify_code/login":
                return is(req, "POST") ? backend.verifyCodeLogin(req) : methodNotAllowed();
            case "api/wx/login":
                return is(req, "POST") ? backend.wxLogin(req) : methodNotAllowed();
            case "api/messages":
                if (is(req, "GET")) {
                    return backend.messages(req);
                }
                return is(req, "PUT") ? backend.readMessage(req) : methodNotAllowed();
            default:
                return notFound();
        }
    }

    private Reply auth(Req req, String p) {
        Backend.User u = backend.tokenUser(req);
        switch (p) {
            case "api/auth/user":
            case "api/auth/logout":
            case "api/auth/bind/tel":
            case "api/auth/bind/wx":
            case "api/auth/my":
            case "api/auth/home/popup":
            case "api/auth/setting/order":
            case "api/auth/setting/remind":
            case "api/auth/orders":
            case "api/auth/orders/detail":
            case "api/auth/comments":
            case "api/auth/upyun/image/cert":
            case "api/auth/upyun/audio/cert":
            case "api/auth/session/messages":
            case "api/auth/session/messages/status":
                break;
            default:
                return notFound();
        }
        if (u == null) {
            return Backend.error(Backend.LOGGED_OUT, "登录已过期，请重新登录");
        }
        switch (p) {
            case "api/auth/user":
                if (is(req, "GET")) {
                    return backend.userGet(req, u);
                }
                return is(req, "POST") ? backend.userPost(req, u) : methodNotAllowed();
            case "api/auth/logout":
                return is(req, "POST") ? backend.logout(req, u) : methodNotAllowed();
            case "api/auth/bind/tel":
                return is(req, "POST") ? backend.bindTel(req, u) : methodNotAllowed();
            case "api/auth/bind/wx":
                return is(req, "POST") ? backend.bindWx(req, u) : methodNotAllowed();
            case "api/auth/my":
                return is(req, "GET") ? backend.my(req, u) : methodNotAllowed();
            case "api/auth/home/popup":
                return is(req, "GET", "POST") ? backend.homePopup(req, u) : methodNotAllowed();
            case "api/auth/setting/order":
                if (is(req, "GET")) {
                    return backend.orderSettingGet(req, u);
                }
                return is(req, "PUT") ? backend.orderSettingPut(req, u) : methodNotAllowed();
            case "api/auth/setting/remind":
                return is(req, "POST") ? backend.remind(req, u) : methodNotAllowed();
            case "api/auth/orders":
                return is(req, "GET") ? backend.orderList(req, u) : methodNotAllowed();
            case "api/auth/orders/detail":
                return is(req, "GET") ? backend.orderDetail(req, u) : methodNotAllowed();
            case "api/auth/comments":
                return is(req, "POST") ? backend.comment(req, u) : methodNotAllowed();
            case "api/auth/upyun/image/cert":
                return is(req, "POST") ? backend.uploadCert(req, u, "image") : methodNotAllowed();
            case "api/auth/upyun/audio/cert":
                return is(req, "POST") ? backend.uploadCert(req, u, "audio") : methodNotAllowed();
            case "api/auth/session/messages":
                if (is(req, "GET")) {
                    return backend.sessionMessages(req, u);
                }
                if (is(req, "POST")) {
                    return backend.openSession(req, u);
                }
                return is(req, "PATCH") ? backend.closeSession(req, u) : methodNotAllowed();
            default: // api/auth/session/messages/status
                return is(req, "GET") ? backend.sessionStatus(req, u) : methodNotAllowed();
        }
    }

    private Reply trade(Req req, String p) {
        if (p.equals("trade/api/orders/app")) {
            return is(req, "POST") ? backend.createOrder(req) : methodNotAllowed();
        }
        Matcher m = TRADE_ORDER.matcher(p);
        if (m.matches()) {
            return is(req, "POST") ? backend.updateOrder(req, Long.parseLong(m.group(1))) : methodNotAllowed();
        }
        m = TRADE_PAY.matcher(p);
        if (m.matches()) {
            return is(req, "POST") ? backend.pay(req, Long.parseLong(m.group(1))) : methodNotAllowed();
        }
        m = TRADE_PAY_STATUS.matcher(p);
        if (m.matches()) {
            return is(req, "GET") ? backend.payStatus(req, Long.parseLong(m.group(1))) : methodNotAllowed();
        }
        return notFound();
    }

    private static Reply notFound() {
        Reply r = Backend.error(Backend.NOT_FOUND, "接口不存在");
        r.httpStatus = 404;
        return r;
    }

    /** A small solid square for the catalogue's images, its colour taken from the path. */
    private static byte[] placeholderPng(String path) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Width and height of an uploaded image, or 0, 0 when it can't be decoded. */
    static int[] imageSize(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            return image == null ? new int[]{0, 0} : new int[]{image.getWidth(), image.getHeight()};
        } catch (IOException e) {
            return new int[]{0, 0};
        }
    }

    // ------------------------------------------------------------------ request and reply

    /** One multipart part. */
    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** A request: method, path without the leading slash, and its parameters from query and body. */
    static final class Req {
        String method;
        String path;
        Headers headers;
        String remoteIp = "";
        final Map<String, String> params = new HashMap<>();
        JsonObject json;
        Map<String, Part> parts;

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.headers = ex.getRequestHeaders();
            if (ex.getRemoteAddress() != null && ex.getRemoteAddress().getAddress() != null) {
                r.remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            }
            String path = ex.getRequestURI().getRawPath();
            path = decode(path == null ? "" : path).replaceAll("/{2,}", "/");
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            while (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            r.path = path;
            parseForm(ex.getRequestURI().getRawQuery(), r.params);

            byte[] body = readAll(ex.getRequestBody());
            String type = r.headers.getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (body.length == 0) {
                return r;
            }
            if (type.startsWith("multipart/")) {
                r.parts = parseMultipart(body, boundary(r.headers.getFirst("Content-Type")));
                for (Part part : r.parts.values()) {
                    if (part.filename == null) {
                        r.params.put(part.name, part.text());
                    }
                }
                return r;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            String trimmed = text.trim();
            if (type.contains("json") || trimmed.startsWith("{")) {
                JsonElement e = new JsonParser().parse(trimmed.isEmpty() ? "{}" : trimmed);
                if (!e.isJsonObject()) {
                    throw new IllegalArgumentException("JSON body is not an object");
                }
                r.json = e.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : r.json.entrySet()) {
                    if (entry.getValue().isJsonPrimitive()) {
                        r.params.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
            } else {
                parseForm(text, r.params);
            }
            return r;
        }

        boolean has(String name) {
            return params.containsKey(name);
        }

        String str(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        /** The parameter as a whole number ("12", "12.0"); def when absent or not a number. */
        long num(String name, long def) {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                return def;
            }
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                try {
                    double d = Double.parseDouble(v.trim());
                    return d == Math.rint(d) ? (long) d : def;
                } catch (NumberFormatException e2) {
                    return def;
                }
            }
        }

        /** The login token: header Authorization (with or without "Bearer "), acctk or token, else parameter acctk or token. */
        String token() {
            String[] headerNames = {"Authorization", "acctk", "token", "X-Token", "X-Access-Token"};
            for (String h : headerNames) {
                String v = headers.getFirst(h);
                if (v != null && !v.trim().isEmpty()) {
                    v = v.trim();
                    if (v.regionMatches(true, 0, "Bearer ", 0, 7)) {
                        v = v.substring(7).trim();
                    }
                    return v;
                }
            }
            String v = params.get("acctk");
            return v != null ? v : params.get("token");
        }
    }

    /** An answer: a JSON body (envelope or other JSON) or raw bytes. */
    static final class Reply {
        int httpStatus = 200;
        String contentType = "application/json; charset=utf-8";
        JsonObject body;
        byte[] bytes;

        static Reply json(JsonObject body) {
            Reply r = new Reply();
            r.body = body;
            return r;
        }

        static Reply bytes(byte[] bytes, String contentType) {
            Reply r = new Reply();
            r.bytes = bytes;
            r.contentType = contentType;
            return r;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) {
                String b = piece.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new IllegalArgumentException("multipart body without boundary");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, Part> parseMultipart(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersStart = start + 2; // skip CRLF after the delimiter
            int split = indexOf(body, headerEnd, headersStart);
            if (split < 0 || split > next) {
                pos = next;
                continue;
            }
            String headerText = new String(body, headersStart, split - headersStart, StandardCharsets.UTF_8);
            int dataStart = split + headerEnd.length;
            int dataEnd = next - 2; // CRLF before the next delimiter
            Part part = new Part();
            for (String line : headerText.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (name.equals("content-disposition")) {
                    part.name = attribute(value, "name");
                    part.filename = attribute(value, "filename");
                } else if (name.equals("content-type")) {
                    part.contentType = value;
                }
            }
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) {
                parts.put(part.name, part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "=\"([^\"]*)\"").matcher(header);
        if (m.find()) {
            return m.group(1);
        }
        m = Pattern.compile("(?:^|;)\\s*" + name + "=([^;]*)").matcher(header);
        return m.find() ? m.group(1).trim() : null;
    }

    // ------------------------------------------------------------------ alone

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        final ApiServer server = new ApiServer(port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        System.out.println("Backend stand-in (stubserver.ApiServer) listening at " + server.getUrl());
        System.out.println("Press Ctrl+C to stop.");
    }
}
