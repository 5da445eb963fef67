/*
 * Holds one page of message-center entries along with the paging counters returned with it. The
 * outer class keeps the entry list and four int counters, and each ContentBean is one entry with
 * text, image, link, type, read flag, related id and team data. All members are plain getters and
 * setters, so the list reference is stored as given, not copied, and may be null.
 */
package cn.lannenia.calculate.model.bean.message;

import java.util.List;

public class MessageCenterBean {

    /**
     * content : [{"content":"string","create_time":0,"id":0,"image":"string","module_url":"string","msg_type":0,"read_tag":0,"relate_id":"string","sub_title":"string","title":"string"}]
     * page_index : 0
     * page_size : 0
     * total : 0
     * total_page : 0
     */

    private List<ContentBean> content;
    /**
     * page_index, page_size, total and total_page are stored independently, and nothing here
     * derives or checks one from the others, so total 45 with page_size 20 gives total_page 3 only
     * if the source sent 3.
     */
    private int page_index;
    private int page_size;
    private int total;
    private int total_page;

    public List<ContentBean> getContent() {
        return content;
    }

    public int getPage_index() {
        return page_index;
    }

    public int getPage_size() {
        return page_size;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setContent(List<ContentBean> content) {
        this.content = content;
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    /**
     * In each entry, msg_type and read_tag are int codes whose values this class does not
     * interpret, and create_time is a long.
     */
    public static class ContentBean {
        /**
         * content : string
         * create_time : 0
         * id : 0
         * image : string
         * module_url : string
         * msg_type : 0
         * read_tag : 0
         * relate_id : string
         * sub_title : string
         * title : string
         */

        private String content;
        private long create_time;
        private int id;
        /**
         * image and module_url are plain strings, and no format or link check is made when they
         * are set.
         */
        private String image;
        private String module_url;
        private int msg_type;
        private int read_tag;
        private String relate_id;
        private String sub_title;
        /**
         * team_id and unreadNum are not among the keys listed above, so they start as null and 0
         * unless set, for example through setTeam_id or setUnreadNum.
         */
        private String team_id;
        private String title;
        /**
         * Unlike the other fields, unreadNum is an int counter kept beside the entry's text, not
         * inside content; setUnreadNum replaces it and never adds to it.
         */
        private int unreadNum;

        public String getContent() {
            return content;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getModule_url() {
            return module_url;
        }

        public int getMsg_type() {
            return msg_type;
        }

        public int getRead_tag() {
            return read_tag;
        }

        public String getRelate_id() {
            return relate_id;
        }

        public String getSub_title() {
            return sub_title;
        }

        public String getTeam_id() {
            return team_id;
        }

        public String getTitle() {
            return title;
        }

        public int getUnreadNum() {
            return unreadNum;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setModule_url(String module_url) {
            this.module_url = module_url;
        }

        public void setMsg_type(int msg_type) {
            this.msg_type = msg_type;
        }

        public void setRead_tag(int read_tag) {
            this.read_tag = read_tag;
        }

        public void setRelate_id(String relate_id) {
            this.relate_id = relate_id;
        }

        public void setSub_title(String sub_title) {
            this.sub_title = sub_title;
        }

        public void setTeam_id(String team_id) {
            this.team_id = team_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUnreadNum(int unreadNum) {
            this.unreadNum = unreadNum;
        }
    }
}
