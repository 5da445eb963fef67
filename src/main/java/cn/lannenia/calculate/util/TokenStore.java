/*
 * Persists one raw JSON reply under a single key in the private "wx_token" preferences file and
 * parses it again on every read, so saveToken must run before getAccessToken or getOpenId can
 * return anything but an empty string.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Keeps the last WeChat access-token reply (the raw JSON) and reads its access_token and openid.
 */
public class TokenStore {

    private static final String PREFS_NAME = "wx_token";
    private static final String KEY_TOKEN_JSON = "token_json";

    private static TokenStore instance;

    private final SharedPreferences prefs;

    private TokenStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Creates the shared instance lazily from the application context, so holding it never keeps
     * an activity alive; later calls ignore the context they pass.
     */
    public static synchronized TokenStore getInstance(Context context) {
        if (instance == null) {
            instance = new TokenStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stores the raw reply of the WeChat token endpoint as it came.
     */
    public void saveToken(String rawJson) {
        prefs.edit().putString(KEY_TOKEN_JSON, rawJson).apply();
    }

    public String getAccessToken() {
        return readField("access_token");
    }

    public String getOpenId() {
        return readField("openid");
    }

    /**
     * A missing key, empty stored text, an absent field and unparsable JSON all come back as an
     * empty string, so callers test for emptiness rather than null.
     */
    private String readField(String name) {
        String json = prefs.getString(KEY_TOKEN_JSON, "");
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(name, "");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
