/*
 * Supplies the data behind the home-screen popups for AdPopupPresenter. fetchPopupInfo sends a GET
 * to the popup endpoint with the stored phone under "tel" plus the common parameters, and returns
 * the raw response string through the callback. loadAd reads the first cached ad on an IO thread
 * and delivers it on the main thread, calling back only when an ad exists.
 */
package cn.lannenia.calculate.main.popup;

import android.content.Context;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.HashMap;

public class AdPopupModel extends BaseModel {

    public AdPopupModel(Context context) {
        super(context);
    }

    /**
     * 首页弹窗
     */
    public void fetchPopupInfo(Context context, HttpCallback<String> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tel", UserManager.getInstance(context).getPhone());
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().get("api/auth/home/popup", params, String.class), callback);
    }

    public void loadAd(final ResponseCallback<ADModelWrapper.AdBean> callback) {
        // 在后台线程读取缓存广告，回到主线程回调
        Observable.just("").observeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, ADModelWrapper.AdBean>() {
            @Override
            public ADModelWrapper.AdBean call(String s) {
                AdCacheManager adCacheManager = AdCacheManager.getInstance();
                return adCacheManager.getFirstAd();
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<ADModelWrapper.AdBean>() {
            @Override
            public void call(ADModelWrapper.AdBean ad) {
                // When the cache has no ad, or the callback is null, nothing is called at all, so
                // callers get no signal for the empty case.
                if (ad != null && callback != null) {
                    callback.onSuccess(ad);
                }
            }
        });
    }
}
