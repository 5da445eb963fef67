/*
 * Mirrors a response to opening a chat session: a status code and a description sit beside a data
 * object with the session's team id, master account id, order timestamp, service type and two
 * flags. Each class only stores and returns values, with nothing checked or derived, and getData
 * returns null when data was never set.
 */
package cn.lannenia.calculate.model.bean.message;

public class OpenSessionBean {

    /**
     * data : {"first_created":true,"master_accid":"string","order_time_stamp":0,"service_type":"string","team_id":"string"}
     * desc : string
     * status : 0
     */

    private DataBean data;
    private String desc;
    private int status;

    public DataBean getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {
        /**
         * first_created : true
         * master_accid : string
         * order_time_stamp : 0
         * service_type : string
         * team_id : string
         * finished:true
         */

        private boolean first_created;
        private String master_accid;
        /**
         * order_time_stamp is a long with no unit fixed here and is passed through unchanged.
         */
        private long order_time_stamp;
        private String service_type;
        private String team_id;
        /**
         * finished appears in the key list but not in the data sample above; like first_created,
         * it reads false until set.
         */
        private boolean finished;

        public String getMaster_accid() {
            return master_accid;
        }

        public long getOrder_time_stamp() {
            return order_time_stamp;
        }

        public String getService_type() {
            return service_type;
        }

        public String getTeam_id() {
            return team_id;
        }

        /**
         * Boolean fields use is-prefixed getters, while every other field uses a get-prefixed one.
         */
        public boolean isFinished() {
            return finished;
        }

        public boolean isFirst_created() {
            return first_created;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public void setFirst_created(boolean first_created) {
            this.first_created = first_created;
        }

        public void setMaster_accid(String master_accid) {
            this.master_accid = master_accid;
        }

        public void setOrder_time_stamp(long order_time_stamp) {
            this.order_time_stamp = order_time_stamp;
        }

        public void setService_type(String service_type) {
            this.service_type = service_type;
        }

        public void setTeam_id(String team_id) {
            this.team_id = team_id;
        }
    }
}
