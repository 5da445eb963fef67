/*
 * Puts the nick name one level down, so a reader calls getData() and then getNickName(), with
 * status and desc beside data at the top level. status decides whether data is worth reading.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * Reply of binding a WeChat account. On status 1000, data carries the bound account's nick name.
 */
public class BindWxBean {

    /**
     * data : {"nickName":"string"}
     * desc : string
     * status : 0
     */

    private DataBean data;
    private String desc;
    private int status;

    /**
     * Null when the reply has no data object, so check status before reading the nick name.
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
        private String nickName;

        public String getNickName() {
            return nickName;
        }
    }
}
