/*
 * Callbacks through which the payment presenter returns a created payment, a payment status or an
 * error.
 */
package cn.lannenia.calculate.main.order.detail;

import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.model.bean.order.OrderPayStatus;

public interface OrderDetailView {
    void onOrderData(OrderData orderData);

    void onPayStatus(OrderPayStatus payStatus);

    void onError(Throwable error);
}
