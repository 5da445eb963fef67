/*
 * Supplies the master tab's data from three places: the tab endpoint, a local cache entry keyed
 * master_tab_data in DBHelper, and ads held by AdCacheManager. Tab JSON is written to and read
 * from the cache on the io scheduler through GsonUtil. Results from both the network and the cache
 * reach callers through the inherited request method, and ad sections are written into a caller's
 * map keyed by each section's item type.
 */
package cn.lannenia.calculate.main.master.fragment;

import android.content.Context;
import android.text.TextUtils;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.master.MasterBannersBean;
import cn.lannenia.calculate.model.bean.master.MasterTabBean;
import cn.lannenia.calculate.model.bean.master.MasterTypesBean;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.util.GsonUtil;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.http.network.HttpClient2;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.trello.rxlifecycle.LifecycleProvider;

import java.util.HashMap;
import java.util.Map;

public class MasterRepository extends BaseModel {
    MasterRepository(Context context, LifecycleProvider provider) {
        super(context, provider);
    }

    /**
     * 加载大师页数据
     *
     * @param callback 回调接口
     */
    public void fetchTabs(Context context, HttpCallback<MasterTabBean> callback) {
        HashMap<String, Object> params = new HashMap<>();
        // Only the common parameters are sent.
        CommonParams.addCommonParams(context, params);
        request(HttpClient2.getInstance().get("api/tab/master", params, MasterTabBean.class), callback);
    }

    public void cacheTab(MasterTabBean tab) {
        // Runs on the io scheduler and reports no result, so callers are not told when the write
        // finishes; a null tab writes nothing, and failures are only printed.
        Observable.just(tab).subscribeOn(rx.schedulers.Schedulers.io()).subscribe(new Action1<MasterTabBean>() {
            @Override
            public void call(MasterTabBean tab) {
                if (tab != null) {
                    DBHelper.insertCacheData("master_tab_data", GsonUtil.toJson2(tab));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public void loadCachedTab(ResponseCallback<MasterTabBean> callback) {
        Func1<String, MasterTabBean> exec = new Func1<String, MasterTabBean>() {
            @Override
            public MasterTabBean call(String key) {
                // Reads the same key that cacheTab writes.
                String cached = DBHelper.getCacheDataByKey(key);
                return GsonUtil.fromJson2(cached, MasterTabBean.class);
            }
        };
        Observable source = Observable.just("master_tab_data");
        // The read and the parse happen on the io scheduler before request delivers the result to
        // the callback.
        source = source.subscribeOn(rx.schedulers.Schedulers.io());
        source = source.map(exec);
        request(source, callback);
    }

    /**
     * 向数据源插入广告数据模块
     */
    public void addAdItems(Map<Integer, MultiItemEntity> sections) {
        // Two passes over the same wrapper: the first adds an icon section and the second a banner
        // section.
        ADModelWrapper wrapper = AdCacheManager.getInstance().getWrapper(String.valueOf(2));
        if (wrapper != null) {
            for (ADModelWrapper.AdDexBean layout : wrapper.getLayout()) {
                if (null == layout) {
                    // A null layout entry ends the whole method, skipping later entries and the
                    // banner pass.
                    return;
                }
                if (TextUtils.equals(layout.getKey(), "icon")) {
                    MasterTypesBean icon = new MasterTypesBean(layout.getAds());
                    // Keyed by the bean's item type, which fixes where it falls among
                    // MasterFragment's ordered sections; a later icon layout replaces an earlier
                    // one.
                    sections.put(icon.getItemType(), icon);
                }
            }
        }
        wrapper = AdCacheManager.getInstance().getWrapper(String.valueOf(2));
        if (wrapper != null) {
            for (ADModelWrapper.AdDexBean layout : wrapper.getLayout()) {
                if (layout == null) {
                    return;
                }
                if (TextUtils.equals(layout.getKey(), "banner")) {
                    MasterBannersBean banner = new MasterBannersBean(layout.getAds());
                    // The banner follows the same keying rule; both sections go into the caller's
                    // map, which pushAds forwards to the view.
                    sections.put(banner.getItemType(), banner);
                }
            }
        }
    }
}
