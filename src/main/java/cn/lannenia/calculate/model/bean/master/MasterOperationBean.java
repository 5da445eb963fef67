/*
 * A topic read from JSON that also serves as an adapter row of type 4, holding a list of
 * MastersBean entries. After parsing, only position changes, through setPosition.
 */
package cn.lannenia.calculate.model.bean.master;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A topic row of the master tab: an optional title over a horizontal strip of masters. Rows of
 * type 4. position is the row's index among the topics, set by the page, not read from JSON.
 */
public class MasterOperationBean implements MultiItemEntity {

    /**
     * topicname : string
     * topic_id : 0
     * masters : [{"id":0,"service_type":0,"realname":"string","avatar":"string","content_model":{}}]
     */

    private String topicname;
    private int topic_id;
    /**
     * Null when the reply omits masters, in which case the strip has nothing to iterate.
     */
    private List<MastersBean> masters;
    /**
     * Absent from the JSON, so it reads 0 until setPosition runs; two topics that are never set
     * would both report 0.
     */
    private int position;

    @Override
    public int getItemType() {
        return 4;
    }

    public List<MastersBean> getMasters() {
        return masters;
    }

    public int getPosition() {
        return position;
    }

    public int getTopic_id() {
        return topic_id;
    }

    /**
     * May be null or empty, which the row's optional title has to allow for.
     */
    public String getTopicname() {
        return topicname;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * One master of the strip; service_type is the service the detail page preselects.
     */
    public static class MastersBean {
        private long id;
        /**
         * The int service type that travels with the master id; it reads 0 when absent.
         */
        private int service_type;
        private String realname;
        private String avatar;
        private JsonObject content_model;

        public String getAvatar() {
            return avatar;
        }

        public JsonObject getContent_model() {
            return content_model;
        }

        public long getId() {
            return id;
        }

        public String getRealname() {
            return realname;
        }

        public int getService_type() {
            return service_type;
        }
    }
}
