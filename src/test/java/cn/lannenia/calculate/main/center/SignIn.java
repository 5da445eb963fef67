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
 * Test support: a phone login at the stand-in server (the login screen's part), stored as the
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
        JSONObject data = new JSONObject(HttpClient2.getInstance()
                .post("api/verify_code/login", params, String.class).toBlocking().single()).getJSONObject("data");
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
