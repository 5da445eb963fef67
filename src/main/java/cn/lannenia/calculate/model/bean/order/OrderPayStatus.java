/*
 * Holds an order's payment state as the raw number the server sends.
 */
package cn.lannenia.calculate.model.bean.order;

/**
 * Payment state of an order: pay_status 1 means paid.
 */
public class OrderPayStatus {

    /**
     * pay_status : 0
     */

    private int pay_status;

    public int getPay_status() {
        return pay_status;
    }
}
