/*
 * A read-only pair of desc text and int status with no payload; an absent status stays 0 and so
 * reads as not bound.
 */
package cn.lannenia.calculate.model.bean.center;

/**
 * Reply of binding a phone number: status (1000 = bound) and desc, the reason shown otherwise.
 */
public class BindPhoneBean {

    private String desc;
    private int status;

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }
}
