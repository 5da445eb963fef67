/*
 * Reads a column id and an ad id from a Bundle and reports page views, item clicks and item
 * exposures for a master list. A column id of -2 picks one fixed id, type 1, the "-1.1.%s"
 * position pattern and no extra JSON. Any other value uses the ad id with type 4, the "-3.1.%s"
 * pattern and JSON carrying both ids.
 */
package cn.lannenia.calculate.main.master.column;

import android.content.Context;
import android.os.Bundle;

import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterAdStats {
    public int statId = 0;
    public int statType = 0;
    public String statPattern = "";
    private int serviceId = -1;
    private int iconId = 0;

    public MasterAdStats(Bundle bundle) {
        // A null bundle leaves the defaults: serviceId stays -1, so the other methods take their
        // non -2 path with a stat id of 0.
        if (bundle == null)
            return;
        serviceId = bundle.getInt("master_column");
        iconId = bundle.getInt("ad_id");
        if (serviceId == -2) {
            statId = -1011;
            statType = 1;
            statPattern = "-1.1.%s";
        } else {
            statId = iconId;
            statType = 4;
            statPattern = "-3.1.%s";
        }
    }

    /**
     * With iconId 12 and serviceId 5, this builds an object holding icon_id 12 and service_id 5.
     * It returns an empty string for column -2, or if building the JSON fails.
     */
    private String buildExtraJson() {
        if (serviceId == -2) {
            return "";
        }
        try {
            JSONObject object = new JSONObject();
            object.put("icon_id", iconId);
            object.put("service_id", serviceId);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void sendStatistic(Context context) {
        if (serviceId == -2) {
            Statistics.reportPageView(context, statId, 1);
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("service_id", serviceId);
            Statistics.reportPageViewWithArgs(context, statId, statType, "", object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void reportClick(Context context, long masterId, int listPosition) {
        // The list position fills the pattern, so position 3 under type 4 gives "-3.1.3". The
        // master id is narrowed to int.
        Statistics.reportClickWithArgs(context, (int) masterId, statType, String.format(statPattern, listPosition), buildExtraJson());
    }

    public void reportExposure(Context context, ETADLayout adLayout, MasterItem item, int listPosition) {
        String contentModel = "";
        if (item.getContent_model() != null)
            contentModel = item.getContent_model().toString();
        // The item's uid, narrowed to int, is the tracked id. The content model's text is used, or
        // "" when it is null.
        adLayout.setTrackInfo((int) item.getUid(), statType, 0);
        adLayout.setPosInfo(contentModel, String.format(statPattern, listPosition), buildExtraJson());
    }
}
