/*
 * Supplies home page data from two sources: a database cache holding the bean as JSON under one
 * fixed key, and the "api/tab/index" endpoint. Saving writes on an RxJava io thread and ignores
 * any failure. Loading, from the cache or the network, goes through the base model's request
 * method with the caller's callback.
 */
package cn.lannenia.calculate.main.homepage.repository;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.base.ui.BaseFragment;
import cn.lannenia.calculate.model.bean.homepage.HomePageBean;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.util.GsonUtil;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.http.network.HttpClient2;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 加载数据
 */
public class HomePageRepository extends BaseModel {

    public HomePageRepository(Context context, BaseFragment fragment) {
        super(context, fragment);
    }


    public void saveCache(HomePageBean homePageBean) {

        Observable.just(homePageBean)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<HomePageBean>() {
                    @Override
                    public void call(HomePageBean homePageBean) {
                        // A null bean is skipped, so saving null leaves the previous cached page
                        // in place.
                        if (homePageBean != null) {
                            DBHelper.insertCacheData("home_page_bean_key", GsonUtil.toJson2(homePageBean));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // 缓存失败不做处理
                    }
                });

    }


    public void loadCache(HttpCallback<HomePageBean> callback) {
        request(Observable.just("home_page_bean_key")
                .map(new Func1<String, HomePageBean>() {
                    @Override
                    public HomePageBean call(String s) {
                        // Uses the same key as saveCache, and the stored JSON is parsed back into
                        // a HomePageBean.
                        return GsonUtil.fromJson2(DBHelper.getCacheDataByKey(s), HomePageBean.class);
                    }
                }), callback);


    }


    public void fetchHomePage(Map<String, Object> params, HttpCallback<HomePageBean> callback) {

        request(HttpClient2.getInstance().get("api/tab/index", params, HomePageBean.class), callback);
    }


}
