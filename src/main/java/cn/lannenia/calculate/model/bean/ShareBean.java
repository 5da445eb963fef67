/*
 * Plain holder with getters and setters for the four share fields. Each field stays null until it
 * is parsed or set, so readers must handle a missing title, desc, img or url.
 */
package cn.lannenia.calculate.model.bean;

/**
 * What a web page offers to share, parsed from the page script's JSON
 * {"title","desc","img","url"} or filled in by the web view itself.
 */
public class ShareBean {

    /**
     * Field names match the JSON keys, so they must not be renamed.
     */
    private String title;
    private String desc;
    private String img;
    private String url;

    public String getDesc() {
        return desc;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
