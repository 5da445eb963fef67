package cn.lannenia.calculate.main.message.view;

import cn.lannenia.calculate.model.bean.message.OrderStatusBean;

public interface OrderStatusCallback {

    /**
     * Three separate notifications: the cached order status, the server's status bean, and a
     * failed request (1 loading, 2 updating).
     */
    void onCachedOrderStatus(int status);

    void onOrderStatusChanged(OrderStatusBean bean);

    void onOrderStatusFailed(int request);
}
