/*
 * Serves every backend path from state held in memory. Order counts and scores are recomputed on
 * each request from the catalogue's seed figures plus the live orders and comments. An order moves
 * through these steps: createOrder makes it unpaid; only markPaid moves it into service;
 * openSession then makes its chat; finish moves it to review or refund; comment marks it done.
 * Login paths put random tokens in the tokens map. Every api/auth method receives the user that
 * tokenUser resolved, while the other paths fall back to the uid parameter through viewer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import stubserver.ApiServer.Reply;
import stubserver.ApiServer.Req;

/**
 * The changing part of the backend stand-in (see ApiServer) and the answer of every path.
 * Users, tokens, verify codes, orders, payments, comments, IM sessions, messages, settings,
 * upload policies and uploaded files live here, in memory, and change as the app calls.
 * Every method runs under the ApiServer's lock.
 */
final class Backend {

    static final int OK = 1000;
    static final int BAD_INPUT = 1001;
    static final int NOT_FOUND = 1002;
    static final int WRONG_CODE = 1003;
    /** The status the app treats as "logged out / login expired" (MyFragment opens the login screen). */
    static final int LOGGED_OUT = 1004;
    static final int WX_FAILED = 1005;
    static final int TAKEN = 1006;
    static final int NOT_MASTER = 1007;
    static final int FORBIDDEN = 1008;
    static final int WRONG_STATE = 1009;
    static final int NOT_TAKING_ORDERS = 1010;
    /** MasterDetailActivity shows the server's text for this status. */
    static final int NO_SUCH_MASTER = 2111;

    static final int ORDER_DELETED = 0;
    static final int ORDER_UNPAID = 1;
    static final int ORDER_CANCELLED = 2;
    static final int ORDER_IN_SERVICE = 4;
    static final int ORDER_TO_REVIEW = 5;
    static final int ORDER_DONE = 6;
    static final int ORDER_REFUNDING = 7;

    private static final long DAY = 24L * 3600 * 1000;
    private static final String UPLOAD_SECRET = "stub-upyun-secret";

    static final class User {
        long uid;
        String tel = "";
        String nick = "";
        String realName = "";
        String avatar = "";
        int sex = -1;
        String birth = "";
        int isNormal = 1;
        String birthTime = "-1";
        int type;
        String wxOpenId = "";
        String wxNick = "";
        String accid;
        String imToken;
        boolean couponShown;
    }

    static final class Order {
        long id;
        long uid;
        long masterId;
        int typeId;
        long itemId;
        int price;
        int status = ORDER_UNPAID;
        String payMethod = "";
        String chargeId = "";
        String ip = "";
        long createTime;
        long updateTime;
        long payTime;
        String teamId = "";
    }

    static final class Comment {
        int id;
        long masterId;
        int typeId;
        long orderId;
        String userName;
        String userAvatar;
        String content;
        List<String> labels = new ArrayList<>();
        int quality;
        int attitude;
        int speed;
        long createTime;
    }

    static final class Message {
        int type; // 0 user, 1 master
        String msgType; // TEXT or CUSTOM
        String body;
        long timestamp;
    }

    static final class Session {
        int rowId;
        String teamId;
        long orderId;
        long uid;
        long masterId;
        long createTime;
        boolean finished;
        boolean refund;
        String refundReason = "";
        final List<Message> messages = new ArrayList<>();
    }

    static final class SysMessage {
        int id;
        long uid;
        String title;
        String content;
        String image;
        String moduleUrl;
        int readTag;
        long createTime;
    }

    static final class Policy {
        String bucket;
        String kind;
        long uid;
        long expiration;
        String signature;
    }

    static final class StoredFile {
        String contentType;
        byte[] bytes;
    }

    static final class WxGrant {
        String openid;
        String nickname;
    }

    private final Catalogue cat;
    private final long started = System.currentTimeMillis();
    private final Random random = new Random();
    private final Gson gson = new Gson();
    private String baseUrl = "";

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<SysMessage> sysMessages = new ArrayList<>();
    private final Map<Long, Integer> masterOrderStatus = new HashMap<>();
    private final Map<String, Integer> reminders = new HashMap<>();
    private final Map<String, Policy> policies = new HashMap<>();
    private final Map<String, StoredFile> files = new LinkedHashMap<>();
    private final Map<String, WxGrant> wxCodes = new HashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Map<String, WxGrant> wxTokens = new HashMap<>();

    private long nextUid = 10001;
    private long nextOrderId = 50001;
    private int nextCommentId = 1;
    private int nextSysMessageId = 1;
    private int nextSessionRow = 1;
    private long nextTeamId = 3000001;
    private int nextFile = 1;

    Backend(Catalogue cat) {
        this.cat = cat;
        for (Catalogue.Master m : cat.masters) {
            masterOrderStatus.put(m.id, m.orderStatus);
        }
        for (Catalogue.SeedComment s : cat.comments) {
            Comment c = new Comment();
            c.id = nextCommentId++;
            c.masterId = s.masterId;
            c.typeId = s.typeId;
            c.userName = s.user;
            c.userAvatar = "/static/user/" + c.id + ".png";
            c.content = s.content;
            c.labels.addAll(s.labels);
            c.quality = s.score[0];
            c.attitude = s.score[1];
            c.speed = s.score[2];
            c.createTime = Catalogue.parseTime(s.time);
            comments.add(c);
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    // ------------------------------------------------------------------ replies

    static Reply ok(JsonElement data) {
        return ok(data, "ok");
    }

    static Reply ok(JsonElement data, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", OK);
        o.addProperty("desc", desc);
        o.add("data", data == null ? new JsonObject() : data);
        return Reply.json(o);
    }

    static Reply error(int status, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("desc", desc);
        return Reply.json(o);
    }

    private static Reply loggedOut() {
        return error(LOGGED_OUT, "登录已过期，请重新登录");
    }

    // ------------------------------------------------------------------ helpers

    private String abs(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        return path.startsWith("/") ? baseUrl + path : path;
    }

    private String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    static String sha1(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isPhone(String tel) {
        return tel != null && tel.matches("1\\d{10}");
    }

    private static String maskTel(String tel) {
        return tel.length() == 11 ? tel.substring(0, 3) + "****" + tel.substring(7) : tel;
    }

    private String userName(User u) {
        if (!u.nick.isEmpty()) {
            return u.nick;
        }
        if (!u.wxNick.isEmpty()) {
            return u.wxNick;
        }
        return u.tel.isEmpty() ? "用户" + u.uid : maskTel(u.tel);
    }

    /** The user the request's token belongs to, or null. */
    User tokenUser(Req req) {
        String token = req.token();
        if (token == null || token.isEmpty()) {
            return null;
        }
        Long uid = tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** The token's user, else the user named by the uid parameter (paths that are not under api/auth). */
    private User viewer(Req req) {
        User u = tokenUser(req);
        if (u != null) {
            return u;
        }
        long uid = req.num("uid", 0);
        return uid > 0 ? users.get(uid) : null;
    }

    private static String reminderKey(long uid, long masterId) {
        return uid + ":" + masterId;
    }

    private static boolean paid(Order o) {
        return o.status == ORDER_IN_SERVICE || o.status == ORDER_TO_REVIEW
                || o.status == ORDER_DONE || o.status == ORDER_REFUNDING;
    }

    private int orderCount(Catalogue.Master m) {
        int n = m.baseOrders;
        for (Order o : orders.values()) {
            if (o.masterId == m.id && (paid(o) || o.status == ORDER_DELETED && o.payTime > 0)) {
                n++;
            }
        }
        return n;
    }

    private int answerCount(Catalogue.Master m) {
        int n = m.baseAnswers;
        for (Session s : sessions.values()) {
            if (s.masterId == m.id) {
                n++;
            }
        }
        return n;
    }

    private List<Comment> commentsOf(long masterId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.masterId == masterId) {
                list.add(c);
            }
        }
        list.sort(new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                int t = Long.compare(b.createTime, a.createTime);
                return t != 0 ? t : Integer.compare(b.id, a.id);
            }
        });
        return list;
    }

    /** Averages of the three scores over the master's comments: quality, attitude, speed. */
    private float[] scores(long masterId) {
        float q = 0, a = 0, s = 0;
        int n = 0;
        for (Comment c : comments) {
            if (c.masterId == masterId) {
                q += c.quality;
                a += c.attitude;
                s += c.speed;
                n++;
            }
        }
        if (n == 0) {
            return new float[]{0, 0, 0};
        }
        return new float[]{round1(q / n), round1(a / n), round1(s / n)};
    }

    private float score(long masterId) {
        float[] s = scores(masterId);
        return round1((s[0] + s[1] + s[2]) / 3f);
    }

    private static float round1(float f) {
        return Math.round(f * 10f) / 10f;
    }

    private JsonArray typeList(Catalogue.Master m) {
        JsonArray a = new JsonArray();
        for (Catalogue.Service s : m.services) {
            JsonObject t = new JsonObject();
            t.addProperty("id", s.typeId);
            t.addProperty("name", cat.typeName(s.typeId));
            a.add(t);
        }
        return a;
    }

