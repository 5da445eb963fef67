/*
 * Plays, over plain HTTP and IM client hooks, the other parties a screen test needs. call() is the
 * only path to the server: it sends one request, adds the acctk header when a token is given, and
 * parses the whole reply as a Gson object. Every other server helper builds on it. The login
 * JsonObject from signIn or signInWithWechat is the user handle the later helpers read (uid for
 * request bodies, acctk for the header), so a sign-in must come first. A typical chain is signIn,
 * paidOrder, openChat, masterSays into the returned team id, then endChat.
 */
package cn.lannenia.calculate;

import android.content.Context;
import android.os.Looper;

import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.http.network.HttpClient2;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.robolectric.Shadows;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ApiServer;

/**
 * Test support: plays the parts the screens under test don't (signing in by verify code or WeChat,
 * buying and paying an order, opening and ending its chat, the master's messages, the profile as
 * the server holds it), through the stand-in server's HTTP API and the IM stand-in's server hooks.
 * A user here is the login data the server answered (uid, acctk, type, im_account).
 */
public final class Backstage {

    /** Master 101 (玄明子), his phone and his first service, 八字精批 (88.00). */
    public static final String MASTER_TEL = "13900000101";
    public static final long MASTER_ID = 101;
    public static final long MASTER_ITEM = 10101;

    /**
     * One client shared by all calls, separate from the app's HttpClient2, so requests carry only
     * what call() sets.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Used for the two session endpoints that take a JSON body rather than a form.
     */
    private static final MediaType JSON = MediaType.get("application/json");

    private Backstage() {
    }

    /** Signs the phone in on the server; returns the login data. */
    public static JsonObject signIn(ApiServer server, String tel) throws IOException {
        // The first reply is ignored. It only makes the server issue a code, which codeFor then
        // reads back as the login ticket. The login data sits under the reply's data key.
        call(server, "POST", "api/verify_code/get", null, new FormBody.Builder().add("tel", tel).build());
        return call(server, "POST", "api/verify_code/login", null, new FormBody.Builder()
                .add("tel", tel).add("ticket", server.codeFor(tel)).build()).getAsJsonObject("data");
    }

    /** Signs a WeChat person in on the server, through the WeChat token the app asks for; the login data. */
    public static JsonObject signInWithWechat(ApiServer server, String openid, String nickname) throws IOException {
        // The OAuth token reply is read at top level, with no data envelope, and no acctk is sent
        // because nobody is logged in yet.
        JsonObject grant = call(server, "GET", "sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&code="
                + server.wxCode(openid, nickname) + "&grant_type=authorization_code", null, null);
        // The token and openid from that grant are what the app's WeChat login posts.
        return call(server, "POST", "api/wx/login", null, new FormBody.Builder()
                .add("access_token", grant.get("access_token").getAsString())
                .add("open_id", grant.get("openid").getAsString()).build()).getAsJsonObject("data");
    }

    /** The user orders the catalogue service itemId; returns the new (unpaid) order's id. */
    public static long buy(ApiServer server, JsonObject user, long itemId) throws IOException {
        // The item id goes as a form field. The new order's id sits at data.order.order_id.
        JsonObject order = call(server, "POST", "trade/api/orders/app", token(user),
                new FormBody.Builder().add("item_id", String.valueOf(itemId)).build());
        return order.getAsJsonObject("data").getAsJsonObject("order").get("order_id").getAsLong();
    }

    /** The user buys the service itemId and pays (the payment went through); returns the order id. */
    public static long paidOrder(ApiServer server, JsonObject user, long itemId) throws IOException {
        long orderId = buy(server, user, itemId);
        // Marked paid on the server directly, with no payment screen involved.
        server.markPaid(orderId);
        return orderId;
    }

    /** Opens the paid order's chat on the server, which makes its IM team; returns the team id. */
    public static String openChat(ApiServer server, JsonObject user, long orderId) throws IOException {
        // The reply's data.team_id is the id that masterSays and endChat take later.
        JsonObject body = new JsonObject();
        body.addProperty("order_id", orderId);
        body.addProperty("uid", user.get("uid").getAsLong());
        return call(server, "POST", "api/auth/session/messages", token(user),
                RequestBody.create(JSON, body.toString())).getAsJsonObject("data").get("team_id").getAsString();
    }

    /** Ends the chat on the server without a refund, as the app's PATCH does. */
    public static void endChat(ApiServer server, JsonObject user, String teamId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("team_id", teamId);
        body.addProperty("refund", false);
        body.addProperty("uid", user.get("uid").getAsLong());
        call(server, "PATCH", "api/auth/session/messages", token(user), RequestBody.create(JSON, body.toString()));
    }

    /** Master 101's app sends the message into the order's team: it reaches the IM stand-in from his account. */
    public static void masterSends(long orderId, IMMessage message) {
        // The remote extension is what the chat reads a message's sender from: order_id as a
        // string, and an info map with uid, an empty avatar and a nickname.
        HashMap<String, String> info = new HashMap<>();
        info.put("uid", String.valueOf(MASTER_ID));
        info.put("avatar", "");
        info.put("nk_name", "玄明子");
        HashMap<String, Object> extension = new HashMap<>();
        extension.put("order_id", String.valueOf(orderId));
        extension.put("info", info);
        message.setRemoteExtension(extension);
        // Delivered under the account name master_101, built from MASTER_ID.
        NIMClient.deliver("master_" + MASTER_ID, message);
        // Idling the main looper runs the listeners the delivery posted, so a caller can assert
        // right after this returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Master 101 writes a text into the order's chat. */
    public static void masterSays(String teamId, long orderId, String text) {
        masterSends(orderId, MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, text));
    }

    /** Sets the user's profile fields on the server, as another device of the user would. */
    public static void updateProfile(ApiServer server, JsonObject user, Map<String, Object> fields) throws IOException {
        // Every value goes through String.valueOf, so a null value is sent as "null". An empty map
        // posts an empty form.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            form.add(field.getKey(), String.valueOf(field.getValue()));
        }
        call(server, "POST", "api/auth/user", token(user), form.build());
    }

    /** The profile the server holds for the logged-in user, read with the app's HTTP client (GET api/auth/user). */
    public static JSONObject profile(Context context) throws Exception {
        // Uses the app's own client and stored token, so UserManager must hold a login and
        // HttpClient2 must point at the server. toBlocking().single() blocks until the one reply
        // arrives and rethrows its error.
        Map<String, Object> params = new HashMap<>();
        params.put("acctk", UserManager.getInstance(context).getToken());
        return new JSONObject(HttpClient2.getInstance().get("api/auth/user", params, String.class)
                .toBlocking().single()).getJSONObject("data");
    }

    /** Calls the server as another client would, with the token if given; returns the reply's JSON. */
    public static JsonObject call(ApiServer server, String method, String path, String token, RequestBody body)
            throws IOException {
        // OkHttp refuses a null body for POST or PATCH and any body for GET, so GET callers pass
        // null.
        Request.Builder request = new Request.Builder().url(server.getUrl() + path).method(method, body);
        if (token != null) {
            request.header("acctk", token);
        }
        // The response is closed by try-with-resources. The status isn't checked, and a reply that
        // isn't a JSON object makes the parse or getAsJsonObject throw.
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private static String token(JsonObject user) {
        return user.get("acctk").getAsString();
    }
}
