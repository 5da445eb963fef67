/*
 * Holds one page of orders as a list of OrderStatusBean entries.
 */
package cn.lannenia.calculate.model.bean.order;

import java.util.List;

/**
 * One page of the user's orders (api/auth/orders).
 */
public class OrderListBean {

    /**
     * data : [OrderStatusBean]
     */

    private List<OrderStatusBean> data;

    /**
     * This is null when the reply carried no data, because nothing else assigns the field.
     */
    public List<OrderStatusBean> getData() {
        return data;
    }
}
