/*
 * A comment record with two nested types: UserBean for the writer's name and avatar, and
 * ServiceInfoBean for the bought service. content_model is left as a raw Gson JsonObject, and
 * labels are plain strings. All values are read-only once filled.
 */
package cn.lannenia.calculate.model.bean.master;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One user comment on a master: who wrote it, which service was bought, when (create_time, as
 * DateFormatter takes it), the text and its labels.
 */
public class MasterCommonBean {

    /**
     * id : 0
     * content_model : {}
     * user : {"avatar":"string","name":"string"}
     * service_info : {"service_id":0,"service_name":"string"}
     * create_time : 0
     * content : string
     * labels : ["string"]
     */

    private int id;
    private JsonObject content_model;
    private UserBean user;
    private ServiceInfoBean service_info;
    /**
     * A long, so values beyond the int limit of 2147483647 fit; an absent value reads as 0.
     */
    private long create_time;
    private String content;
    private List<String> labels;

    public String getContent() {
        return content;
    }

    public JsonObject getContent_model() {
        return content_model;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    /**
     * Null when the reply has no labels key, so callers must check before iterating.
     */
    public List<String> getLabels() {
        return labels;
    }

    public ServiceInfoBean getService_info() {
        return service_info;
    }

    /**
     * Null when the reply has no user object, in which case the writer's name and avatar cannot be
     * reached.
     */
    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String avatar;
        private String name;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }
    }

    public static class ServiceInfoBean {
        private int service_id;
        private String service_name;

        public int getService_id() {
            return service_id;
        }

        public String getService_name() {
            return service_name;
        }
    }
}
