/*
 * A flat reply with no data object: status and desc report on the call itself, and success reports
 * separately whether the switch was applied.
 */
package cn.lannenia.calculate.model.bean.master;

/**
 * Whole reply of switching the order reminder for a master (api/auth/setting/remind): status
 * (1000 = handled), desc for a failure, and whether the switch took effect.
 */
public class OrderRemindBean {

    /**
     * desc : string
     * status : 0
     * success : true
     */

    private String desc;
    private int status;
    private boolean success;

    public String getDesc() {
        return desc;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Defaults to false, so a reply that omits success reads as not applied even when status is
     * 1000.
     */
    public boolean isSuccess() {
        return success;
    }
}
