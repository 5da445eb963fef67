/*
 * A two-field reply with no payload; desc is only worth showing when status is not the success
 * code.
 */
package cn.lannenia.calculate.model.bean.login;

/**
 * Reply of asking for a verify code: status (1000 = sent) and desc, the reason shown otherwise.
 */
public class VerifyCodeBean {

    private String desc;
    private int status;

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }
}
