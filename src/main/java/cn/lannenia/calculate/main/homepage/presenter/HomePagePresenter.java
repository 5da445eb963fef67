/*
 * Drives the home page screen by passing cached and fresh page data, loading state and ads from a
 * HomePageRepository and an AdLoader to a HomePageView. The cached page goes to updateHomePage and
 * the network page to showHomePage, so the view can treat them differently. Fetched ads are first
 * stored through AdLoader and then read back from AdCacheManager under the key "1", so the view is
 * shown whatever that cache entry holds. The private show and hide helpers skip the call when the
 * view is null.
 */
package cn.lannenia.calculate.main.homepage.presenter;

import android.content.Context;

import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.main.ad.AdLoader;
import cn.lannenia.calculate.main.homepage.repository.HomePageRepository;
import cn.lannenia.calculate.main.homepage.view.HomePageView;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.homepage.HomePageBean;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.common.net.callback.RequestCallback;
import cn.lannenia.common.net.error.ApiError;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

import java.util.HashMap;
import java.util.List;

public class HomePagePresenter {

    private HomePageRepository repository;
    private HomePageView view;

    /**
     * Each presenter builds and owns its own repository from the context and fragment.
     */
    public HomePagePresenter(Context context, HomePageView baseView, BaseFragment fragment) {
        this.repository = new HomePageRepository(context, fragment);
        this.view = baseView;
    }


    private void showCachedHomePage(HomePageBean homePageBean) {
        if (this.view != null) {
            this.view.updateHomePage(homePageBean);
        }
    }


    private void showHomePage(HomePageBean homePageBean) {
        if (this.view != null) {
            this.view.showHomePage(homePageBean);
        }
    }


    private void hideLoading() {
        if (this.view != null) {
            this.view.hideLoading();
        }
    }

    private void showLoading() {
        if (this.view != null) {
            this.view.showLoading();
        }
    }


    /**
     * Only onSuccess is overridden, so any other outcome of the cache read falls to the callback's
     * default handling.
     */
    public void loadCachedHomePage() {
        this.repository.loadCache(new ResponseCallback<HomePageBean>() {
            @Override
            public void onSuccess(HomePageBean homePageBean) {
                showCachedHomePage(homePageBean);
            }
        });

    }


    public void loadHomePage(Context context) {
        // Loading is shown before the request. It is hidden in onSuccess, even when the bean is
        // null, and in onError.
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        // The common parameters are added into the same map that fetchHomePage receives.
        CommonParams.addCommonParams(context, params);
        this.repository.fetchHomePage(params, new ResponseCallback<HomePageBean>() {
            @Override
            public void onSuccess(HomePageBean homePageBean) {
                // A null bean is not passed on, so the screen keeps whatever it showed before,
                // such as the cached page.
                if (homePageBean != null) {
                    showHomePage(homePageBean);
                }
                hideLoading();
            }

            @Override
            public void onError(ApiException e) {
                view.showError(e);
                hideLoading();
            }

            @Override
            public void onComplete() {
                // 加载结束不做处理
            }
        });
    }

    public void saveHomePage(HomePageBean homePageBean) {
        this.repository.saveCache(homePageBean);
    }

    /**
     * 获取广告
     */

    public void loadAds() {
        // Start, error and finish do nothing, so a failed ad request leaves the view as it was.
        new AdLoader().requestAds(new RequestCallback<List<ADModelWrapper>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ApiError e) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(List<ADModelWrapper> adModelWrappers) {

                // Caching comes before getCachedAd reads the cache back; swapping the two steps
                // would show the previous cache content.
                new AdLoader().cacheAds(adModelWrappers);
                if (view != null) {
                    view.showAdModel(getCachedAd());
                }
            }
        });
    }

    /**
     * 获取缓存的广告
     */
    public ADModelWrapper getCachedAd() {
        // The result is whatever wrapper the cache holds under the string key "1", or whatever the
        // cache returns when that key is absent.
        return AdCacheManager.getInstance().getWrapper(String.valueOf(1));
    }


}
