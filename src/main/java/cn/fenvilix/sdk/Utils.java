/*
 * Writes info and error lines to Android's log under one shared tag, with the caller's tag at the
 * front of error messages.
 */
package cn.fenvilix.sdk;

import android.util.Log;

/**
 * Log helpers of the SDK code in this package.
 */
public class Utils {

    private static final String TAG = "fenvilix";

    public static void logi(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
