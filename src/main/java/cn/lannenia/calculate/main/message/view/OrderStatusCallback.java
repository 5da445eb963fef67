package cn.lannenia.calculate.main.message.view;

import cn.lannenia.calculate.model.bean.message.OrderStatusBean;

public interface OrderStatusCallback {

    /**
     * Three separate notifications: a status code, a status bean, and a count.
     */
    void onStatusCodeChanged(int type);

    void onOrderStatusChanged(OrderStatusBean bean);

    void onCountChanged(int count);
}