    private JsonArray typeNames(Catalogue.Master m) {
        JsonArray a = new JsonArray();
        for (Catalogue.Service s : m.services) {
            a.add(cat.typeName(s.typeId));
        }
        return a;
    }

    /** A MasterItem: the price is that of typeId when the master sells it, else the lowest. */
    private JsonObject masterItem(Catalogue.Master m, int typeId) {
        Catalogue.Service s = m.service(typeId);
        JsonObject o = new JsonObject();
        o.addProperty("uid", m.id);
        o.addProperty("real_name", m.name);
        o.addProperty("avatar", abs(m.avatar));
        o.addProperty("intro", m.intro);
        o.addProperty("price", s != null ? s.price : m.minPrice());
        o.addProperty("comment", commentsOf(m.id).size());
        o.addProperty("order", orderCount(m));
        o.addProperty("score", score(m.id));
        o.add("fields", typeList(m));
        o.add("content_model", Catalogue.contentModel("master_id", m.id));
        return o;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("content", c.content);
        JsonArray labels = new JsonArray();
        for (String l : c.labels) {
            labels.add(l);
        }
        o.add("labels", labels);
        o.addProperty("create_time", c.createTime);
        JsonObject user = new JsonObject();
        user.addProperty("name", c.userName);
        user.addProperty("avatar", abs(c.userAvatar));
        o.add("user", user);
        JsonObject service = new JsonObject();
        service.addProperty("service_id", c.typeId);
        service.addProperty("service_name", cat.typeName(c.typeId));
        o.add("service_info", service);
        JsonObject score = new JsonObject();
        score.addProperty("ans_quality", c.quality);
        score.addProperty("service_attitude", c.attitude);
        score.addProperty("ans_speed", c.speed);
        o.add("score", score);
        JsonObject model = Catalogue.contentModel("comment_id", c.id);
        model.addProperty("master_id", c.masterId);
        o.add("content_model", model);
        return o;
    }

    private List<Catalogue.Master> boardMasters(Catalogue.Board board) {
        List<Catalogue.Master> list = new ArrayList<>(cat.masters);
        final Map<Long, Integer> orderCounts = new HashMap<>();
        final Map<Long, Float> scores = new HashMap<>();
        final Map<Long, Integer> commentCounts = new HashMap<>();
        for (Catalogue.Master m : list) {
            orderCounts.put(m.id, orderCount(m));
            scores.put(m.id, score(m.id));
            commentCounts.put(m.id, commentsOf(m.id).size());
        }
        Comparator<Catalogue.Master> c;
        if ("orders".equals(board.sort)) {
            c = new Comparator<Catalogue.Master>() {
                @Override
                public int compare(Catalogue.Master a, Catalogue.Master b) {
                    return Integer.compare(orderCounts.get(b.id), orderCounts.get(a.id));
                }
            };
        } else if ("score".equals(board.sort)) {
            c = new Comparator<Catalogue.Master>() {
                @Override
                public int compare(Catalogue.Master a, Catalogue.Master b) {
                    int r = Float.compare(scores.get(b.id), scores.get(a.id));
                    return r != 0 ? r : Integer.compare(commentCounts.get(b.id), commentCounts.get(a.id));
                }
            };
        } else {
            c = new Comparator<Catalogue.Master>() {
                @Override
                public int compare(Catalogue.Master a, Catalogue.Master b) {
                    return Long.compare(Catalogue.parseTime(b.joined), Catalogue.parseTime(a.joined));
                }
            };
        }
        list.sort(c);
        return list;
    }

    private JsonObject page(JsonArray all, int page, int size) {
        int total = all.size();
        int totalPage = total == 0 ? 0 : (total + size - 1) / size;
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) {
            content.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("content", content);
        o.addProperty("page_index", page);
        o.addProperty("page_size", size);
        o.addProperty("total", total);
        o.addProperty("total_page", totalPage);
        return o;
    }

    // ------------------------------------------------------------------ catalogue paths

    /** GET api/tab/index: one tile per board (its top master) and the recommended masters. */
    Reply tabIndex(Req req) {
        JsonArray hot = new JsonArray();
        for (Catalogue.Board b : cat.boards) {
            List<Catalogue.Master> ranked = boardMasters(b);
            if (ranked.isEmpty()) {
                continue;
            }
            Catalogue.Master top = ranked.get(0);
            JsonObject t = new JsonObject();
            t.addProperty("type", b.type);
            t.addProperty("name", b.name);
            t.addProperty("master_id", top.id);
            t.addProperty("master_name", top.name);
            t.addProperty("master_avatar", abs(top.avatar));
            JsonObject model = Catalogue.contentModel("board", b.type);
            model.addProperty("master_id", top.id);
            t.add("content_model", model);
            hot.add(t);
        }
        JsonArray rcmd = new JsonArray();
        for (Long id : cat.tabs.home.recommend) {
            Catalogue.Master m = cat.master(id);
            if (m != null) {
                rcmd.add(masterItem(m, -1));
            }
        }
        JsonObject data = new JsonObject();
        data.add("hot_masters", hot);
        data.add("rcmd_masters", rcmd);
        return ok(data);
    }

    /** GET api/tab/master: topic strips, the newest comments and the ticker of recent purchases. */
    Reply tabMaster(Req req) {
        JsonArray topics = new JsonArray();
        for (Catalogue.Topic topic : cat.tabs.master.topics) {
            List<Catalogue.Master> list = new ArrayList<>();
            for (Catalogue.Master m : cat.masters) {
                if (m.service(topic.typeId) != null) {
                    list.add(m);
                }
            }
            final Map<Long, Float> scores = new HashMap<>();
            for (Catalogue.Master m : list) {
                scores.put(m.id, score(m.id));
            }
            list.sort(new Comparator<Catalogue.Master>() {
                @Override
                public int compare(Catalogue.Master a, Catalogue.Master b) {
                    return Float.compare(scores.get(b.id), scores.get(a.id));
                }
            });
            JsonArray masters = new JsonArray();
            for (Catalogue.Master m : list) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("service_type", topic.typeId);
                o.addProperty("realname", m.name);
                o.addProperty("avatar", abs(m.avatar));
                JsonObject model = Catalogue.contentModel("master_id", m.id);
                model.addProperty("topic_id", topic.topic_id);
                o.add("content_model", model);
                masters.add(o);
            }
            JsonObject t = new JsonObject();
            t.addProperty("topic_id", topic.topic_id);
            t.addProperty("topicname", topic.topicname);
            t.add("masters", masters);
            topics.add(t);
        }

