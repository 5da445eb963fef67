/*
 * Holds the server's answer to a cancel or delete request on an order.
 */
package cn.lannenia.calculate.model.bean.order;

/**
 * Reply of changing an order's status (cancel or delete): whether it was done.
 */
public class CancelOrderBean {

    /**
     * success : true
     */

    private boolean success;

    /**
     * This is false when the reply had no success value, because a boolean field starts out false.
     */
    public boolean isSuccess() {
        return success;
    }
}
