package cn.fenvilix.sdk;

/*
 * Stand-in for the ad/statistics SDK's event bean (cn.fenvilix.sdk.ADEventBean), whose library is
 * not served by any registry. Holds the data of one page_view/view/click event.
 */
public class ADEventBean {

    /** page_view, view or click */
    public String type;
    /** when the event happened, epoch milliseconds */
    public long time;
    /** content id */
    public int c_id;
    /** the area (module) the event happened in */
    public int md;
    /** index of the element */
    public int index;
    /** position of the element */
    public String pos = "";
    /** other arguments, usually JSON */
    public String args = "";
    /** click mark */
    public String c_m = "";

    public ADEventBean(String type, long time, int cId, int md, int index) {
        this.type = type;
        this.time = time;
        this.c_id = cId;
        this.md = md;
        this.index = index;
    }

    @Override
    public String toString() {
        return "ADEventBean{type=" + type + ", c_id=" + c_id + ", md=" + md + ", index=" + index
                + ", pos=" + pos + ", args=" + args + ", c_m=" + c_m + "}";
    }
}
