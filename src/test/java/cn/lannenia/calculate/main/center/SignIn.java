package cn.lannenia.calculate.main.center;

import android.content.Context;

import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.http.network.HttpClient2;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import stubserver.ApiServer;

/**
 * Test support: a phone or WeChat login at the stand-in server (the login screen's part), stored as the
 * signed-in user; and the server's view of that user's profile.
 */
final class SignIn {

    private SignIn() {
    }

    /** Logs the phone in at the server and stores uid and token in a fresh UserManager. */
    static UserManager as(ApiServer server, Context context, String tel) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tel", tel);
        HttpClient2.getInstance().post("api/verify_code/get", params, String.class).toBlocking().single();
        params.put("ticket", server.codeFor(tel));
        return store(context, new JSONObject(HttpClient2.getInstance()
                .post("api/verify_code/login", params, String.class).toBlocking().single()).getJSONObject("data"));
    }

    /** Logs a WeChat person in at the server (no phone bound) and stores uid and token. */
    static UserManager asWechat(ApiServer server, Context context, String openid, String nickname) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("code", server.wxCode(openid, nickname));
        params.put("grant_type", "authorization_code");
        JSONObject grant = new JSONObject(HttpClient2.getInstance()
                .get("https://api.weixin.qq.com/sns/oauth2/access_token", params, String.class).toBlocking().single());
        params.clear();
        params.put("access_token", grant.getString("access_token"));
        params.put("open_id", grant.getString("openid"));
        return store(context, new JSONObject(HttpClient2.getInstance()
                .post("api/wx/login", params, String.class).toBlocking().single()).getJSONObject("data"));
    }

    private static UserManager store(Context context, JSONObject data) throws Exception {
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        UserManager user = UserManager.getInstance(context);
        user.clearUser();
        user.setUid(data.getLong("uid"));
        user.setAcctk(data.getString("acctk"));
        return user;
    }

    /** The profile the server now holds for the signed-in user (GET api/auth/user). */
    static JSONObject profile(Context context) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("acctk", UserManager.getInstance(context).getToken());
        return new JSONObject(HttpClient2.getInstance().get("api/auth/user", params, String.class)
                .toBlocking().single()).getJSONObject("data");
    }

    /** Sets profile fields at the server, as another device of the same user would. */
    static void update(Context context, Map<String, Object> fields) {
        fields.put("acctk", UserManager.getInstance(context).getToken());
        HttpClient2.getInstance().post("api/auth/user", fields, String.class).toBlocking().single();
    }
}
