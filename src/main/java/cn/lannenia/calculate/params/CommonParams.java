/*
 * Adds the shared request fields to a caller's parameter map, in place. The fields are the
 * signed-in user's token, the app's version name and the fixed platform value "android". It
 * returns nothing, so callers must pass the very map they go on to send.
 */
package cn.lannenia.calculate.params;

import android.content.Context;
import android.text.TextUtils;

import cn.lannenia.calculate.util.AppInfo;
import cn.lannenia.calculate.util.UserManager;

import java.util.Map;

/**
 * The parameters every request to the app's server carries: the signed-in user's token (acctk),
 * by which the server knows the user, and the app version and platform. Existing keys of the
 * same name are replaced.
 */
public class CommonParams {

    public static void addCommonParams(Context context, Map<String, Object> params) {
        String token = UserManager.getInstance(context).getToken();
        // When no user is signed in, the token is empty and acctk is left out. Any acctk already
        // in the map is then kept as it was.
        if (!TextUtils.isEmpty(token)) {
            params.put("acctk", token);
        }
        // A new AppInfo is built on every call to read the version name.
        params.put("app_ver", new AppInfo(context).getVersionName());
        params.put("os", "android");
    }
}
