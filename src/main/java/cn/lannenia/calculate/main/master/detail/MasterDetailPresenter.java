/*
 * Connects the master detail screen to MasterDetailApi: each load method starts one request, and
 * its callback forwards the outcome to the MasterDetailView given at construction. A detail error
 * shows the error view, a comment failure becomes an empty comment result, and order or reminder
 * failures go to showError with detailFailed false. Each callback calls super first, then updates
 * the view.
 */
package cn.lannenia.calculate.main.master.detail;

import android.content.Context;

import cn.lannenia.calculate.model.bean.master.MasterCommonResponse;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.bean.master.OrderRemindBean;
import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

/**
 * 大师详情页的MVP的Presenter层
 */

public class MasterDetailPresenter {

    private MasterDetailApi api;
    private MasterDetailView view;

    /**
     * Package-private, so only code in this package creates the presenter; every callback calls
     * view without a null check, so it must not be null.
     */
    MasterDetailPresenter(Context context, MasterDetailView view) {
        this.view = view;
        api = new MasterDetailApi(context);
    }

    public void loadDetail(Context context, long masterId) {
        api.fetchDetail(context, masterId, new ResponseCallback<MasterDetailBean>() {
            @Override
            public void onSuccess(MasterDetailBean response) {
                super.onSuccess(response);
                view.showDetail(response);
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // A detail failure shows the error view (detailFailed true); order and remind
                // failures pass false and only hide the loading indicator.
                view.showError(e, true);
            }
        });
    }

    /**
     * 拉取评论
     */
    public void loadComments(Context context, long masterId, int page) {
        api.fetchComments(context, masterId, page, new ResponseCallback<MasterCommonResponse>() {
            @Override
            public void onSuccess(MasterCommonResponse response) {
                super.onSuccess(response);
                // Only status 1000 counts as success. Any other status, or null data, gives the
                // view null, which ends the paging.
                if (response != null && response.getStatus() == 1000 && response.getData() != null) {
                    view.showComments(response.getData().getContent());
                } else {
                    view.showComments(null);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                // A network failure ends paging the same way as a non-1000 status.
                view.showComments(null);
            }
        });
    }

    /**
     * 拉取订单数据
     */
    public void loadOrder(Context context, long itemId, long userId) {
        api.fetchOrder(context, itemId, userId, new ResponseCallback<OrderData>() {
            @Override
            public void onSuccess(OrderData response) {
                super.onSuccess(response);
                view.showOrder(response.getOrder());
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                view.showError(e, false);
            }
        });
    }

    /**
     * 设置/取消大师订单消息提醒
     */
    public void updateRemind(Context context, long masterId, int status) {
        api.fetchRemindSetting(context, masterId, status, new ResponseCallback<OrderRemindBean>() {
            @Override
            public void onSuccess(OrderRemindBean response) {
                super.onSuccess(response);
                // A null response produces no view call at all.
                if (response != null) {
                    if (response.getStatus() == 1000) {
                        // Status 1000 means the call was accepted; the view then gets the
                        // response's own success flag and the status this call was made with, for
                        // example status 1 comes back as showRemindResult(isSuccess, 1).
                        view.showRemindResult(response.isSuccess(), status);
                    } else {
                        // Other statuses are wrapped in a plain Throwable whose message is the
                        // status and description, so status 1002 with desc busy becomes 1002 busy,
                        // shown without the detail error view.
                        view.showError(new Throwable(response.getStatus() + " " + response.getDesc()), false);
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                view.showError(e, false);
            }
        });
    }
}
