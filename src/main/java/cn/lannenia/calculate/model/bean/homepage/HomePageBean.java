/*
 * Holds the two lists of the home tab: board tiles as HotMastersBean and recommended masters as
 * MasterItem. Both getters hand out the stored list itself. Clearing a list through a getter
 * therefore empties it inside this bean as well.
 */
package cn.lannenia.calculate.model.bean.homepage;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * Body of the home tab (api/tab/index): the hot board tiles and the recommended masters. Both
 * lists are Gson's own and may be cleared by the page.
 */
public class HomePageBean {

    /**
     * hot_masters : [{"type":0,"name":"string","master_id":0,"master_name":"string","master_avatar":"string","content_model":{}}]
     * rcmd_masters : [MasterItem]
     */

    private List<HotMastersBean> hot_masters;
    private List<MasterItem> rcmd_masters;

    /**
     * Returns the field, not a copy; null when the reply omits hot_masters, so check before
     * iterating.
     */
    public List<HotMastersBean> getHot_masters() {
        return hot_masters;
    }

    public List<MasterItem> getRcmd_masters() {
        return rcmd_masters;
    }

    /**
     * One board tile: the board's type and name with the master who tops it.
     */
    public static class HotMastersBean {
        private int type;
        private String name;
        /**
         * A long, the same width as MasterItem's uid, so an id above the int range is not
         * truncated.
         */
        private long master_id;
        private String master_name;
        private String master_avatar;
        /**
         * Kept as a raw Gson JsonObject rather than a typed bean, so whoever reads it must look up
         * its keys by name.
         */
        private JsonObject content_model;

        public JsonObject getContent_model() {
            return content_model;
        }

        public String getMaster_avatar() {
            return master_avatar;
        }

        public long getMaster_id() {
            return master_id;
        }

        public String getMaster_name() {
            return master_name;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }
}
