/*
 * Static shortcuts for common tracking events that forward to StatisticsConfig with fixed event
 * names. These helpers always send index 0, and the overloads without pos and args send empty
 * strings.
 */
package cn.lannenia.common.statistics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点
 */
public class Statistics {

    public static void reportPageView(Context context,int cId,int md){
    	// Page views use the same event path as view and click, differing only in the event name.
    	StatisticsConfig.sendEvent(context, "page_view", cId, md, 0, "", "");
    }
    
    public static void reportPageViewWithArgs(Context context,int cId,int md,String pos,String args) {
    	StatisticsConfig.sendEvent(context, "page_view", cId, md, 0, pos, args);
    }

    public static void reportAppStart(Context context, String type) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("start_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null type leaves the object without start_type, because JSONObject.put with a null
        // value removes the key; the trailing 0 is passed through as the type argument to onEvent.
        StatisticsConfig.sendJsonEvent(context, "app-start", jsonObject, 0);
    }
    
    public static void reportView(Context context,int cId,int md){
    	reportViewWithArgs(context, cId, md, "", "");
    }
    
    public static void reportViewWithArgs(Context context,int cId,int md,String pos,String args){
    	StatisticsConfig.sendEvent(context, "view", cId, md, 0, pos, args);
    }
    
    public static void reportClick(Context context,int cId,int md){
    	reportClickWithArgs(context, cId, md, "", "");
    }
    
    public static void reportClickWithArgs(Context context,int cId,int md, String pos, String args){
    	StatisticsConfig.sendEvent(context, "click", cId, md, 0, pos, args);
    }
    
}
