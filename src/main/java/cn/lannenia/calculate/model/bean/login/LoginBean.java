/*
 * A session reply with its payload two levels deep: data holds the ids and token, and im_account
 * inside data holds the chat account. Readers check status, then getData(), then getIm_account().
 */
package cn.lannenia.calculate.model.bean.login;

/**
 * Reply of a login (verify code or WeChat). On status 1000, data holds the session: the user id,
 * its access token, the user type (1 = master) and the NetEase IM account.
 */
public class LoginBean {

    /**
     * data : {"uid":0,"acctk":"string","open_id":"string","alias":"string","type":0,"im_account":{"accid":"string","token":"string"}}
     * desc : string
     * status : 0
     */

    private DataBean data;
    private String desc;
    private int status;

    /**
     * Null when the reply carries no data object, so check status and this value before reading
     * the session.
     */
    public DataBean getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    public static class DataBean {
        private long uid;
        private String acctk;
        private String open_id;
        private String alias;
        private int type;
        private ImAccountBean im_account;

        public String getAcctk() {
            return acctk;
        }

        public String getAlias() {
            return alias;
        }

        public ImAccountBean getIm_account() {
            return im_account;
        }

        public String getOpen_id() {
            return open_id;
        }

        public int getType() {
            return type;
        }

        public long getUid() {
            return uid;
        }
    }

    /**
     * Declared at the top level of LoginBean rather than inside DataBean, though in this class
     * only DataBean refers to it.
     */
    public static class ImAccountBean {
        private String accid;
        private String token;

        public String getAccid() {
            return accid;
        }

        public String getToken() {
            return token;
        }
    }
}
