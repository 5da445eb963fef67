/*
 * Sends the app's HTTP requests through one shared OkHttpClient and turns each reply into a typed
 * result. Every public call builds its form, JSON or multipart body at call time and hands it to
 * the private execute. The query map, in contrast, is only read when the Observable is subscribed.
 * At subscription, url() resolves the address against the server setting current at that moment,
 * and decode() maps the body text and HTTP status to a result or an ApiException. The server
 * address is the only shared mutable state, and the class lock guards it.
 */
package cn.lannenia.common.http.network;

import android.text.TextUtils;

import cn.lannenia.common.network.exception.ApiException;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The app's HTTP client. Every call returns an Observable that runs the request on the io
 * scheduler when subscribed.
 * <p>
 * Addresses: a relative path ("api/...") is resolved against the server address
 * ({@link #setServer}, by default the system property "calculate.server"). When a server is
 * given, absolute addresses go to that server too, with their path and query kept.
 * <p>
 * Parameters: get/getRaw send the map as the query string; post/postRaw/put send it as a form
 * body; postJson/patch send the string as a JSON body and the map as the query string; upload
 * sends the parts and the file (field "file") as a multipart form.
 * <p>
 * Replies are the envelope {status, desc, data}. A result class that maps the envelope's
 * "status" or "data" key gets the whole envelope and reads the status itself, as do the *Raw
 * calls. Any other result class gets the decoded "data" when status is 1000 (a JSON array becomes
 * a List of that class); another status becomes ApiException(status, desc). String.class gets the
 * raw body.
 */
public class HttpClient2 {

    /**
     * The envelope status that means success; checkStatus turns any other value into an
     * ApiException.
     */
    public static final int STATUS_OK = 1000;

    /**
     * Used for relative paths while no server is set.
     */
    private static final String DEFAULT_SERVER = "https://api.example/";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * This is read once when the class loads and may be null. While it is null or empty, relative
     * paths use DEFAULT_SERVER and absolute addresses are left untouched.
     */
    private static String server = System.getProperty("calculate.server");

    private static HttpClient2 instance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private HttpClient2() {
        // All requests share this one client and its timeouts, so a connect that takes longer than
        // 15 seconds, or a read or write that takes longer than 30, fails the call as an
        // IOException.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpClient2 getInstance() {
        if (instance == null) {
            instance = new HttpClient2();
        }
        return instance;
    }

    /**
     * Sets the server address (e.g. "http://127.0.0.1:8080/"); null goes back to the default.
     */
    public static synchronized void setServer(String address) {
        server = address;
    }

    public static synchronized String getServer() {
        return server;
    }

    public <T> Observable<T> get(String path, Map<String, ?> params, Class<T> clazz) {
        return execute("GET", path, params, null, clazz, false);
    }

    /**
     * GET that hands back the whole envelope, whatever its status.
     */
    public <T> Observable<T> getRaw(String path, Map<String, ?> params, Class<T> clazz) {
        return execute("GET", path, params, null, clazz, true);
    }

    public <T> Observable<T> post(String path, Map<String, ?> params, Class<T> clazz) {
        return execute("POST", path, null, form(params), clazz, false);
    }

    /**
     * POST of a JSON body; the map goes in the query string.
     */
    public <T> Observable<T> postJson(String path, String json, Map<String, ?> params, Class<T> clazz) {
        // The JSON body is created now, but the query map is only turned into the URL when the
        // Observable is subscribed.
        return execute("POST", path, params, RequestBody.create(JSON, json), clazz, false);
    }

    /**
     * POST that hands back the whole envelope, whatever its status.
     */
    public <T> Observable<T> postRaw(String path, Map<String, ?> params, Class<T> clazz) {
        return execute("POST", path, null, form(params), clazz, true);
    }

    public <T> Observable<T> put(String path, Map<String, ?> body, Class<T> clazz) {
        return execute("PUT", path, null, form(body), clazz, false);
    }

    /**
     * PATCH of a JSON body; the map goes in the query string.
     */
    public <T> Observable<T> patch(String path, String json, Map<String, ?> params, Class<T> clazz) {
        return execute("PATCH", path, params, RequestBody.create(JSON, json), clazz, false);
    }

    /**
     * Multipart POST of the given parts plus the file under "file".
     */
    public <T> Observable<T> upload(String url, File file, List<MultipartBody.Part> parts, Class<T> clazz) {
        // The given parts go first and the file part goes last. A null parts list sends only the
        // file, which is read when the body is written.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (parts != null) {
            for (MultipartBody.Part part : parts) {
                builder.addPart(part);
            }
        }
        builder.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        return execute("POST", url, null, builder.build(), clazz, false);
    }

    /**
     * A request with any result type (e.g. a List type): GET sends the map as the query string,
     * other methods as a form body.
     */
    public <T> Observable<T> execute(String method, String path, Map<String, ?> params, Type resultType) {
        // Only the exact string "GET" takes the query branch. Any other method, including
        // lowercase "get", sends the map as a form body, and a null map sends an empty form.
        if ("GET".equals(method)) {
            return execute(method, path, params, null, resultType, false);
        }
        return execute(method, path, null, form(params), resultType, false);
    }

    private <T> Observable<T> execute(final String method, final String path, final Map<String, ?> query,
                                      final RequestBody body, final Type resultType, final boolean raw) {
        // Nothing is sent until subscription, and each new subscription sends the request again.
        // An IOException, ApiException or parse failure thrown inside call reaches the
        // subscriber's onError.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                // The URL is built here rather than when the Observable is created, so a setServer
                // call made before subscribing still applies. An unparsable address throws here
                // and becomes onError.
                Request request = new Request.Builder().url(url(path, query)).method(method, body).build();
                Response response = client.newCall(request).execute();
                try {
                    // The whole body is read into memory; a missing body counts as empty text.
                    String text = response.body() != null ? response.body().string() : "";
                    return decode(response, text, resultType, raw);
                } finally {
                    // The response is closed in finally, so its connection is released even when
                    // decode throws.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @SuppressWarnings("unchecked")
    private <T> T decode(Response response, String text, Type type, boolean raw) {
        // Order of checks: first the HTTP failure without an envelope, then a String result, then
        // an unreadable body, then a whole-envelope result, and finally the status check and data
        // extraction. For example, HTTP 500 with {"status":2001,"desc":"x"} passes the first check
        // and throws ApiException(2001, "x"), while HTTP 404 with an HTML page throws
        // ApiException(404, message).
        JsonElement json = null;
        try {
            // Text that is not JSON makes the parser throw a RuntimeException, which leaves json
            // null.
            json = TextUtils.isEmpty(text) ? null : new JsonParser().parse(text);
        } catch (RuntimeException e) {
            // not JSON: only a String result can take it
        }
        JsonObject envelope = json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
        // Only a primitive "status" counts. An envelope whose status is an object or array is
        // treated as plain JSON.
        boolean hasStatus = envelope != null && envelope.has("status") && envelope.get("status").isJsonPrimitive();
        if (!response.isSuccessful() && !hasStatus) {
            throw new ApiException(response.code(), response.message());
        }
        if (type == String.class) {
            // A non-raw String result still has its status checked, so a non-1000 envelope throws
            // instead of returning text. A raw String result returns the text whatever the status.
            if (!raw && hasStatus) {
                checkStatus(envelope);
            }
            return (T) text;
        }
        if (json == null) {
            // A successful reply with an empty or non-JSON body cannot be decoded into any type
            // other than String.
            throw new ApiException(ApiException.LOCAL_ERROR, "Unreadable reply");
        }
        if (raw || isEnvelope(type)) {
            // The whole reply is decoded and the status is not checked; the caller reads it from
            // the result.
            return gson.fromJson(json, type);
        }
        // JSON without a primitive status is decoded whole, as if it were the data itself.
        if (hasStatus) {
            checkStatus(envelope);
            json = envelope.get("data");
        }
        // A missing or null "data" makes the Observable emit null.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // For example, with Foo.class and data [{...},{...}], the type becomes List<Foo>, so the
        // subscriber receives a List even though the declared result type is Foo. Types that are
        // already collections or arrays are decoded as they stand.
        if (json.isJsonArray() && type instanceof Class && !isCollection(type)) {
            type = TypeToken.getParameterized(List.class, type).getType();
        }
        return gson.fromJson(json, type);
    }

    private static void checkStatus(JsonObject envelope) {
        // getAsInt requires a numeric status; 1000 passes and anything else throws.
        int status = envelope.get("status").getAsInt();
        if (status != STATUS_OK) {
            JsonElement desc = envelope.get("desc");
            // A missing or non-primitive desc leaves the exception message null.
            throw new ApiException(status, desc != null && desc.isJsonPrimitive() ? desc.getAsString() : null);
        }
    }

    /**
     * True when the class (or a superclass) has a field for the envelope's "status" or "data" key.
     */
    private static boolean isEnvelope(Type type) {
        // Only a plain class can be an envelope, so a List<Foo> type or an array class always gets
        // just the data.
        if (!(type instanceof Class) || isCollection(type)) {
            return false;
        }
        // Fields of superclasses count as well; the walk stops at Object.
        for (Class<?> c = (Class<?>) type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedName name = field.getAnnotation(SerializedName.class);
                // A @SerializedName value replaces the field name; its alternate names are not
                // checked. For example, a field items annotated @SerializedName("data") makes the
                // class an envelope.
                String key = name != null ? name.value() : field.getName();
                if ("status".equals(key) || "data".equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isCollection(Type type) {
        // For a parameterized type, the raw type is tested, so List<Foo> counts through List. A
        // generic array type is neither a ParameterizedType nor a Class, so it yields false.
        Type raw = type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type;
        return raw instanceof Class && (Collection.class.isAssignableFrom((Class<?>) raw) || ((Class<?>) raw).isArray());
    }

    private static HttpUrl url(String path, Map<String, ?> query) {
        String base = getServer();
        HttpUrl url;
        if (path.startsWith("http://") || path.startsWith("https://")) {
            url = HttpUrl.get(path);
            if (!TextUtils.isEmpty(base)) {
                HttpUrl target = HttpUrl.get(base);
                url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
            }
        } else {
            if (TextUtils.isEmpty(base)) {
                base = DEFAULT_SERVER;
            }
            url = HttpUrl.get(base.endsWith("/") ? base : base + "/").resolve(path);
        }
        if (query != null && !query.isEmpty()) {
            HttpUrl.Builder builder = url.newBuilder();
            // A URL ending in a bare "?" carries an empty query. It is cleared first so that the
            // added pairs start the query instead of following an empty one.
            if ("".equals(url.encodedQuery())) {
                builder.query(null);
            }
            for (Map.Entry<String, ?> entry : query.entrySet()) {
                // Parameters are appended after any query already in the address; null values are
                // sent as empty strings, and the builder encodes names and values.
                builder.addQueryParameter(entry.getKey(), text(entry.getValue()));
            }
            url = builder.build();
        }
        return url;
    }

    private static RequestBody form(Map<String, ?> params) {
        // A null map still yields a body, an empty form, which methods like POST and PUT need.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                builder.add(entry.getKey(), text(entry.getValue()));
            }
        }
        return builder.build();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