        List<Comment> newest = new ArrayList<>(comments);
        newest.sort(new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                int t = Long.compare(b.createTime, a.createTime);
                return t != 0 ? t : Integer.compare(b.id, a.id);
            }
        });
        JsonArray hot = new JsonArray();
        for (Comment c : newest.subList(0, Math.min(cat.tabs.master.hotComments, newest.size()))) {
            Catalogue.Master m = cat.master(c.masterId);
            JsonObject master = new JsonObject();
            master.addProperty("uid", m.id);
            master.addProperty("real_name", m.name);
            master.addProperty("avatar", abs(m.avatar));
            master.addProperty("intro", m.intro);
            Catalogue.Service s = m.service(c.typeId);
            master.addProperty("price", s != null ? s.price : m.minPrice());
            JsonObject h = new JsonObject();
            h.add("master", master);
            h.add("comment", commentJson(c));
            hot.add(h);
        }

        JsonArray ticker = new JsonArray();
        List<Order> recent = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.payTime > 0) {
                recent.add(o);
            }
        }
        recent.sort(new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                return Long.compare(b.payTime, a.payTime);
            }
        });
        int max = cat.tabs.master.scrollingTexts;
        for (Order o : recent) {
            if (ticker.size() >= max) {
                break;
            }
            Catalogue.Master m = cat.master(o.masterId);
            User u = users.get(o.uid);
            String who = u == null ? "用户" : (u.tel.isEmpty() ? userName(u) : maskTel(u.tel));
            ticker.add(scrollBean((int) o.id, m, who, o.typeId, o.payTime));
        }
        int seed = 0;
        for (Catalogue.BuyRecord r : cat.buyRecords) {
            if (ticker.size() >= max) {
                break;
            }
            seed++;
            ticker.add(scrollBean(900000 + seed, cat.master(r.masterId), r.user, r.typeId, Catalogue.parseTime(r.time)));
        }

        JsonObject data = new JsonObject();
        data.add("topics", topics);
        data.add("commont", hot);
        data.add("scrollingTexts", ticker);
        return ok(data);
    }

    private JsonObject scrollBean(int id, Catalogue.Master m, String who, int typeId, long time) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("master_id", m.id);
        o.addProperty("master_name", m.name);
        o.addProperty("text", who + " 购买了 " + m.name + " 的" + cat.typeName(typeId));
        o.addProperty("action_url", "");
        o.addProperty("create_time", time);
        return o;
    }

    /**
     * GET api/masters {type 1 overall / 3 popularity / 2 price, sex -1|0|1, status? (1: only masters
     * taking orders), serves? (service type id), fields (comma ids), order (1 rising, -1 falling
     * price), page?, size?}: a list of MasterItem.
     */
    Reply masters(Req req) {
        int type = (int) req.num("type", 1);
        int sex = (int) req.num("sex", -1);
        int status = (int) req.num("status", 0);
        int serves = (int) req.num("serves", -1);
        final int order = (int) req.num("order", -1);
        if (type != 1 && type != 2 && type != 3) {
            return error(BAD_INPUT, "排序方式不正确");
        }
        if (sex != -1 && sex != 0 && sex != 1) {
            return error(BAD_INPUT, "性别参数不正确");
        }
        if (serves != -1 && serves != -2 && cat.type(serves) == null) {
            return error(BAD_INPUT, "服务分类不存在");
        }
        Set<Integer> fields = new HashSet<>();
        for (String f : req.str("fields", "").split(",")) {
            f = f.trim();
            if (f.isEmpty()) {
                continue;
            }
            try {
                int id = Integer.parseInt(f);
                if (id != -1) {
                    fields.add(id);
                }
            } catch (NumberFormatException e) {
                return error(BAD_INPUT, "服务类型参数不正确");
            }
        }
        final int typeId = serves > 0 ? serves : -1;
        List<Catalogue.Master> list = new ArrayList<>();
        for (Catalogue.Master m : cat.masters) {
            if (typeId > 0 && m.service(typeId) == null) {
                continue;
            }
            if (sex != -1 && m.sex != sex) {
                continue;
            }
            if (status == 1 && masterOrderStatus.get(m.id) != 1) {
                continue;
            }
            if (!fields.isEmpty()) {
                boolean any = false;
                for (Catalogue.Service s : m.services) {
                    any |= fields.contains(s.typeId);
                }
                if (!any) {
                    continue;
                }
            }
            list.add(m);
        }
        final Map<Long, JsonObject> items = new HashMap<>();
        for (Catalogue.Master m : list) {
            items.put(m.id, masterItem(m, typeId));
        }
        final int sort = type;
        list.sort(new Comparator<Catalogue.Master>() {
            @Override
            public int compare(Catalogue.Master a, Catalogue.Master b) {
                JsonObject x = items.get(a.id), y = items.get(b.id);
                if (sort == 2) {
                    int r = Integer.compare(x.get("price").getAsInt(), y.get("price").getAsInt());
                    return order == -1 ? -r : r;
                }
                if (sort == 3) {
                    return Integer.compare(y.get("order").getAsInt(), x.get("order").getAsInt());
                }
                int r = Float.compare(y.get("score").getAsFloat(), x.get("score").getAsFloat());
                return r != 0 ? r : Integer.compare(y.get("order").getAsInt(), x.get("order").getAsInt());
            }
        });
        JsonArray all = new JsonArray();
        for (Catalogue.Master m : list) {
            all.add(items.get(m.id));
        }
        if (req.has("page")) {
            int page = (int) req.num("page", 1);
            int size = (int) req.num("size", 20);
            if (page < 1 || size < 1) {
                return error(BAD_INPUT, "分页参数不正确");
            }
            return ok(page(all, page, size).get("content"));
        }
        return ok(all);
    }

    /** GET api/masters/enum: the filter (types needing a birth date, the others, and the two sexes). */
    Reply masterFilter(Req req) {
        JsonArray need = new JsonArray();
        JsonArray unneed = new JsonArray();
        for (Catalogue.ServiceType t : cat.serviceTypes) {
            JsonObject o = new JsonObject();
            o.addProperty("name", t.name);
            o.addProperty("type", t.id);
            o.addProperty("select", false);
            (t.needBirth ? need : unneed).add(o);
        }
        JsonArray sex = new JsonArray();
        for (Catalogue.Sex s : cat.sexes) {
            JsonObject o = new JsonObject();
            o.addProperty("name", s.name);
            o.addProperty("type", s.type);
            o.addProperty("select", false);
            sex.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("needField", need);
        data.add("unneedField", unneed);
        data.add("sex", sex);
        return ok(data);
    }

    /** GET api/masters/boards {type}: the board's masters, ranked. */
    Reply boards(Req req) {
        if (!req.has("type")) {
            return error(BAD_INPUT, "缺少榜单类型");
        }
        Catalogue.Board board = cat.board((int) req.num("type", -1));
        if (board == null) {
            return error(BAD_INPUT, "榜单不存在");
        }
        JsonArray list = new JsonArray();
        for (Catalogue.Master m : boardMasters(board)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", m.id);
            o.addProperty("name", m.name);
            o.addProperty("photo", abs(m.photo));
            o.addProperty("avatar", abs(m.avatar));
            o.add("fields", typeNames(m));
            JsonObject model = Catalogue.contentModel("master_id", m.id);
            model.addProperty("board", board.type);
            o.add("content_model", model);
            list.add(o);
        }
        return ok(list);
    }

    /** GET api/masters/detail {masterId, uid}: the master's page; remind_status is the viewer's. */
    Reply masterDetail(Req req) {
        Catalogue.Master m = cat.master(req.num("masterId", 0));
        if (m == null) {
            return error(NO_SUCH_MASTER, "该大师不存在或已下线");
        }
        User viewer = viewer(req);
        JsonObject d = new JsonObject();
        d.addProperty("masterId", m.id);
        d.addProperty("masterAccid", "master_" + m.id);
        d.addProperty("name", m.name);
        d.addProperty("avatar", abs(m.avatar));
        d.addProperty("sex", m.sex);
        d.add("strongFields", gson.toJsonTree(m.strongFields));
        d.addProperty("answerCount", answerCount(m));
        d.addProperty("commentCount", commentsOf(m.id).size());
        JsonObject intro = new JsonObject();
        intro.addProperty("desc", m.desc);
        JsonArray photos = new JsonArray();
        for (String p : m.photos) {
            photos.add(abs(p));
        }
        intro.add("photos", photos);
        d.add("intro", intro);
        d.add("learningXps", m.learningXps);
        d.add("qualifications", gson.toJsonTree(m.qualifications));
        d.addProperty("isExclCoop", m.isExclCoop);
        d.addProperty("example", m.example);
        float[] s = scores(m.id);
        JsonObject score = new JsonObject();
        score.addProperty("ansQuality", s[0]);
        score.addProperty("serviceAttitude", s[1]);
        score.addProperty("ansSpeed", s[2]);
        d.add("commentScore", score);
        d.addProperty("orderStatus", masterOrderStatus.get(m.id));
        Integer remind = viewer == null ? null : reminders.get(reminderKey(viewer.uid, m.id));
        d.addProperty("remind_status", remind == null ? 0 : remind);
        JsonArray trade = new JsonArray();
        for (Catalogue.Service sv : m.services) {
            JsonObject t = new JsonObject();
            t.addProperty("type", cat.typeName(sv.typeId));
            t.addProperty("typeId", sv.typeId);
            t.addProperty("price", sv.price);
            t.addProperty("itemId", sv.itemId);
            trade.add(t);
        }
        d.add("tradeInfo", trade);
        return ok(d);
    }

    /** GET api/comments {uid = master id, page, size}: the master's comments, newest first. */
    Reply masterComments(Req req) {
        Catalogue.Master m = cat.master(req.num("uid", 0));
        if (m == null) {
            return error(NOT_FOUND, "该大师不存在");
        }
        int page = (int) req.num("page", 1);
        int size = (int) req.num("size", 10);
        if (page < 1 || size < 1) {
            return error(BAD_INPUT, "分页参数不正确");
        }
        JsonArray all = new JsonArray();
        for (Comment c : commentsOf(m.id)) {
            all.add(commentJson(c));
        }
        return ok(page(all, page, size));
    }

    /** api/adspool {dex: "1,2"}: the ad layouts of each asked dex still running; the client drops expired ones. */
    Reply adsPool(Req req) {
        String dexParam = req.str("dex", "");
        if (dexParam.trim().isEmpty()) {
            return error(BAD_INPUT, "缺少广告位参数");
        }
        JsonArray list = new JsonArray();
        for (String part : dexParam.split(",")) {
            part = part.trim();
            int dex;
            try {
                dex = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return error(BAD_INPUT, "广告位参数不正确");
            }
            Catalogue.AdDex d = cat.dex(dex);
            if (d == null) {
                continue;
            }
            JsonArray layouts = new JsonArray();
            for (Catalogue.AdLayout l : d.layout) {
                JsonArray ads = new JsonArray();
                for (Catalogue.Ad a : l.ads) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("title", a.title);
                    o.addProperty("icon", abs(a.icon));
                    o.addProperty("action_url", a.action_url);
                    o.addProperty("start_time", started + a.startDays * DAY);
                    o.addProperty("stop_time", started + a.stopDays * DAY);
                    o.add("content_model", Catalogue.contentModel("ad_id", a.id));
                    ads.add(o);
                }
                JsonObject lo = new JsonObject();
                lo.addProperty("key", l.key);
                lo.add("ads", ads);
                layouts.add(lo);
            }
            JsonObject w = new JsonObject();
            w.addProperty("dex", d.dex);
            w.add("layout", layouts);
            list.add(w);
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ login

    private String normaliseTel(Req req) {
        String tel = req.str("tel", "").replace(" ", "");
        if (tel.startsWith("+86")) {
            tel = tel.substring(3);
        }
        return tel;
    }

    private Reply checkArea(Req req) {
        String area = req.str("area_code", "86");
        return "86".equals(area) || area.isEmpty() ? null : error(BAD_INPUT, "暂不支持该地区的手机号");
    }

    /** POST api/verify_code/get {tel, area_code, type}: makes a 6-digit code for the phone and keeps it. */
    Reply verifyCodeGet(Req req) {
        String tel = normaliseTel(req);
        if (!isPhone(tel)) {
            return error(BAD_INPUT, "手机号码格式不正确");
        }
        Reply bad = checkArea(req);
        if (bad != null) {
            return bad;
        }
        String type = req.str("type", "sms");
        if (!"sms".equals(type) && !"voice".equals(type)) {
            return error(BAD_INPUT, "验证码类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        return ok(new JsonObject(), "验证码已发送");
    }

    private Reply checkCode(String tel, String ticket) {
        if (!isPhone(tel)) {
            return error(BAD_INPUT, "手机号码格式不正确");
        }
        if (ticket.isEmpty()) {
            return error(WRONG_CODE, "请输入验证码");
        }
        String code = codes.get(tel);
        if (code == null || !code.equals(ticket)) {
            return error(WRONG_CODE, "验证码错误");
        }
        codes.remove(tel);
        return null;
    }

    private User newUser() {
        User u = new User();
        u.uid = nextUid++;
        u.accid = "user_" + u.uid;
        u.imToken = newToken();
        users.put(u.uid, u);
        for (Catalogue.WelcomeMessage w : cat.welcomeMessages) {
            addSysMessage(u.uid, w.title, w.content, w.image, w.module_url);
        }
        return u;
    }

    private User userByTel(String tel) {
        for (User u : users.values()) {
            if (tel.equals(u.tel)) {
                return u;
            }
        }
        Catalogue.Master m = cat.masterByTel(tel);
        if (m != null && !users.containsKey(m.id)) {
            User u = new User();
            u.uid = m.id;
            u.tel = tel;
            u.nick = m.name;
            u.realName = m.name;
            u.avatar = abs(m.avatar);
            u.sex = m.sex;
            u.type = 1;
            u.accid = "master_" + m.id;
            u.imToken = newToken();
            users.put(u.uid, u);
            return u;
        }
        return null;
    }

    private JsonObject loginData(User u) {
        String token = newToken();
        tokens.put(token, u.uid);
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("acctk", token);
        d.addProperty("open_id", u.wxOpenId);
        d.addProperty("alias", "alias_" + u.uid);
        d.addProperty("type", u.type);
        JsonObject im = new JsonObject();
        im.addProperty("accid", u.accid);
        im.addProperty("token", u.imToken);
        d.add("im_account", im);
        return d;
    }

    /** POST api/verify_code/login {tel, area_code, ticket}: the right code finds or makes the user. */
    Reply verifyCodeLogin(Req req) {
        String tel = normaliseTel(req);
        Reply bad = checkArea(req);
        if (bad == null) {
            bad = checkCode(tel, req.str("ticket", ""));
        }
        if (bad != null) {
            return bad;
        }
        User u = userByTel(tel);
        if (u == null) {
            u = newUser();
            u.tel = tel;
            u.nick = "用户" + tel.substring(7);
        }
        return ok(loginData(u), "登录成功");
    }

    private WxGrant wxGrant(Req req) {
        WxGrant g = wxTokens.get(req.str("access_token", ""));
        if (g == null || !g.openid.equals(req.str("open_id", ""))) {
            return null;
        }
        return g;
    }

    /** POST api/wx/login {access_token, open_id}: a token from the WeChat stand-in finds or makes the user. */
    Reply wxLogin(Req req) {
        WxGrant g = wxGrant(req);
        if (g == null) {
            return error(WX_FAILED, "微信授权已失效，请重新授权");
        }
        User u = null;
        for (User x : users.values()) {
            if (g.openid.equals(x.wxOpenId)) {
                u = x;
            }
        }
        if (u == null) {
            u = newUser();
            u.wxOpenId = g.openid;
            u.wxNick = g.nickname;
        }
        return ok(loginData(u), "登录成功");
    }

    // ------------------------------------------------------------------ the user's own (api/auth)

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", u.uid);
        o.addProperty("avatar", u.avatar);
        o.addProperty("nick_name", u.nick);
        o.addProperty("real_name", u.realName);
        o.addProperty("sex", u.sex);
        o.addProperty("birth", u.birth);
        o.addProperty("is_normal", u.isNormal);
        o.addProperty("birth_time", u.birthTime);
        o.addProperty("type", u.type);
        o.addProperty("tel", u.tel.isEmpty() ? 0L : Long.parseLong(u.tel));
        o.addProperty("wx_nick_name", u.wxNick);
        return o;
    }

    private Reply checkSelf(Req req, User u) {
        long uid = req.num("uid", 0);
        return uid != 0 && uid != u.uid ? error(FORBIDDEN, "无权操作其他用户") : null;
    }

    /** GET api/auth/user {uid}: the profile. */
    Reply userGet(Req req, User u) {
        Reply bad = checkSelf(req, u);
        return bad != null ? bad : ok(userJson(u));
    }

    /** POST api/auth/user {uid, and any of nick_name, real_name, sex, is_normal, birth, birth_time, avatar}. */
    Reply userPost(Req req, User u) {
        Reply bad = checkSelf(req, u);
        if (bad != null) {
            return bad;
        }
        String[] keys = {"nick_name", "real_name", "sex", "is_normal", "birth", "birth_time", "avatar"};
        boolean any = false;
        for (String k : keys) {
            any |= req.has(k);
        }
        if (!any) {
            return error(BAD_INPUT, "没有要修改的资料");
        }
        String nick = req.str("nick_name", null);
        String real = req.str("real_name", null);
        if (nick != null && (nick.trim().isEmpty() || nick.length() >= 20)) {
            return error(BAD_INPUT, "昵称不能为空且不超过20个字");
        }
        if (real != null && (real.trim().isEmpty() || real.length() >= 20)) {
            return error(BAD_INPUT, "姓名不能为空且不超过20个字");
        }
        int sex = (int) req.num("sex", u.sex);
        if (req.has("sex") && sex != 0 && sex != 1) {
            return error(BAD_INPUT, "性别参数不正确");
        }
        int isNormal = (int) req.num("is_normal", u.isNormal);
        if (isNormal != 0 && isNormal != 1) {
            return error(BAD_INPUT, "历法参数不正确");
        }
        String birth = req.str("birth", null);
        if (birth != null && !birth.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return error(BAD_INPUT, "生日格式不正确");
        }
        String birthTime = req.str("birth_time", null);
        if (birthTime != null && !birthTime.equals("-1") && !birthTime.matches("\\d{2,4}")) {
            return error(BAD_INPUT, "出生时间格式不正确");
        }
        if (nick != null) {
            u.nick = nick;
        }
        if (real != null) {
            u.realName = real;
        }
        u.sex = sex;
        u.isNormal = isNormal;
        if (birth != null) {
            u.birth = birth;
        }
        if (birthTime != null) {
            u.birthTime = birthTime;
        }
        if (req.has("avatar")) {
            u.avatar = req.str("avatar", "");
        }
        return ok(userJson(u), "修改成功");
    }

    /** POST api/auth/logout: the token stops working. */
    Reply logout(Req req, User u) {
        tokens.remove(req.token());
        return ok(new JsonObject(), "已退出登录");
    }

    /** POST api/auth/bind/tel {tel, ticket}: binds or changes the phone. */
    Reply bindTel(Req req, User u) {
        String tel = normaliseTel(req);
        Reply bad = checkCode(tel, req.str("ticket", ""));
        if (bad != null) {
            return bad;
        }
        for (User x : users.values()) {
            if (x != u && tel.equals(x.tel)) {
                return error(TAKEN, "该手机号已绑定其他账号");
            }
        }
        Catalogue.Master m = cat.masterByTel(tel);
        if (m != null && m.id != u.uid) {
            return error(TAKEN, "该手机号已绑定其他账号");
        }
        u.tel = tel;
        JsonObject d = new JsonObject();
        d.addProperty("tel", Long.parseLong(tel));
        return ok(d, "绑定成功");
    }

    /** POST api/auth/bind/wx {uid, access_token, open_id}: binds the WeChat account. */
    Reply bindWx(Req req, User u) {
        Reply bad = checkSelf(req, u);
        if (bad != null) {
            return bad;
        }
        WxGrant g = wxGrant(req);
        if (g == null) {
            return error(WX_FAILED, "微信授权已失效，请重新授权");
        }
        for (User x : users.values()) {
            if (x != u && g.openid.equals(x.wxOpenId)) {
                return error(TAKEN, "该微信已绑定其他账号");
            }
        }
        u.wxOpenId = g.openid;
        u.wxNick = g.nickname;
        JsonObject d = new JsonObject();
        d.addProperty("nickName", g.nickname);
        return ok(d, "绑定成功");
    }

    private int countOrders(long uid, int status) {
        int n = 0;
        for (Order o : orders.values()) {
            if (o.uid == uid && o.status == status) {
                n++;
            }
        }
        return n;
    }

    /** GET api/auth/my {uid}: the Mine tab, with counts from the user's orders. */
    Reply my(Req req, User u) {
        Reply bad = checkSelf(req, u);
        if (bad != null) {
            return bad;
        }
        JsonObject d = new JsonObject();
        d.addProperty("uid", u.uid);
        d.addProperty("avatar", u.avatar);
        d.addProperty("nick_name", u.nick);
        d.addProperty("wx_nick_name", u.wxNick);
        d.addProperty("tel", u.tel.isEmpty() ? 0L : Long.parseLong(u.tel));
        d.addProperty("payment", countOrders(u.uid, ORDER_UNPAID));
        d.addProperty("doing", countOrders(u.uid, ORDER_IN_SERVICE));
        d.addProperty("comment", countOrders(u.uid, ORDER_TO_REVIEW));
        return ok(d);
    }

    /**
     * api/auth/home/popup {tel}: coupon_popup is true once for a user with a bound phone who has
     * never paid an order. The client reads the raw body, so the flag is at the top level too.
     */
    Reply homePopup(Req req, User u) {
        boolean neverPaid = true;
        for (Order o : orders.values()) {
            neverPaid &= !(o.uid == u.uid && o.payTime > 0);
        }
        boolean popup = !u.tel.isEmpty() && neverPaid && !u.couponShown;
        if (popup) {
            u.couponShown = true;
        }
        JsonObject d = new JsonObject();
        d.addProperty("coupon_popup", popup);
        Reply r = ok(d);
        r.body.addProperty("coupon_popup", popup);
        return r;
    }

    private Reply checkMaster(Req req, User u) {
        if (u.type != 1) {
            return error(NOT_MASTER, "仅大师账号可设置接单状态");
        }
        long masterId = req.num("masterId", u.uid);
        return masterId != u.uid ? error(FORBIDDEN, "无权操作其他大师") : null;
    }

    /** GET api/auth/setting/order {masterId}: the master's order-taking status (1 on, 0 paused). */
    Reply orderSettingGet(Req req, User u) {
        Reply bad = checkMaster(req, u);
        if (bad != null) {
            return bad;
        }
        Integer s = masterOrderStatus.get(u.uid);
        JsonObject d = new JsonObject();
        d.addProperty("order_status", s == null ? 1 : s);
        return ok(d);
    }

    /** PUT api/auth/setting/order {masterId, status}. */
    Reply orderSettingPut(Req req, User u) {
        Reply bad = checkMaster(req, u);
        if (bad != null) {
            return bad;
        }
        int status = (int) req.num("status", -1);
        if (status != 0 && status != 1) {
            return error(BAD_INPUT, "接单状态不正确");
        }
        masterOrderStatus.put(u.uid, status);
        JsonObject d = new JsonObject();
        d.addProperty("order_status", status);
        return ok(d, "设置成功");
    }

    /** POST api/auth/setting/remind {masterId, uid, status}: the user's reminder for a paused master. */
    Reply remind(Req req, User u) {
        Reply bad = checkSelf(req, u);
        if (bad != null) {
            return bad;
        }
        Catalogue.Master m = cat.master(req.num("masterId", 0));
        if (m == null) {
            return error(NO_SUCH_MASTER, "该大师不存在或已下线");
        }
        int status = (int) req.num("status", -1);
        if (status != 0 && status != 1) {
            return error(BAD_INPUT, "提醒状态不正确");
        }
        reminders.put(reminderKey(u.uid, m.id), status);
        JsonObject d = new JsonObject();
        d.addProperty("success", true);
        d.addProperty("remind_status", status);
        Reply r = ok(d, status == 1 ? "已设置开单提醒" : "已取消开单提醒");
        r.body.addProperty("success", true);
        return r;
    }

    private JsonObject orderStatusJson(Order o) {
        Catalogue.Master m = cat.master(o.masterId);
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("uid", o.uid);
        j.addProperty("master_id", o.masterId);
        j.addProperty("master_name", m.name);
        j.addProperty("avatar", abs(m.avatar));
        JsonObject type = new JsonObject();
        type.addProperty("id", o.typeId);
        type.addProperty("name", cat.typeName(o.typeId));
        j.add("service_type", type);
        j.addProperty("order_status", o.status);
        j.addProperty("amount", o.price);
        j.addProperty("create_time", o.createTime);
        j.addProperty("update_time", o.updateTime);
        j.addProperty("pay_method", o.payMethod);
        j.addProperty("team_id", o.teamId);
        j.addProperty("master_accid", "master_" + o.masterId);
        return j;
    }

    /** GET api/auth/orders {uid, status (-1 all), page, size}: the user's orders, newest first. */
    Reply orderList(Req req, User u) {
        Reply bad = checkSelf(req, u);
        if (bad != null) {
            return bad;
        }
        int status = (int) req.num("status", -1);
        int page = (int) req.num("page", 1);
        int size = (int) req.num("size", 20);
        if (page < 1 || size < 1) {
            return error(BAD_INPUT, "分页参数不正确");
        }
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid == u.uid && o.status != ORDER_DELETED && (status == -1 || o.status == status)) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        JsonArray all = new JsonArray();
        for (Order o : list) {
            all.add(orderStatusJson(o));
        }
        return ok(page(all, page, size).get("content"));
    }

    private Session session(String teamId) {
        return teamId == null ? null : sessions.get(teamId);
    }

    private static boolean party(Session s, User u) {
        return s.uid == u.uid || s.masterId == u.uid;
    }

    /** GET api/auth/orders/detail {team_id}: the customer's details and the order behind a chat. */
    Reply orderDetail(Req req, User u) {
        Session s = session(req.str("team_id", ""));
        if (s == null) {
            return error(NOT_FOUND, "会话不存在");
        }
        if (!party(s, u)) {
            return error(FORBIDDEN, "无权查看该订单");
        }
        User c = users.get(s.uid);
        Order o = orders.get(s.orderId);
        JsonObject user = new JsonObject();
        user.addProperty("avatar", c.avatar);
        user.addProperty("nick_name", userName(c));
        user.addProperty("real_name", c.realName);
        user.addProperty("sex", c.sex);
        user.addProperty("birth", c.birth);
        user.addProperty("birth_time", c.birthTime);
        user.addProperty("is_normal", c.isNormal);
        JsonObject order = new JsonObject();
        order.addProperty("order_id", o.id);
        order.addProperty("create_time", o.createTime);
        order.addProperty("service_type", cat.typeName(o.typeId));
        order.addProperty("price", o.price);
        order.addProperty("amount", o.price);
        order.addProperty("order_status", o.status);
        order.addProperty("pay_method", o.payMethod);
        JsonObject d = new JsonObject();
        d.add("user_info", user);
        d.add("order_info", order);
        return ok(d);
    }

    /** POST api/auth/comments, JSON {content, order_id, uid, score{ans_quality, service_attitude, ans_speed}, labels}. */
    Reply comment(Req req, User u) {
        JsonObject json = req.json;
        if (json == null) {
            return error(BAD_INPUT, "评价内容格式不正确");
        }
        Reply bad = checkSelf(req, u);
        if (bad != null) {
            return bad;
        }
        Order o = orders.get(req.num("order_id", 0));
        if (o == null || o.status == ORDER_DELETED) {
            return error(NOT_FOUND, "订单不存在");
        }
        if (o.uid != u.uid) {
            return error(FORBIDDEN, "只能评价自己的订单");
        }
        if (o.status == ORDER_DONE) {
            return error(WRONG_STATE, "该订单已评价");
        }
        if (o.status != ORDER_IN_SERVICE && o.status != ORDER_TO_REVIEW) {
            return error(WRONG_STATE, "该订单当前不能评价");
        }
        JsonObject score = json.has("score") && json.get("score").isJsonObject()
                ? json.getAsJsonObject("score") : null;
        int[] values = new int[3];
        String[] names = {"ans_quality", "service_attitude", "ans_speed"};
        for (int i = 0; i < 3; i++) {
            if (score == null || !score.has(names[i])) {
                return error(BAD_INPUT, "请为每一项打分");
            }
            values[i] = score.get(names[i]).getAsInt();
            if (values[i] < 1 || values[i] > 5) {
                return error(BAD_INPUT, "评分应为1到5星");
            }
        }
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.masterId = o.masterId;
        c.typeId = o.typeId;
        c.orderId = o.id;
        c.userName = userName(u);
        c.userAvatar = u.avatar;
        c.content = json.has("content") && !json.get("content").isJsonNull() ? json.get("content").getAsString() : "";
        if (json.has("labels") && json.get("labels").isJsonArray()) {
            for (JsonElement l : json.getAsJsonArray("labels")) {
                c.labels.add(l.getAsString());
            }
        }
        c.quality = values[0];
        c.attitude = values[1];
        c.speed = values[2];
        c.createTime = System.currentTimeMillis();
        comments.add(c);
        o.status = ORDER_DONE;
        o.updateTime = c.createTime;
        Session s = session(o.teamId);
        if (s != null && !s.finished) {
            finish(s, false, "", false);
        }
        JsonObject d = new JsonObject();
        d.addProperty("comment_id", c.id);
        return ok(d, "评价成功");
    }

    /** POST api/auth/upyun/{image|audio}/cert: a policy and signature for one upload to the bucket. */
    Reply uploadCert(Req req, User u, String kind) {
        Policy p = new Policy();
        p.kind = kind;
        p.bucket = "wlcc-" + kind;
        p.uid = u.uid;
        p.expiration = System.currentTimeMillis() + 30 * 60 * 1000L;
        JsonObject doc = new JsonObject();
        doc.addProperty("bucket", p.bucket);
        doc.addProperty("save-key", "/" + kind + "/" + u.uid + "/{random32}");
        doc.addProperty("expiration", p.expiration / 1000);
        String policy = Base64.getEncoder().encodeToString(doc.toString().getBytes(StandardCharsets.UTF_8));
        p.signature = sha1(policy + "&" + UPLOAD_SECRET);
        policies.put(policy, p);
        JsonObject d = new JsonObject();
        d.addProperty("policy", policy);
        d.addProperty("signature", p.signature);
        d.addProperty("bucket", p.bucket);
        return ok(d);
    }

    boolean isBucket(String name) {
        for (Policy p : policies.values()) {
            if (p.bucket.equals(name)) {
                return true;
            }
        }
        return "wlcc-image".equals(name) || "wlcc-audio".equals(name);
    }

    /** POST /{bucket} multipart {policy, signature, file}: keeps the file and answers its address. */
    Reply upload(Req req, String bucket) {
        Map<String, ApiServer.Part> parts = req.parts;
        if (parts == null) {
            return error(BAD_INPUT, "需要 multipart/form-data 上传");
        }
        ApiServer.Part policyPart = parts.get("policy");
        ApiServer.Part signPart = parts.get("signature");
        ApiServer.Part file = parts.get("file");
        for (ApiServer.Part part : parts.values()) {
            if (file == null && part.filename != null) {
                file = part;
            }
        }
        Policy p = policyPart == null ? null : policies.get(policyPart.text());
        if (p == null || signPart == null || !p.signature.equals(signPart.text())) {
            return error(FORBIDDEN, "上传签名无效");
        }
        if (!p.bucket.equals(bucket)) {
            return error(FORBIDDEN, "上传空间不匹配");
        }
        if (p.expiration < System.currentTimeMillis()) {
            return error(FORBIDDEN, "上传凭证已过期");
        }
        if (file == null || file.data.length == 0) {
            return error(BAD_INPUT, "缺少上传文件");
        }
        policies.remove(policyPart.text());
        // Trimmed: the app's crop file is named "<time>.jpg " and a URL ending in a space is not fetched.
        String name = file.filename == null ? "" : file.filename.trim();
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : ("image".equals(p.kind) ? ".jpg" : ".aac");
        // The policy's save-key is ignored: the stored name comes from a running counter and the
        // uploaded file's extension. Upyun instead names the stored file from the policy's
        // save-key and fills placeholders such as {random32}.
        String key = bucket + "/" + p.kind + "/" + p.uid + "/" + (nextFile++) + ext;
        StoredFile f = new StoredFile();
        f.bytes = file.data;
        f.contentType = file.contentType == null ? "application/octet-stream" : file.contentType;
        files.put(key, f);
        int w = 0, h = 0;
        if ("image".equals(p.kind)) {
            int[] size = ApiServer.imageSize(file.data);
            w = size[0];
            h = size[1];
        }
        JsonObject d = new JsonObject();
        d.addProperty("url", baseUrl + "/files/" + key);
        d.addProperty("image_width", w);
        d.addProperty("image_height", h);
        return ok(d, "上传成功");
    }

    StoredFile file(String key) {
        return files.get(key);
    }

    // ------------------------------------------------------------------ IM sessions

    private String summary(Message m) {
        if ("TEXT".equals(m.msgType)) {
            return m.body;
        }
        try {
            String type = gson.fromJson(m.body, JsonObject.class).get("MsgType").getAsString();
            switch (type) {
                case "Image":
                    return "[图片]";
                case "Audio":
                    return "[语音]";
                case "OrderInfo":
                    return "[订单信息]";
                case "CompleteInfo":
                    return "[完善资料]";
                case "MasterApplyEnd":
                    return "[申请结束]";
                case "MasterRefundEnd":
                    return "[退款并结束]";
                case "SessionEnd":
                    return "[结束服务]";
                default:
                    return "[消息]";
            }
        } catch (RuntimeException e) {
            return "[消息]";
        }
    }

    private void addMessage(Session s, int from, String msgType, String body) {
        Message m = new Message();
        m.type = from;
        m.msgType = msgType;
        m.body = body;
        m.timestamp = Math.max(System.currentTimeMillis(),
                s.messages.isEmpty() ? 0 : s.messages.get(s.messages.size() - 1).timestamp + 1);
        s.messages.add(m);
    }

    private static String custom(String type, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("MsgType", type);
        o.add("MsgData", data == null ? new JsonObject() : data);
        return o.toString();
    }

    /** POST api/auth/session/messages, JSON {master_id, order_id, uid}: opens (or reopens) the order's chat. */
    Reply openSession(Req req, User u) {
        long orderId = req.num("order_id", 0);
        long masterId = req.num("master_id", 0);
        Order o = orders.get(orderId);
        if (orderId <= 0) {
            for (Order x : orders.values()) {
                if (x.uid == u.uid && x.masterId == masterId && paid(x)) {
                    o = x;
                }
            }
        }
        if (o == null || o.status == ORDER_DELETED) {
            return error(NOT_FOUND, "订单不存在");
        }
        if (o.uid != u.uid && o.masterId != u.uid) {
            return error(FORBIDDEN, "无权打开该会话");
        }
        if (!paid(o)) {
            return error(WRONG_STATE, "订单尚未支付");
        }
        Session s = session(o.teamId);
        boolean created = false;
        if (s == null) {
            created = true;
            s = new Session();
            s.rowId = nextSessionRow++;
            s.teamId = String.valueOf(nextTeamId++);
            s.orderId = o.id;
            s.uid = o.uid;
            s.masterId = o.masterId;
            s.createTime = System.currentTimeMillis();
            sessions.put(s.teamId, s);
            o.teamId = s.teamId;
            User c = users.get(o.uid);
            JsonObject info = new JsonObject();
            info.addProperty("order_id", String.valueOf(o.id));
            info.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(o.createTime)));
            info.addProperty("service_type", cat.typeName(o.typeId));
            info.addProperty("real_name", c.realName);
            info.addProperty("sex", c.sex);
            info.addProperty("birth_date", c.birth);
            addMessage(s, 0, "CUSTOM", custom("OrderInfo", info));
            // The backend makes the session's IM team, the user and the master its members.
            NIMClient.putTeam(s.teamId, teamExt(s.teamId), c.accid, "master_" + s.masterId);
        }
        JsonObject d = new JsonObject();
        d.addProperty("team_id", s.teamId);
        d.addProperty("finished", s.finished);
        d.addProperty("first_created", created);
        d.addProperty("master_accid", "master_" + s.masterId);
        d.addProperty("service_type", cat.typeName(o.typeId));
        d.addProperty("order_time_stamp", o.createTime);
        return ok(d);
    }

    private JsonObject party(long uid, boolean master) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        if (master) {
            Catalogue.Master m = cat.master(uid);
            o.addProperty("name", m.name);
            o.addProperty("avatar", abs(m.avatar));
        } else {
            User u = users.get(uid);
            o.addProperty("name", userName(u));
            o.addProperty("avatar", u.avatar);
        }
        return o;
    }

    /** GET api/auth/session/messages {team_id, uid, page, size}: history; page 1 is the newest, each page oldest first. */
    Reply sessionMessages(Req req, User u) {
        Session s = session(req.str("team_id", ""));
        if (s == null) {
            return error(NOT_FOUND, "会话不存在");
        }
        if (!party(s, u)) {
            return error(FORBIDDEN, "无权查看该会话");
        }
        int page = (int) req.num("page", 1);
        int size = (int) req.num("size", 20);
        if (page < 1 || size < 1) {
            return error(BAD_INPUT, "分页参数不正确");
        }
        int total = s.messages.size();
        int end = Math.max(0, total - (page - 1) * size);
        int start = Math.max(0, end - size);
        JsonArray content = new JsonArray();
        for (Message m : s.messages.subList(start, end)) {
            JsonObject j = new JsonObject();
            j.addProperty("type", m.type);
            j.addProperty("msg_type", m.msgType);
            j.addProperty("body", m.body);
            j.addProperty("timestamp", m.timestamp);
            content.add(j);
        }
        JsonObject messages = new JsonObject();
        messages.add("content", content);
        messages.addProperty("page_index", page);
        messages.addProperty("page_size", size);
        messages.addProperty("total", total);
        messages.addProperty("total_page", total == 0 ? 0 : (total + size - 1) / size);
        Order o = orders.get(s.orderId);
        JsonObject d = new JsonObject();
        d.addProperty("team_id", s.teamId);
        d.addProperty("order_id", o.id);
        d.addProperty("service_type", cat.typeName(o.typeId));
        d.addProperty("service_type_id", o.typeId);
        d.add("master_info", party(s.masterId, true));
        d.add("user_info", party(s.uid, false));
        d.add("messages", messages);
        return ok(d);
    }

    /** GET api/auth/session/messages/status {team_id}. */
    Reply sessionStatus(Req req, User u) {
        Session s = session(req.str("team_id", ""));
        if (s == null) {
            return error(NOT_FOUND, "会话不存在");
        }
        if (!party(s, u)) {
            return error(FORBIDDEN, "无权查看该会话");
        }
        JsonObject d = new JsonObject();
        d.addProperty("team_id", s.teamId);
        d.addProperty("finished", s.finished);
        return ok(d);
    }

    private void finish(Session s, boolean refund, String reason, boolean byMaster) {
        s.finished = true;
        s.refund = refund;
        s.refundReason = reason;
        Order o = orders.get(s.orderId);
        if (o.status == ORDER_IN_SERVICE) {
            o.status = refund ? ORDER_REFUNDING : ORDER_TO_REVIEW;
            o.updateTime = System.currentTimeMillis();
        }
        JsonObject data = new JsonObject();
        if (refund) {
            data.addProperty("refund_reason", reason);
        }
        addMessage(s, byMaster ? 1 : 0, "CUSTOM", custom(refund ? "MasterRefundEnd" : "SessionEnd", data));
        // A finished session's IM team is dismissed.
        NIMClient.removeTeam(s.teamId);
    }

    /** PATCH api/auth/session/messages, JSON {team_id, refund, refund_reason, uid}: ends the chat. */
    Reply closeSession(Req req, User u) {
        Session s = session(req.str("team_id", ""));
        if (s == null) {
            return error(NOT_FOUND, "会话不存在");
        }
        if (!party(s, u)) {
            return error(FORBIDDEN, "无权结束该会话");
        }
        if (s.finished) {
            return error(WRONG_STATE, "会话已结束");
        }
        boolean refund = "true".equals(req.str("refund", "false")) || "1".equals(req.str("refund", "0"));
        finish(s, refund, req.str("refund_reason", ""), u.uid == s.masterId);
        JsonObject d = new JsonObject();
        d.addProperty("team_id", s.teamId);
        d.addProperty("finished", true);
        d.addProperty("refund", refund);
        return ok(d, "会话已结束");
    }

    // ------------------------------------------------------------------ message centre

    private SysMessage addSysMessage(long uid, String title, String content, String image, String url) {
        SysMessage m = new SysMessage();
        m.id = nextSysMessageId++;
        m.uid = uid;
        m.title = title;
        m.content = content;
        m.image = image;
        m.moduleUrl = url == null ? "" : url;
        m.createTime = System.currentTimeMillis();
        sysMessages.add(m);
        return m;
    }

    /**
     * GET api/messages {page, type, uid, size}. type: 0 all, 4 chats, 3 chats in progress, 1 ended
     * chats, 2 system notices. Chat rows have msg_type 1 (6 when the viewer is the master). A
     * notice tells it is unread by read_tag alone (its unreadNum is 0), which the app clears on a tap.
     */
    Reply messages(Req req) {
        User u = viewer(req);
        if (u == null) {
            return loggedOut();
        }
        int type = (int) req.num("type", 0);
        int page = (int) req.num("page", 1);
        int size = (int) req.num("size", 20);
        if (type < 0 || type > 4) {
            return error(BAD_INPUT, "消息类型不正确");
        }
        if (page < 1 || size < 1) {
            return error(BAD_INPUT, "分页参数不正确");
        }
        List<JsonObject> rows = new ArrayList<>();
        if (type != 2) {
            for (Session s : sessions.values()) {
                if (!party(s, u) || type == 3 && s.finished || type == 1 && !s.finished) {
                    continue;
                }
                boolean viewerIsMaster = s.masterId == u.uid;
                JsonObject other = party(viewerIsMaster ? s.uid : s.masterId, !viewerIsMaster);
                Order o = orders.get(s.orderId);
                Message last = s.messages.isEmpty() ? null : s.messages.get(s.messages.size() - 1);
                JsonObject r = new JsonObject();
                r.addProperty("id", 100000 + s.rowId);
                r.addProperty("msg_type", viewerIsMaster ? 6 : 1);
                r.addProperty("title", other.get("name").getAsString());
                r.addProperty("image", other.get("avatar").getAsString());
                r.addProperty("content", last == null ? "" : summary(last));
                r.addProperty("sub_title", o.typeId + ":" + cat.typeName(o.typeId));
                r.addProperty("team_id", s.teamId);
                r.addProperty("relate_id", s.teamId);
                r.addProperty("read_tag", 1);
                r.addProperty("module_url", "");
                r.addProperty("create_time", last == null ? s.createTime : last.timestamp);
                r.addProperty("unreadNum", 0);
                rows.add(r);
            }
        }
        if (type == 0 || type == 2) {
            for (SysMessage m : sysMessages) {
                if (m.uid != u.uid) {
                    continue;
                }
                JsonObject r = new JsonObject();
                r.addProperty("id", m.id);
                r.addProperty("msg_type", 2);
                r.addProperty("title", m.title);
                r.addProperty("image", abs(m.image));
                r.addProperty("content", m.content);
                r.addProperty("sub_title", "");
                r.addProperty("team_id", "");
                r.addProperty("relate_id", String.valueOf(m.id));
                r.addProperty("read_tag", m.readTag);
                r.addProperty("module_url", m.moduleUrl);
                r.addProperty("create_time", m.createTime);
                r.addProperty("unreadNum", 0);
                rows.add(r);
            }
        }
        rows.sort(new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int t = Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong());
                return t != 0 ? t : Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
            }
        });
        JsonArray all = new JsonArray();
        for (JsonObject r : rows) {
            all.add(r);
        }
        return ok(page(all, page, size));
    }

    /** PUT api/messages {id, uid}: marks a notice read. */
    Reply readMessage(Req req) {
        User u = viewer(req);
        if (u == null) {
            return loggedOut();
        }
        long id = req.num("id", 0);
        for (SysMessage m : sysMessages) {
            if (m.id == id && m.uid == u.uid) {
                m.readTag = 1;
                JsonObject d = new JsonObject();
                d.addProperty("id", m.id);
                d.addProperty("read_tag", 1);
                return ok(d);
            }
        }
        return error(NOT_FOUND, "消息不存在");
    }

    // ------------------------------------------------------------------ trade host

    private JsonObject orderBean(Order o) {
        Catalogue.Master m = cat.master(o.masterId);
        JsonObject j = new JsonObject();
        j.addProperty("order_id", o.id);
        j.addProperty("uid", o.uid);
        j.addProperty("status", o.status);
        j.addProperty("operation", 0);
        j.addProperty("total_amount", o.price / 100.0);
        j.addProperty("pay_amount", o.price / 100.0);
        j.addProperty("pay_method", o.payMethod);
        j.addProperty("ip", o.ip);
        j.addProperty("app_id", "wlcc");
        j.addProperty("item_origin_id", o.typeId);
        j.addProperty("item_id", o.itemId);
        JsonObject data = new JsonObject();
        data.addProperty("master_id", m.id);
        data.addProperty("master_name", m.name);
        data.addProperty("service_type", cat.typeName(o.typeId));
        data.addProperty("service_type_id", o.typeId);
        j.addProperty("data", data.toString());
        j.addProperty("create_time", o.createTime);
        j.addProperty("update_time", o.updateTime);
        j.addProperty("payment_info", "");
        return j;
    }

    /** POST /trade/api/orders/app {item_id, uid, up}: a new unpaid order for a master's service. */
    Reply createOrder(Req req) {
        User u = viewer(req);
        if (u == null) {
            return loggedOut();
        }
        Object[] item = cat.item(req.num("item_id", 0));
        if (item == null) {
            return error(NOT_FOUND, "服务不存在");
        }
        Catalogue.Master m = (Catalogue.Master) item[0];
        Catalogue.Service s = (Catalogue.Service) item[1];
        if (m.id == u.uid) {
            return error(WRONG_STATE, "不能购买自己的服务");
        }
        if (masterOrderStatus.get(m.id) != 1) {
            return error(NOT_TAKING_ORDERS, "大师暂停接单，可设置开单提醒");
        }
        Order o = new Order();
        o.id = nextOrderId++;
        o.uid = u.uid;
        o.masterId = m.id;
        o.typeId = s.typeId;
        o.itemId = s.itemId;
        o.price = s.price;
        o.ip = req.remoteIp;
        o.createTime = o.updateTime = System.currentTimeMillis();
        orders.put(o.id, o);
        JsonObject d = new JsonObject();
        d.add("order", orderBean(o));
        d.addProperty("payment_info", "");
        return ok(d, "下单成功");
    }

    private Order tradeOrder(Req req, long id, Reply[] error) {
        Order o = orders.get(id);
        if (o == null || o.status == ORDER_DELETED) {
            error[0] = error(NOT_FOUND, "订单不存在");
            return null;
        }
        User u = tokenUser(req);
        if (u != null && u.uid != o.uid) {
            error[0] = error(FORBIDDEN, "无权操作该订单");
            return null;
        }
        return o;
    }

    /** POST /trade/api/payments/{id}/pay/wlcc {pay_method alipay|wx}: a Ping++-style charge for the order. */
    Reply pay(Req req, long id) {
        Reply[] err = new Reply[1];
        Order o = tradeOrder(req, id, err);
        if (o == null) {
            return err[0];
        }
        String method = req.str("pay_method", "");
        if (!"alipay".equals(method) && !"wx".equals(method)) {
            return error(BAD_INPUT, "不支持的支付方式");
        }
        if (o.status != ORDER_UNPAID) {
            return error(WRONG_STATE, "订单当前不可支付");
        }
        o.payMethod = method;
        o.chargeId = "ch_" + newToken().substring(0, 24);
        o.updateTime = System.currentTimeMillis();
        Catalogue.Master m = cat.master(o.masterId);
        JsonObject charge = new JsonObject();
        charge.addProperty("id", o.chargeId);
        charge.addProperty("object", "charge");
        charge.addProperty("created", o.updateTime / 1000);
        // This charge has fixed livemode and paid values and no credential object. A Ping++ charge
        // carries a credential that the client SDK needs to start the channel's payment, so here
        // an order is only paid through markPaid.
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("app", "app_stub");
        charge.addProperty("channel", method);
        charge.addProperty("order_no", String.valueOf(o.id));
        charge.addProperty("client_ip", o.ip);
        charge.addProperty("amount", o.price);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", m.name + " - " + cat.typeName(o.typeId));
        charge.addProperty("body", cat.typeName(o.typeId));
        JsonObject d = new JsonObject();
        d.add("order", orderBean(o));
        d.addProperty("payment_info", charge.toString());
        return ok(d);
    }

    /** GET /trade/api/payments/{id}/wlcc {pay_method}: pay_status 1 once paid (only ApiServer.markPaid pays). */
    Reply payStatus(Req req, long id) {
        Reply[] err = new Reply[1];
        Order o = tradeOrder(req, id, err);
        if (o == null) {
            return err[0];
        }
        JsonObject d = new JsonObject();
        d.addProperty("order_id", o.id);
        d.addProperty("pay_status", o.payTime > 0 ? 1 : 0);
        d.addProperty("pay_method", o.payMethod);
        d.addProperty("order_status", o.status);
        return ok(d);
    }

    /** POST /trade/api/orders/{id}/wlcc {status}: 2 cancels an unpaid order, 0 deletes a closed one. */
    Reply updateOrder(Req req, long id) {
        Reply[] err = new Reply[1];
        Order o = tradeOrder(req, id, err);
        if (o == null) {
            return err[0];
        }
        if (!req.has("status")) {
            return error(BAD_INPUT, "缺少订单状态");
        }
        int status = (int) req.num("status", -1);
        if (status == ORDER_CANCELLED) {
            if (o.status != ORDER_UNPAID) {
                return error(WRONG_STATE, "只有待支付的订单可以取消");
            }
        } else if (status == ORDER_DELETED) {
            if (o.status != ORDER_CANCELLED && o.status != ORDER_DONE && o.status != ORDER_REFUNDING) {
                return error(WRONG_STATE, "该订单当前不能删除");
            }
        } else {
            return error(BAD_INPUT, "订单状态不正确");
        }
        o.status = status;
        o.updateTime = System.currentTimeMillis();
        JsonObject d = new JsonObject();
        d.addProperty("success", true);
        d.addProperty("order_id", o.id);
        d.addProperty("order_status", o.status);
        return ok(d);
    }

    // ------------------------------------------------------------------ other hosts

    /** A code the WeChat stand-in will exchange for this WeChat person (test hook). */
    String wxCode(String openid, String nickname) {
        String code = "code_" + newToken().substring(0, 16);
        WxGrant g = new WxGrant();
        g.openid = openid;
        g.nickname = nickname;
        wxCodes.put(code, g);
        return code;
    }

    /** GET /sns/oauth2/access_token {appid, secret, code, grant_type}: WeChat's plain JSON, no envelope. */
    Reply wxAccessToken(Req req) {
        JsonObject o = new JsonObject();
        String code = req.str("code", "");
        // Only a non-empty appid is required, and the secret parameter is never read. WeChat
        // checks both the appid and the secret against the registered app.
        if (req.str("appid", "").isEmpty()) {
            o.addProperty("errcode", 40013);
            o.addProperty("errmsg", "invalid appid");
        } else if (!"authorization_code".equals(req.str("grant_type", ""))) {
            o.addProperty("errcode", 40002);
            o.addProperty("errmsg", "invalid grant_type");
        } else if (code.isEmpty()) {
            o.addProperty("errcode", 41008);
            o.addProperty("errmsg", "missing code");
        } else if (usedWxCodes.contains(code)) {
            o.addProperty("errcode", 40163);
            o.addProperty("errmsg", "code been used");
        } else {
            // A code stays valid here until its first use, with no time limit. WeChat's
            // authorization codes lapse within minutes of being issued.
            usedWxCodes.add(code);
            WxGrant g = wxCodes.remove(code);
            // A code that wxCode never made still succeeds here, with an openid derived from the
            // code's SHA-1. WeChat rejects any code it did not issue.
            if (g == null) {
                g = new WxGrant();
                g.openid = "o" + sha1(code).substring(0, 27);
                g.nickname = "微信用户" + g.openid.substring(1, 5);
            }
            String token = newToken();
            wxTokens.put(token, g);
            o.addProperty("access_token", token);
            // expires_in is reported, but entries in wxTokens never expire, so wxGrant accepts the
            // token for as long as this object lives. A WeChat access token stops working after
            // that many seconds.
            o.addProperty("expires_in", 7200);
            o.addProperty("refresh_token", newToken());
            o.addProperty("openid", g.openid);
            o.addProperty("scope", "snsapi_userinfo");
            o.addProperty("unionid", "u" + g.openid.substring(1));
        }
        return Reply.json(o);
    }

    /** /Ecalender/api/city {lat, lon, keyword, ...}: the nearest city of the table, else one named in keyword. */
    Reply city(Req req) {
        Catalogue.City best = null;
        double lat = Double.NaN, lon = Double.NaN;
        try {
            lat = Double.parseDouble(req.str("lat", ""));
            lon = Double.parseDouble(req.str("lon", ""));
        } catch (NumberFormatException e) {
            // fall back to the keyword
        }
        if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
            if (lat < -90 || lat > 90 || lon < -180 || lon > 180) {
                return error(BAD_INPUT, "经纬度超出范围");
            }
            double bestDistance = Double.MAX_VALUE;
            for (Catalogue.City c : cat.cities) {
                double d = distanceKm(lat, lon, c.lat, c.lon);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = c;
                }
            }
        } else {
            String keyword = req.str("keyword", "").trim();
            if (keyword.isEmpty()) {
                return error(BAD_INPUT, "缺少经纬度或城市关键词");
            }
            for (Catalogue.City c : cat.cities) {
                if (keyword.contains(c.name) || c.name.contains(keyword)) {
                    best = c;
                    break;
                }
            }
            if (best == null) {
                return error(NOT_FOUND, "未找到城市");
            }
        }
        JsonObject c = new JsonObject();
        c.addProperty("cityid", best.cityid);
        c.addProperty("city_level_id", best.city_level_id);
        c.addProperty("name", best.name);
        JsonArray data = new JsonArray();
        data.add(c);
        return ok(data);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ test hooks

    String codeFor(String phone) {
        return codes.get(phone);
    }

    boolean markPaid(long orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.status != ORDER_UNPAID) {
            return false;
        }
        o.status = ORDER_IN_SERVICE;
        if (o.payMethod.isEmpty()) {
            o.payMethod = "wx";
        }
        o.payTime = o.updateTime = System.currentTimeMillis();
        Catalogue.Master m = cat.master(o.masterId);
        addSysMessage(o.uid, "支付成功", "您已成功购买" + m.name + "的" + cat.typeName(o.typeId)
                + "，大师将尽快为您解答。", m.avatar, "");
        return true;
    }

    String teamExt(String teamId) {
        Session s = session(teamId);
        if (s == null) {
            return null;
        }
        Order o = orders.get(s.orderId);
        User c = users.get(s.uid);
        Catalogue.Master m = cat.master(s.masterId);
        JsonObject ext = new JsonObject();
        ext.addProperty("master_id", m.id);
        ext.addProperty("master_nick", m.name);
        ext.addProperty("master_avatar", abs(m.avatar));
        ext.addProperty("user_id", c.uid);
        ext.addProperty("user_nick", userName(c));
        ext.addProperty("user_avatar", c.avatar);
        ext.addProperty("order_id", String.valueOf(o.id));
        ext.addProperty("order_time", o.createTime);
        ext.addProperty("service_type", cat.typeName(o.typeId));
        ext.addProperty("service_type_id", o.typeId);
        return ext.toString();
    }

    boolean addSessionMessage(String teamId, boolean fromMaster, String msgType, String body) {
        Session s = session(teamId);
        if (s == null || !("TEXT".equals(msgType) || "CUSTOM".equals(msgType))) {
            return false;
        }
        addMessage(s, fromMaster ? 1 : 0, msgType, body);
        return true;
    }
}
