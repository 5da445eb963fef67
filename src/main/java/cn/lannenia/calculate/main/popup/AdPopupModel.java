package cn.lannenia.calculate.main.popup;

import android.content.Context;

import b.c.b_2;
import b.c.e;
import b.e_2;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.network.CommonParams;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.net.callback.HttpCallback;
import cn.lannenia.common.net.callback.ResponseCallback;
import cn.lannenia.common.net.client.HttpClient2;

import java.util.HashMap;

public class AdPopupModel extends BaseModel {

    public AdPopupModel(Context context) {
        super(context);
    }

    /**
     * 首页弹窗
     */
    public void fetchPopupInfo(Context mContext, HttpCallback<String> mResultCallback) {
        HashMap<String, Object> params = new HashMap<>();
        // The phone may be empty here. The presenter only calls this after checking that a phone
        // is bound.
        params.put("tel", UserManager.getInstance(mContext).getPhone());
        CommonParams.addCommonParams(mContext, params);
        // The response comes back as a raw String, and callers parse the JSON themselves.
        execute(HttpClient2.getInstance().request("api/auth/home/popup", params, String.class), mResultCallback);
    }

    public void loadAd(final ResponseCallback<ADModelWrapper.AdBean> callback) {
        // 在后台线程读取缓存广告，回到主线程回调
        e_2.a("").a(b.h.a_2.a()).d(new e() {
            @Override
            public Object call(Object s) {
                AdCacheManager adCacheManager = AdCacheManager.getInstance();
                return adCacheManager.getFirstAd();
            }
        }).a(b.a.b.a_2.a()).a(new b_2() {
            @Override
            public void call(Object o) {
                ADModelWrapper.AdBean ad = (ADModelWrapper.AdBean) o;
                // A null cached ad means nothing is shown and the callback is never called, so
                // callers get no failure signal, only silence.
                if (ad != null && callback != null) {
                    callback.onSuccess(ad);
                }
            }
        });
    }
}
