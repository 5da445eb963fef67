/*
 * Reports whether the active network connection is Wi-Fi.
 */
package cn.lannenia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the result is false.
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Having no active network counts as not being on Wi-Fi; only a Wi-Fi network type
            // returns true.
            if (activeNetInfo == null || activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
            return true;
        }
        return false;
    }
}
