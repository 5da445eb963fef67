/*
 * Carries everything one master card shows. The offered services are a nested ServiceTypeBean
 * list, and content_model is left as a raw Gson JsonObject for its consumer to read. Only getters
 * exist, so nothing changes a field after the bean is filled.
 */
package cn.lannenia.calculate.model.bean.homepage;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One master in a list (recommended masters, api/masters). price goes through
 * CommonUtil.formatPrice, comment and order are counts, and score is the rating out of 5.
 */
public class MasterItem {

    /**
     * uid : 0
     * real_name : string
     * avatar : string
     * intro : string
     * price : 0
     * comment : 0
     * order : 0
     * score : 0.0
     * fields : [{"id":0,"name":"string"}]
     * content_model : {}
     */

    private long uid;
    private String real_name;
    private String avatar;
    private String intro;
    /**
     * A plain int that is not scaled or formatted here; any conversion happens where it is read.
     */
    private int price;
    private int comment;
    private int order;
    /**
     * A float, so a rating such as 4.5 keeps its half; an absent score reads as 0.0.
     */
    private float score;
    private List<ServiceTypeBean> fields;
    private JsonObject content_model;

    public String getAvatar() {
        return avatar;
    }

    public int getComment() {
        return comment;
    }

    public JsonObject getContent_model() {
        return content_model;
    }

    /**
     * Returns the stored list itself; null when the reply omits fields, so callers iterating it
     * must check first.
     */
    public List<ServiceTypeBean> getFields() {
        return fields;
    }

    public String getIntro() {
        return intro;
    }

    public int getOrder() {
        return order;
    }

    public int getPrice() {
        return price;
    }

    public String getReal_name() {
        return real_name;
    }

    public float getScore() {
        return score;
    }

    public long getUid() {
        return uid;
    }

    /**
     * A service the master offers, shown as a tag styled by its id.
     */
    public static class ServiceTypeBean {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
