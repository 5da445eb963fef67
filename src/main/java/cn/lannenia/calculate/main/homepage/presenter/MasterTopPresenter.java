/*
 * Loads one ranking board by type through MasterTopRepository and reports loading, results and
 * errors to a MasterTopView. The callback's start and complete hooks wrap the request with
 * showLoading and hideLoading. On an error, the callback's base handling runs before the view
 * shows the error.
 */
package cn.lannenia.calculate.main.homepage.presenter;

import android.content.Context;

import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.main.homepage.repository.MasterTopRepository;
import cn.lannenia.calculate.main.homepage.view.MasterTopView;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MasterTopPresenter {

    private MasterTopRepository repository;
    private MasterTopView view;

    public MasterTopPresenter(Context context, MasterTopView baseView, BaseFragment fragment) {
        this.repository = new MasterTopRepository(context, fragment);
        this.view = baseView;
    }


    /**
     * 加载榜单
     * type 榜单类型
     */

    public void loadMasterTop(Context context, int type) {

        Map<String, Object> params = new HashMap<>();
        // The board type is put in first, and the common parameters are then added to the same
        // map.
        params.put("type", type);
        CommonParams.addCommonParams(context, params);
        this.repository.fetchMasterBoards(params, new ResponseCallback<List<MasterTop>>() {


            @Override
            public void onSuccess(List<MasterTop> masterTops) {
                view.showMasterTops(masterTops);
            }

            @Override
            public void onError(ApiException e) {
                // Base error handling runs before the view is told.
                super.onError(e);
                view.showError(e);
            }


            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onComplete() {
                view.hideLoading();
            }
        });

    }


}
