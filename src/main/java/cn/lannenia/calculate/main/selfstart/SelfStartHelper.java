/*
 * Helps users of certain manufacturers' devices enable auto-start for the app. getManufacturer
 * normalizes Build.MANUFACTURER, and both getBrandTip and openAutoStartSettings branch on that
 * value for the same four brands. showSelfStartDialogIfNeeded is the entry point. It shows
 * SelfStartDialog at most once per stored preference, only to logged-in users on those brands, and
 * the dialog's OK button then calls openAutoStartSettings.
 */
package cn.lannenia.calculate.main.selfstart;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import cn.lannenia.calculate.util.LoginChecker;
import cn.lannenia.calculate.util.SpHelper;

/**
 * 描述：手机检查辅助类，提示用户前往设置自启动
 */

public class SelfStartHelper {
    /**
     * 获取手机品牌
     */
    public static String getManufacturer() {
        // Returns an upper-cased, trimmed name, or an empty string when the field is null, so the
        // string switches below never receive null.
        return Build.MANUFACTURER != null ? Build.MANUFACTURER.toUpperCase().trim() : "";
    }


    /**
     * 获取对应机型的自启动设置路径提示
     * 部分品牌还没加入如魅族、金立、乐视等。
     *
     * @return 自启动文案提示
     */
    public static String getBrandTip() {
        String value = getManufacturer();
        // Unknown or empty manufacturers fall through to the default path text after the switch.
        switch (value) {
            case "XIAOMI":
                return "【安全中心-授权管理-自启动管理】";
            case "HUAWEI":
                return "【手机管家-自启管理】";
            case "OPPO":
                return "【手机管家-权限隐私-自启动管理】";
            case "VIVO":
                return "【i管家-权限管理-自启动】";
        }
        return "【手机管家-自启管理】";
    }


    /**
     * 开启自启动配置页
     */
    public static void openAutoStartSettings(Context context) {
        Intent intent = new Intent();
        try {
            // NEW_TASK is needed because the context may be a non-activity context, such as the
            // dialog's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName;
            switch (getManufacturer()) {
                case "HUAWEI":
                    //跳转到　自启动管理页面
                    componentName = new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                    intent.setComponent(componentName);
                    break;
                case "VIVO":
                    componentName = new ComponentName("com.vivo.permissionmanager",
                            "com.vivo.permissionmanager.activity.PurviewTabActivity");
                    intent.setComponent(componentName);
                    break;
                case "XIAOMI":
                    componentName = new ComponentName("com.miui.securitycenter",
                            "com.miui.permcenter.autostart.AutoStartManagementActivity");
                    intent.setComponent(componentName);
                    break;
                case "OPPO":
                    componentName = new ComponentName("com.coloros.safecenter",
                            "com.coloros.privacypermissionsentry.PermissionTopActivity");
                    intent.setComponent(componentName);
                    break;
                default:
                    // Other manufacturers get this app's own details page, addressed by a
                    // "package:" URI built from its package name.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    break;
            }
            // If the target component is missing on the device, startActivity throws and the catch
            // opens the general settings screen instead.
            context.startActivity(intent);
        } catch (Exception e) {
            //跳转到设置界面
            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }


    /**
     * 展示自启动引导弹窗
     */
    public static boolean showSelfStartDialogIfNeeded(Activity activity) {
        if (!LoginChecker.isLoggedIn(activity)) {
            //没登录时，不弹
            return false;
        }

        // The brand is already upper-cased here, so the case-sensitive and case-insensitive
        // comparisons below behave the same.
        String brand = Build.MANUFACTURER.toUpperCase().trim();
        //是否是需要引导的机型
        if ("XIAOMI".equalsIgnoreCase(brand)
                || "HUAWEI".equalsIgnoreCase(brand)
                || "OPPO".equals(brand)
                || "VIVO".equals(brand)) {

            SpHelper spHelper = SpHelper.getInstance(activity);
            // The flag defaults to true, so the first eligible call shows the dialog, and writing
            // false afterwards stops it from appearing again.
            boolean isNeed = (boolean) spHelper.get("self_start_dialog_key", true);
            if (isNeed) {
                SelfStartDialog dialog = new SelfStartDialog(activity);
                dialog.show();

                //记录状态
                spHelper.put("self_start_dialog_key", false);
                // Returns true only when the dialog was actually shown; not logged in, another
                // brand, or an already-seen dialog all return false.
                return true;
            }
        }
        return false;
    }
}
