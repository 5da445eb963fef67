package cn.lannenia.calculate.main.order;

import android.content.Context;

import cn.lannenia.calculate.model.bean.login.LoginBean;
import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.http.network.HttpClient2;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

/**
 * Test support for the order screens: plays the user's earlier steps against the stand-in server
 * (logging in by phone, buying a master's service) with the app's own HTTP client.
 */
public final class OrderTestUser {

    private OrderTestUser() {
    }

    /** Logs the phone in on the server and keeps the session in a fresh UserManager. */
    public static long logIn(ApiServer server, String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("tel", phone);
        params.put("area_code", 86);
        params.put("type", "sms");
        HttpClient2.getInstance().post("api/verify_code/get", params, String.class).toBlocking().first();
        params.put("ticket", server.codeFor(phone));
        LoginBean login = HttpClient2.getInstance().post("api/verify_code/login", params, LoginBean.class)
                .toBlocking().first();
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        Context context = RuntimeEnvironment.getApplication();
        UserManager user = UserManager.getInstance(context);
        user.clearUser();
        user.setUid(login.getData().getUid());
        user.setAcctk(login.getData().getAcctk());
        return user.getUid();
    }

    /** Buys the catalogue service itemId as the logged-in user; the new order's id. */
    public static long buy(long itemId) {
        Map<String, Object> params = new HashMap<>();
        params.put("item_id", itemId);
        params.put("uid", UserManager.getInstance(RuntimeEnvironment.getApplication()).getUid());
        params.put("up", "ANDROID");
        params.put("acctk", UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken());
        OrderData data = HttpClient2.getInstance().post("https://trade.example/trade/api/orders/app", params,
                OrderData.class).toBlocking().first();
        return data.getOrder().getOrderId();
    }

    /** Buys and pays itemId (the payment went through): an order in service. */
    public static long buyPaid(ApiServer server, long itemId) {
        long orderId = buy(itemId);
        server.markPaid(orderId);
        return orderId;
    }

    /** Buys and pays itemId, opens its chat and ends it: an order to review. */
    public static long buyServed(ApiServer server, long itemId) {
        long orderId = buyPaid(server, itemId);
        Map<String, Object> params = new HashMap<>();
        params.put("acctk", UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken());
        long uid = UserManager.getInstance(RuntimeEnvironment.getApplication()).getUid();
        String session = HttpClient2.getInstance().postJson("api/auth/session/messages",
                "{\"order_id\":" + orderId + ",\"uid\":" + uid + "}", params, String.class).toBlocking().first();
        String teamId = new com.google.gson.JsonParser().parse(session).getAsJsonObject()
                .getAsJsonObject("data").get("team_id").getAsString();
        HttpClient2.getInstance().patch("api/auth/session/messages",
                "{\"team_id\":\"" + teamId + "\",\"refund\":false,\"uid\":" + uid + "}", params, String.class)
                .toBlocking().first();
        return orderId;
    }

    /** Sets the order's status on the server as another device of the user would (2 cancel, 0 delete). */
    public static void changeElsewhere(long orderId, int status) {
        Map<String, Object> params = new HashMap<>();
        params.put("status", status);
        params.put("acctk", UserManager.getInstance(RuntimeEnvironment.getApplication()).getToken());
        HttpClient2.getInstance().post("https://orders.example/trade/api/orders/" + orderId + "/wlcc", params,
                String.class).toBlocking().first();
    }
}
