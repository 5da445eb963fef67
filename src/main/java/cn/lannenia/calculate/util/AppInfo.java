/*
 * Reads the app's own package record once when constructed and exposes its version code and name.
 * It also gives the device model and folds the OS release string into a small integer. The version
 * getters depend on that cached record, while the model getter and the OS conversion read Build
 * fields directly.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * Description：与应用程序包信息相关的处理类
 */
public class AppInfo {

    private PackageManager packageManager = null;
    private PackageInfo packageInfo = null;

    public AppInfo(Context context) {
        this.packageManager = context.getPackageManager();
        try {
            // Flag 0 asks only for the basic package record; if the lookup fails the field stays
            // null and both version getters fall back to defaults.
            this.packageInfo = this.packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public int getVersionCode() {
        if (this.packageInfo != null)
            return this.packageInfo.versionCode;
        // With no package record the version code reads as Integer.MAX_VALUE, which is greater
        // than or equal to any code it is compared with.
        return Integer.MAX_VALUE;
    }

    public String getVersionName() {
        return this.packageInfo != null ? this.packageInfo.versionName : "";
    }

    /**
     * 将 Build.VERSION.RELEASE 转换为版本编码 (主版本号 + 次版本号首位)
     * eg: 4.2.2 -> 42
     */
    public int getOsVersionCode() {
        // "8.1.0" splits into "8", "1", "0" and yields "81"; "10" yields "10". Only the first
        // digit of the minor part is kept, so "4.10" gives "41".
        String[] osVersionSplit = Build.VERSION.RELEASE.split("\\.");
        StringBuilder builder = new StringBuilder();
        if (osVersionSplit.length >= 1) {
            builder.append(osVersionSplit[0]);
        }
        if (osVersionSplit.length >= 2) {
            if (!TextUtils.isEmpty(osVersionSplit[1])) {
                builder.append(osVersionSplit[1].substring(0, 1));
            }
        }
        String apiVersion = builder.toString();
        int apiVersionCode = 0;
        // Known letter codenames map to fixed codes; anything else is parsed as an integer below.
        switch (apiVersion) {
            case "P":
                apiVersionCode = 90;
                break;
            case "O":
                apiVersionCode = 80;
                break;
            case "N":
                apiVersionCode = 70;
                break;
            case "M":
                apiVersionCode = 60;
                break;
            case "L":
                apiVersionCode = 50;
                break;
            default:
                apiVersionCode = -1;
        }
        if (apiVersionCode == -1) {
            try {
                apiVersionCode = Integer.parseInt(apiVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A release that is neither a listed letter nor numeric ends here with 44.
                apiVersionCode = 44;
            }
        }
        return apiVersionCode;
    }
}
