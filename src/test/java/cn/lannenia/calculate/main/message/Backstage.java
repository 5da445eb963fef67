package cn.lannenia.calculate.main.message;

import android.content.Context;

import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ApiServer;

/**
 * Test support for the message tests: plays the parts the screens under test don't (signing in by
 * verify code, buying and paying an order, opening its chat, the IM server's team and messages),
 * through the stand-in server's HTTP API and the IM stand-in's server hooks.
 */
final class Backstage {

    static final String MASTER_TEL = "13900000101";
    static final long MASTER_ID = 101;
    static final long MASTER_ITEM = 10101;

    private static final OkHttpClient HTTP = new OkHttpClient();

    private Backstage() {
    }

    /** Forgets what a previous test left in the app's singletons and the IM stand-in. */
    static void reset() {
        DBHelper cache = ReflectionHelpers.getStaticField(DBHelper.class, "instance");
        if (cache != null) {
            cache.close();
        }
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SpHelper.class, "instance", null);
        EventBus.getDefault().removeAllStickyEvents();
        NIMClient.reset();
    }

    /** Signs the phone in on the server; returns the login data (uid, acctk, type, im_account). */
    static JsonObject signIn(ApiServer server, String tel) throws IOException {
        call(server, "POST", "api/verify_code/get", null, new FormBody.Builder().add("tel", tel).build());
        return call(server, "POST", "api/verify_code/login", null, new FormBody.Builder()
                .add("tel", tel).add("ticket", server.codeFor(tel)).build()).getAsJsonObject("data");
    }

    /** Signs the phone in and keeps the login in UserManager, as the login screen does. */
    static JsonObject logIn(ApiServer server, Context context, String tel) throws IOException {
        JsonObject data = signIn(server, tel);
        UserManager user = UserManager.getInstance(context);
        user.setUid(data.get("uid").getAsLong());
        user.setAcctk(data.get("acctk").getAsString());
        user.setType(data.get("type").getAsInt());
        user.setImAccid(data.getAsJsonObject("im_account").get("accid").getAsString());
        user.setImToken(data.getAsJsonObject("im_account").get("token").getAsString());
        return data;
    }

    /** The user buys the master's service and pays; returns the order id. */
    static long paidOrder(ApiServer server, JsonObject user) throws IOException {
        JsonObject order = call(server, "POST", "trade/api/orders/app", user.get("acctk").getAsString(),
                new FormBody.Builder().add("item_id", String.valueOf(MASTER_ITEM)).build());
        long orderId = order.getAsJsonObject("data").getAsJsonObject("order").get("order_id").getAsLong();
        server.markPaid(orderId);
        return orderId;
    }

    /** Opens the paid order's chat on the server and the IM stand-in; returns the team id. */
    static String openChat(ApiServer server, JsonObject user, long orderId) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("master_id", MASTER_ID);
        body.addProperty("order_id", orderId);
        body.addProperty("uid", user.get("uid").getAsLong());
        String teamId = call(server, "POST", "api/auth/session/messages", user.get("acctk").getAsString(),
                RequestBody.create(MediaType.get("application/json"), body.toString()))
                .getAsJsonObject("data").get("team_id").getAsString();
        NIMClient.putTeam(teamId, server.teamExt(teamId),
                user.getAsJsonObject("im_account").get("accid").getAsString(), "master_" + MASTER_ID);
        return teamId;
    }

    /** The master writes a text into the chat (IM stand-in delivery). */
    static void masterSays(String teamId, String text) {
        NIMClient.deliver("master_" + MASTER_ID, MessageBuilder.createTextMessage(teamId, SessionTypeEnum.Team, text));
    }

    /** Calls the server as another client would; returns the reply's JSON. */
    static JsonObject call(ApiServer server, String method, String path, String token, RequestBody body)
            throws IOException {
        Request.Builder request = new Request.Builder().url(server.getUrl() + path).method(method, body);
        if (token != null) {
            request.header("acctk", token);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }
}
