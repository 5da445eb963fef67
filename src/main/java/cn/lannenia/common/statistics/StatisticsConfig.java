/*
 * Builds event records and passes them to the PeacockManager instance for a fixed external-storage
 * directory, then logs each one. The two bean-based methods stamp the current time and differ only
 * in setting c_m, which carries ETADLayout's click mark. The JSON method forwards a name, an
 * object and a type. Every method catches and prints any exception, so callers never see a
 * failure.
 */
package cn.lannenia.common.statistics;

import android.content.Context;
import android.os.Environment;

import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.common.Logger;

import org.json.JSONObject;

/**
 * 埋点
 */
public class StatisticsConfig {
    /**
     * Resolved once when the class initializes; the leading dot makes the folder hidden on
     * Unix-like file listings.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/.wlcc/";
    public static final String exitPageDir = baseDir + "exitpage/";

    /**
     * 页面统计与展示
     *
     * @param eventName eventname = page_view, view, click
     * @param contentId 内容Id
     * @param mode 点击事件的区域
     * @param index 点击元素的索引
     * @param pos 点击元素的位置
     * @param args 其他参数
     */
    public static void sendEvent(Context context, String eventName, int contentId, int mode, int index, String pos, String args) {
        try {
            // The timestamp is taken when the event is sent, so an exposure carries the time of
            // the report, not the time the view first appeared.
            ADEventBean adEventBean = new ADEventBean(eventName, System.currentTimeMillis(), contentId, mode, index);
            adEventBean.pos = pos;
            adEventBean.args = args;
            // getInstance is called on every send with the same directory.
            PeacockManager.getInstance(context, exitPageDir).addAdEventUGC(context, adEventBean);
            Logger.log("peacock---->event_type:" + eventName + "---c_id:" + contentId + "---md:" + mode + "---pos:" + pos + "---args:" + args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void sendEventWithMark(Context context, String eventName, int contentId, int mode, int index, String pos, String args, String c_m) {
        try {
            ADEventBean adEventBean = new ADEventBean(eventName, System.currentTimeMillis(), contentId, mode, index);
            adEventBean.c_m=c_m;
            adEventBean.pos = pos;
            adEventBean.args = args;
            PeacockManager.getInstance(context, exitPageDir).addAdEventUGC(context, adEventBean);
            Logger.log("peacock---->event_type:" + eventName + "---c_id:" + contentId + "---md:" + mode + "---pos:" + pos + "---args:" + args + "---c_m:" + c_m);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报带JSON参数的事件
     */
    public static void sendJsonEvent(Context context, String eventName, JSONObject object, int type) {
        try {
            PeacockManager.getInstance(context, exitPageDir).onEvent(context, eventName, object, type);
            // If object is null, toString throws here after onEvent has been called; the catch
            // below only prints the error.
            Logger.log("peacock---->event_type: " + eventName + ",JSONObject args : " + object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
