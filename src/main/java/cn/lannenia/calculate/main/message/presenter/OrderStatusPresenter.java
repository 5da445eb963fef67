/*
 * Reads and updates the master's order-taking status through OrderStatusApi and mirrors the last
 * known status in SpHelper under order_status_key. loadOrderStatus first gives the view the cached
 * value, which defaults to 1, then requests the server value. On a STATUS_OK reply it reports that
 * value and overwrites the cache. updateOrderStatus sends the new status and writes it to the
 * cache only after a STATUS_OK reply. Failures reach onOrderStatusFailed with code 1 on the load
 * path and code 2 on the update path.
 */
package cn.lannenia.calculate.main.message.presenter;

import android.content.Context;

import rx.Observer;

import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.main.message.upload.OrderStatusApi;
import cn.lannenia.calculate.main.message.view.OrderStatusCallback;
import cn.lannenia.calculate.model.bean.base.RespStatusResultBean;
import cn.lannenia.calculate.model.bean.message.OrderStatusBean;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;
import java.util.Map;

/**
 * 大神接单状态Presenter
 */

public class OrderStatusPresenter {

    private Context context;

    private UserManager userManager;

    //接单api
    private OrderStatusApi api;

    private OrderStatusCallback view;


    public OrderStatusPresenter(Context context, OrderStatusCallback callback) {
        this.context = context;
        this.view = callback;
        this.userManager = UserManager.getInstance(context);
        this.api = new OrderStatusApi(context);
    }



    /**
     * 大神 获取接单状态
     */
    public void loadOrderStatus() {
        Map<String, Object> map = new HashMap<>();
        map.put("masterId", userManager.getUid());
        CommonParams.addCommonParams(context, map);
        if (view != null) {
            try {
                // The cached value is cast to Integer; the catch stops a wrongly typed stored
                // value from preventing the network request below.
                view.onCachedOrderStatus((Integer) SpHelper.getInstance(context).get("order_status_key", 1));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        api.getOrderStatus(map, new Observer<OrderStatusBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.onOrderStatusFailed(1);
                }
            }

            @Override
            public void onNext(OrderStatusBean orderStatusBean) {
                onSuccess(orderStatusBean);
            }

            public void onSuccess(OrderStatusBean orderStatusBean) {
                if (view != null) {
                    if (orderStatusBean != null && orderStatusBean.getStatus() == HttpClient2.STATUS_OK) {
                        view.onOrderStatusChanged(orderStatusBean);
                        // The cache is written after the view is told, and only on STATUS_OK, so a
                        // failed load keeps the previous cached status.
                        SpHelper.getInstance(context).put("order_status_key",orderStatusBean.getData().getOrder_status());
                    } else {
                        view.onOrderStatusFailed(1);
                    }
                }
            }
        });
    }

    /**
     * 大神 更新接单状态
     *
     * @param status 接单状态
     */
    public void updateOrderStatus(final int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("masterId", userManager.getUid());
        map.put("status", status);
        CommonParams.addCommonParams(context, map);
        api.setOrderStatus(map, new Observer<RespStatusResultBean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.onOrderStatusFailed(2);
                }
            }

            @Override
            public void onNext(RespStatusResultBean respStatusResultBean) {
                onSuccess(respStatusResultBean);
            }

            // Unlike the load path, success here does not notify the view; it only caches the
            // status that was sent. Both branches sit inside the view null check, so with no view
            // even a successful update leaves the cache unchanged.
            public void onSuccess(RespStatusResultBean respStatusResultBean) {
                if (view != null) {
                    if (respStatusResultBean != null && respStatusResultBean.getStatus() == HttpClient2.STATUS_OK) {
                        // status is final so this callback can capture the requested value; for
                        // example, updateOrderStatus(0) caches 0 once the reply is STATUS_OK.
                        SpHelper.getInstance(context).put("order_status_key",status);
                    } else {
                        view.onOrderStatusFailed(2);
                    }
                }
            }
        });
    }
}
