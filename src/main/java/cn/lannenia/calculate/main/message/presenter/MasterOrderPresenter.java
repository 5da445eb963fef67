/*
 * Fetches order details for a team and hands the result to a MasterOrderUserCallback.
 * loadMasterOrder builds a map holding team_id plus the shared common parameters and passes it to
 * MasterOrderApi. An anonymous Observer receives the reply, and its onNext forwards to a local
 * onSuccess helper. The view may be null, and the error and success paths both check it before
 * use, so a presenter built without a view simply drops results.
 */
package cn.lannenia.calculate.main.message.presenter;

import android.content.Context;

import rx.Observer;

import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.main.message.upload.MasterOrderApi;
import cn.lannenia.calculate.main.message.view.MasterOrderUserCallback;
import cn.lannenia.calculate.model.bean.message.MasterOrderUserBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单流程信息Presenter
 */

public class MasterOrderPresenter {

    private Context context;
    private MasterOrderApi api;
    private MasterOrderUserCallback view;

    public MasterOrderPresenter(Context context, MasterOrderUserCallback callback) {
        this.context = context;
        this.view = callback;
        api = new MasterOrderApi(context);
    }

    /**
     * Loads order details for one team. A failed request and an empty reply both end in
     * onLoadFailed.
     */
    public void loadMasterOrder(String teamId) {
        Map<String, Object> map = new HashMap<>();
        map.put("team_id", teamId);
        // The common parameters go into the same map as team_id, so they are sent together as one
        // parameter set.
        CommonParams.addCommonParams(context, map);
        api.getMasterOrderDetail(map, new Observer<MasterOrderUserBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.onLoadFailed();
                }
            }

            @Override
            public void onNext(MasterOrderUserBean masterOrderUserBean) {
                onSuccess(masterOrderUserBean);
            }

            // onSuccess is not part of Observer; it is a plain helper reached only through onNext.
            public void onSuccess(MasterOrderUserBean orderUserBean) {
                if (view != null) {
                    if (orderUserBean != null) {
                        view.onMasterOrderUser(orderUserBean);
                    } else {
                        view.onLoadFailed();
                    }
                }
            }
        });
    }
}
