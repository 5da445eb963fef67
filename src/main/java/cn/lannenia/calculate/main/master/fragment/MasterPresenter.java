/*
 * Relays master tab data between MasterRepository and the MasterView. pushAds feeds ad sections
 * from the repository straight to the view, loadTabs fetches the tab and asks the view to show and
 * cache it, and restoreCachedTab shows a stored tab without caching it again. The view calls
 * cacheTab once it has shown a fresh tab.
 */
package cn.lannenia.calculate.main.master.fragment;

import android.content.Context;

import cn.lannenia.base.presenter.BasePresenter;
import cn.lannenia.calculate.model.bean.master.MasterTabBean;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;

public class MasterPresenter extends BasePresenter {

    private MasterView view;
    private MasterRepository repository;

    MasterPresenter(MasterFragment fragment, MasterView view) {
        super(fragment.getActivity());
        this.view = view;
        // The fragment's activity is the context and the fragment itself is the lifecycle
        // provider, so getActivity must be non-null at construction.
        repository = new MasterRepository(fragment.getActivity(), fragment);
    }

    public void pushAds() {
        HashMap<Integer, MultiItemEntity> ads = new HashMap<>();
        repository.addAdItems(ads);
        view.addItems(ads);
    }

    /**
     * 拉取大师页数据，成功后写入缓存
     */
    public void loadTabs(Context context) {
        repository.fetchTabs(context, new ResponseCallback<MasterTabBean>() {
            @Override
            public void onSuccess(MasterTabBean response) {
                super.onSuccess(response);
                if (response != null) {
                    view.showTabAndCache(response, true);
                } else {
                    // A null body is treated as a failure and reaches the view as showError(null).
                    view.showError(null);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                view.showError(e);
            }
        });
    }

    public void cacheTab(MasterTabBean tab) {
        repository.cacheTab(tab);
    }

    public void restoreCachedTab() {
        repository.loadCachedTab(new ResponseCallback<MasterTabBean>() {
            @Override
            public void onSuccess(MasterTabBean response) {
                super.onSuccess(response);
                view.showTab(response);
            }

            @Override
            public void onError(ApiException e) {
                // A failed cache read is ignored; the network load still fills the page.
                super.onError(e);
            }
        });
    }
}
