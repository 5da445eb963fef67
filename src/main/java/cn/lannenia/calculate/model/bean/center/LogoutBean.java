/*
 * Has the same two fields as the other status replies: a desc string and an int status that
 * defaults to 0.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * Reply of logging out: status (1000 = done) and desc, the reason shown otherwise.
 */
public class LogoutBean {

    private String desc;
    private int status;

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }
}
