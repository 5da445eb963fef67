/*
 * Mutable record holding an action link, a creation time, two ids, a master name and a text, each
 * read and written through a plain getter and setter. Nothing is checked on set, so unset
 * references stay null and unset numbers stay 0.
 */
package cn.lannenia.calculate.model.bean.master;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ScrollBean implements MultiItemEntity {
    private String action_url;
    /**
     * create_time and master_id are long, so values past the int range fit, while id is only an
     * int.
     */
    private long create_time;
    private int id;
    private long master_id;
    private String master_name;
    private String text;

    public String getAction_url() {
        return action_url;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getId() {
        return id;
    }

    /**
     * Type 2, that of the buy-record row (MasterBuyRecord) these entries are shown in; the list
     * holds that row, not the entries.
     */
    @Override
    public int getItemType() {
        return 2;
    }

    public long getMaster_id() {
        return master_id;
    }

    public String getMaster_name() {
        return master_name;
    }

    public String getText() {
        return text;
    }

    public void setAction_url(String action_url) {
        this.action_url = action_url;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMaster_id(long master_id) {
        this.master_id = master_id;
    }

    public void setMaster_name(String master_name) {
        this.master_name = master_name;
    }

    public void setText(String text) {
        this.text = text;
    }
}
