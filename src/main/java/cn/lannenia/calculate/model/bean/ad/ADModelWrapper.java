/*
 * Model of one ad placement: dex and a list of layout blocks, each block a key and its list of
 * AdBean. Fields are private and named exactly as the JSON keys, which Gson fills by reflection,
 * so renaming a field silently leaves that value unset.
 */
package cn.lannenia.calculate.model.bean.ad;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The ads of one placement (dex), grouped by layout key. The lists are the ones Gson builds, so
 * they can be changed in place (expired ads are removed through the iterator).
 */
public class ADModelWrapper {

    /**
     * dex : 1
     * layout : [{"key":"icon","ads":[{"id":0,"title":"string","icon":"string","action_url":"string","start_time":0,"stop_time":0,"content_model":{}}]}]
     */

    private int dex;
    private List<AdDexBean> layout;

    public int getDex() {
        return dex;
    }

    public List<AdDexBean> getLayout() {
        return layout;
    }

    /**
     * One layout block of a placement; key is "icon", "banner" or "module".
     */
    public static class AdDexBean {
        private String key;
        private List<AdBean> ads;

        public List<AdBean> getAds() {
            return ads;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * start_time and stop_time are milliseconds; an ad is shown only between them.
     */
    public static class AdBean {
        private int id;
        private String title;
        private String icon;
        private String action_url;
        private long start_time;
        private long stop_time;
        /**
         * Left as a raw Gson JsonObject, so its contents are read by key where the ad is used
         * rather than mapped to fields.
         */
        private JsonObject content_model;

        public String getAction_url() {
            return action_url;
        }

        public JsonObject getContent_model() {
            return content_model;
        }

        public String getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getStop_time() {
            return stop_time;
        }

        public String getTitle() {
            return title;
        }
    }
}
