/*
 * One ranked entry of a board. Its services are bare strings here, not the id and name pairs that
 * MasterItem uses.
 */
package cn.lannenia.calculate.model.bean.homepage;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * One master of a board (api/masters/boards), in rank order. photo is the cover image shown for
 * the first master, fields the names of the master's services.
 */
public class MasterTop {

    /**
     * id : 0
     * name : string
     * photo : string
     * avatar : string
     * fields : ["string"]
     * content_model : {}
     */

    private long id;
    private String name;
    private String photo;
    private String avatar;
    private List<String> fields;
    private JsonObject content_model;

    public String getAvatar() {
        return avatar;
    }

    public JsonObject getContent_model() {
        return content_model;
    }

    /**
     * Holds names only, so there is no id to style a tag by; null when the reply omits fields.
     */
    public List<String> getFields() {
        return fields;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
