/*
 * Turns the activity's pay and status calls into OrderPaymentModel requests and reports each
 * outcome to OrderDetailView. Successful replies go to onOrderData or onPayStatus, and failures go
 * to onError. In both cases the callback's base method runs first.
 */
package cn.lannenia.calculate.main.order.detail;

import android.content.Context;

import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.model.bean.order.OrderPayStatus;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

public class OrderPaymentPresenter {

    private OrderPaymentModel model;
    private OrderDetailView view;

    /**
     * The context given here builds the model; the context passed to pay and queryStatus is used
     * for the request parameters.
     */
    public OrderPaymentPresenter(Context context, OrderDetailView view) {
        this.view = view;
        this.model = new OrderPaymentModel(context);
    }

    public void pay(Context context, long orderId, String payMethod) {
        model.createPayment(context, orderId, payMethod, new ResponseCallback<OrderData>() {
            @Override
            public void onSuccess(OrderData data) {
                super.onSuccess(data);
                view.onOrderData(data);
            }

            @Override
            public void onFail(ApiException exception) {
                super.onFail(exception);
                view.onError(exception);
            }
        });
    }

    public void queryStatus(Context context, long orderId, String payMethod) {
        model.queryPayStatus(context, orderId, payMethod, new ResponseCallback<OrderPayStatus>() {
            @Override
            public void onSuccess(OrderPayStatus status) {
                super.onSuccess(status);
                // The status is passed on as received; the activity checks it for null and for
                // pay_status 1.
                view.onPayStatus(status);
            }

            @Override
            public void onFail(ApiException exception) {
                super.onFail(exception);
                view.onError(exception);
            }
        });
    }
}
