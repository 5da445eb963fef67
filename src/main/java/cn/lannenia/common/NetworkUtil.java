package cn.lannenia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isWifiConnected(Context context) {
        // "connectivity" is Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // type 1 is ConnectivityManager.TYPE_WIFI
            if (activeNetInfo == null || activeNetInfo.getType() != 1) {
                return false;
            }
            return true;
        }
        // With no connectivity service, or no active network, the result is false.
        return false;
    }
}
