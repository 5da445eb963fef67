/*
 * Sends the two payment requests for an order: a POST that creates a payment and a GET that reads
 * its payment status. Each request puts pay_method and the common parameters into a fresh map,
 * then passes the request and the callback to BaseModel.request.
 */
package cn.lannenia.calculate.main.order.detail;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.model.bean.order.OrderPayStatus;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;
import java.util.Locale;

public class OrderPaymentModel extends BaseModel {

    public OrderPaymentModel(Context context) {
        super(context);
    }

    public void createPayment(Context context, long orderId, String payMethod, ResponseCallback<OrderData> callback) {
        // The order id fills the %s in the path, e.g. 42 gives payments/42/pay/wlcc; the locale
        // does not change how %s prints a long.
        String url = String.format(Locale.getDefault(), "https://trade.example/trade/api/payments/%s/pay/wlcc", orderId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pay_method", payMethod);
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().post(url, params, OrderData.class), callback);
    }

    public void queryPayStatus(Context context, long orderId, String payMethod, ResponseCallback<OrderPayStatus> callback) {
        String url = String.format(Locale.getDefault(), "https://trade.example/trade/api/payments/%s/wlcc", orderId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("pay_method", payMethod);
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().get(url, params, OrderPayStatus.class), callback);
    }
}
