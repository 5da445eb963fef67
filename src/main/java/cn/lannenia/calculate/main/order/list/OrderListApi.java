/*
 * Builds the order list's two HTTP calls and hands each request and its callback to
 * BaseModel.request. fetchOrders uses a relative path with paging parameters. updateOrderStatus
 * posts a new status to an absolute per-order URL. Both methods put their own keys into the map
 * before CommonParams adds the shared ones.
 */
package cn.lannenia.calculate.main.order.list;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.model.bean.order.CancelOrderBean;
import cn.lannenia.calculate.model.bean.order.OrderListBean;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.http.network.HttpClient2;

import com.trello.rxlifecycle.LifecycleProvider;

import java.util.HashMap;

public class OrderListApi extends BaseModel {
    /**
     * Package-private; OrderListPresenter builds it, passing the fragment as the lifecycle
     * provider.
     */
    OrderListApi(Context context, LifecycleProvider lifecycleProvider) {
        super(context, lifecycleProvider);
    }

    /**
     * The page size is fixed at 20, and page is passed through as given; the fragment always asks
     * for page 1. status -1 is sent as is for the "all" tab.
     */
    public void fetchOrders(Context context, long uid, int status, int page, HttpCallback<OrderListBean> callback) {
        String url = "api/auth/orders";
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("status", status);
        params.put("page", page);
        params.put("size", 20);
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().get(url, params, OrderListBean.class), callback);
    }

    public void updateOrderStatus(Context context, long orderId, int status, ResponseCallback<CancelOrderBean> callback) {
        // The order id is formatted into the path, so an id of 12345 yields the segment
        // "/orders/12345/". The presenter sends status 2 to cancel and status 0 to delete.
        String url = String.format("https://orders.example/trade/api/orders/%s/wlcc", orderId);
        HashMap<String, Object> params = new HashMap<>();
        params.put("status", status);
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().post(url, params, CancelOrderBean.class), callback);
    }
}
