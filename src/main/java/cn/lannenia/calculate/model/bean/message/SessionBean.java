/*
 * Describes one chat session: the master and the user taking part, the order and service it
 * belongs to, its team id, and a page of its messages. MasterInfoBean and UserInfoBean carry the
 * same three fields but are distinct types, so one cannot be passed where the other is expected.
 * Messages sit one level deeper, in MessagesBean, whose ContentBean list holds each message's
 * body, kind and timestamp. All classes are plain getters and setters, so each nested part may be
 * null when never set.
 */
package cn.lannenia.calculate.model.bean.message;

import java.util.List;

public class SessionBean {

    /**
     * master_info : {"avatar":"string","name":"string","uid":0}
     * messages : {"content":[{"body":"string","msg_type":"string","timestamp":0,"type":0}],"page_index":0,"page_size":0,"total":0,"total_page":0}
     * order_id : 0
     * service_type : string
     * service_type_id : 0
     * team_id : string
     * user_info : {"avatar":"string","name":"string","uid":0}
     */

    private MasterInfoBean master_info;
    private MessagesBean messages;
    /**
     * order_id and service_type_id are int here, so an id above 2,147,483,647 will not fit, unlike
     * the long order_id used in the other order beans.
     */
    private int order_id;
    private String service_type;
    private int service_type_id;
    /**
     * team_id is a string, matching the team_id strings in the message-center and open-session
     * beans.
     */
    private String team_id;
    private UserInfoBean user_info;

    public MasterInfoBean getMaster_info() {
        return master_info;
    }

    public MessagesBean getMessages() {
        return messages;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getService_type() {
        return service_type;
    }

    public int getService_type_id() {
        return service_type_id;
    }

    public String getTeam_id() {
        return team_id;
    }

    public UserInfoBean getUser_info() {
        return user_info;
    }

    public void setMaster_info(MasterInfoBean master_info) {
        this.master_info = master_info;
    }

    public void setMessages(MessagesBean messages) {
        this.messages = messages;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public void setService_type(String service_type) {
        this.service_type = service_type;
    }

    public void setService_type_id(int service_type_id) {
        this.service_type_id = service_type_id;
    }

    public void setTeam_id(String team_id) {
        this.team_id = team_id;
    }

    public void setUser_info(UserInfoBean user_info) {
        this.user_info = user_info;
    }

    public static class MasterInfoBean {
        /**
         * avatar : string
         * name : string
         * uid : 0
         */

        private String avatar;
        private String name;
        /**
         * uid is an int in both participant classes, and name and avatar are free strings with no
         * check.
         */
        private int uid;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getUid() {
            return uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }

    /**
     * Carries the same four paging counters as the message-center page, stored independently with
     * no cross-check, around a list that is kept by reference and may be null.
     */
    public static class MessagesBean {
        /**
         * content : [{"body":"string","msg_type":"string","timestamp":0,"type":0}]
         * page_index : 0
         * page_size : 0
         * total : 0
         * total_page : 0
         */

        private List<ContentBean> content;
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
         * This ContentBean is a separate nested class from the one in MessageCenterBean despite
         * the shared name; here msg_type is a string while type is an int, so the two are not
         * interchangeable.
         */
        public static class ContentBean {
            /**
             * body : string
             * msg_type : string
             * timestamp : 0
             * type : 0
             */

            private String body;
            private String msg_type;
            /**
             * timestamp is a long passed through unchanged, and no unit or time zone is fixed in
             * this class.
             */
            private long timestamp;
            /**
             * type is an int code whose values this class never interprets, and it reads 0 if
             * never set.
             */
            private int type;

            public String getBody() {
                return body;
            }

            public String getMsg_type() {
                return msg_type;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public int getType() {
                return type;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public void setMsg_type(String msg_type) {
                this.msg_type = msg_type;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }

    /**
     * Has the same shape as MasterInfoBean but is kept as its own class for the user side of the
     * session.
     */
    public static class UserInfoBean {
        /**
         * avatar : string
         * name : string
         * uid : 0
         */

        private String avatar;
        private String name;
        private int uid;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getUid() {
            return uid;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
