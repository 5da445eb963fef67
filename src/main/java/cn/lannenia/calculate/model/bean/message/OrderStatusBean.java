/*
 * Wraps a single int under data beside a top-level status; readers call getData() and then
 * getOrder_status().
 */
package cn.lannenia.calculate.model.bean.message;

/**
 * Whole reply of a master's order-taking setting (api/auth/setting/order): status (1000 = OK)
 * and data.order_status, 1 when taking orders and 0 when closed.
 */
public class OrderStatusBean {

    /**
     * data : {"order_status":1}
     * status : 0
     */

    private DataBean data;
    private int status;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public static class DataBean {
        /**
         * An absent order_status reads 0, the same as closed, so check status before trusting it.
         */
        private int order_status;

        public int getOrder_status() {
            return order_status;
        }
    }
}
