/*
 * Fetches ad layouts for dex 1 and 2 from the server and stores each returned wrapper through
 * AdCacheManager under its dex, turned back into JSON. fetchAds links requestAds to cacheAds and
 * ignores errors, so a failed request leaves the cache untouched.
 */
package cn.lannenia.calculate.main.ad;

import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.util.GsonUtil;
import cn.lannenia.common.net.callback.RequestCallback;
import cn.lannenia.common.net.client.ApiClient;
import cn.lannenia.common.net.error.ApiError;

import java.util.HashMap;
import java.util.List;

public class AdLoader {

    public AdLoader() {
    }

    public void fetchAds() {
        requestAds(new RequestCallback<List<ADModelWrapper>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(ApiError e) {

            }

            @Override
            public void onSuccess(List<ADModelWrapper> wrappers) {
                cacheAds(wrappers);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void requestAds(RequestCallback<List<ADModelWrapper>> listener) {
        HashMap<String, Object> params = new HashMap<>();
        // Both dex values go in one comma-separated parameter, and the shared common parameters
        // are added before the post.
        params.put("dex", "1,2");
        CommonParams.addCommonParams(
                MainApplication.getInstance(), params);
        ApiClient.getInstance().post(
                "api/adspool", params, listener);
    }

    public void cacheAds(List<ADModelWrapper> wrappers) {
        // A null or empty list writes nothing, and null entries inside it are skipped.
        if (wrappers == null) return;
        if (wrappers.size() == 0) return;
        for (ADModelWrapper wrapper : wrappers) {
            if (wrapper == null) continue;
            AdCacheManager.getInstance().saveDex(wrapper.getDex(), GsonUtil.toJson2(wrapper));
        }

    }

}
