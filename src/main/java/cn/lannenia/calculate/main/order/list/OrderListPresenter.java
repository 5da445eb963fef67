/*
 * Sits between OrderListFragment and OrderListApi. It reads the uid from UserManager, sends each
 * request, and forwards the outcome to OrderListView. Each callback captures the isRefresh flag or
 * list position of its own request, so results go back to the same load mode or row. Cancel and
 * delete share updateOrderStatus and differ only in the status sent, 2 or 0. Their errors are
 * turned into a null result, not an error callback.
 */
package cn.lannenia.calculate.main.order.list;

import android.content.Context;

import cn.lannenia.calculate.model.bean.order.CancelOrderBean;
import cn.lannenia.calculate.model.bean.order.OrderListBean;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

public class OrderListPresenter {
    private OrderListApi api;
    private OrderListView view;

    /**
     * The fragment supplies both the Activity used as context and the LifecycleProvider. It is
     * built in onCreate, after the fragment is attached, so getActivity has an activity to return.
     */
    OrderListPresenter(OrderListFragment fragment, OrderListView view) {
        this.view = view;
        api = new OrderListApi(fragment.getActivity(), fragment);
    }

    public void loadOrders(Context context, int status, int page, final boolean isRefresh) {
        long uid = UserManager.getInstance(context).getUid();
        api.fetchOrders(context, uid, status, page, new ResponseCallback<OrderListBean>() {
            @Override
            public void onSuccess(OrderListBean bean) {
                super.onSuccess(bean);
                // A null body leads to no view call at all.
                if (bean != null)
                    view.onOrderListLoaded(bean.getData(), isRefresh);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // Load failures go to onLoadError; cancel and delete failures pass a null result.
                view.onLoadError(e);
            }
        });
    }

    public void cancelOrder(Context context, long orderId, final int position) {
        api.updateOrderStatus(context, orderId, 2, new ResponseCallback<CancelOrderBean>() {
            @Override
            public void onSuccess(CancelOrderBean bean) {
                super.onSuccess(bean);
                view.onCancelOrderResult(bean, position);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // The fragment reads the null as a failure: it leaves the row as is and only
                // closes the loading dialog.
                view.onCancelOrderResult(null, position);
            }
        });
    }

    public void deleteOrder(Context context, long orderId, final int position) {
        // Status 0 marks the order deleted; the fragment removes the row on success.
        api.updateOrderStatus(context, orderId, 0, new ResponseCallback<CancelOrderBean>() {
            @Override
            public void onSuccess(CancelOrderBean bean) {
                super.onSuccess(bean);
                view.onDeleteOrderResult(bean, position);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                view.onDeleteOrderResult(null, position);
            }
        });
    }
}
