package cn.lannenia.calculate.main.mine.model;

import android.content.Context;

import cn.lannenia.base.model.BaseModel;
import cn.lannenia.calculate.model.bean.mine.MyTabBean;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.http.network.HttpClient2;

import com.trello.rxlifecycle.LifecycleProvider;

import java.util.Map;

/**
 * 描述： 我的 model 层
 */
public class MyTabModel extends BaseModel {

    /**
     * The provider passed here is the one later requests are subscribed with.
     */
    public MyTabModel(Context context, LifecycleProvider provider) {
        super(context, provider);
    }

    /**
     * The request goes through request(), bound to the lifecycle of the provider given to the
     * constructor.
     */
    public void fetchMyTab(Map<String, Object> params, HttpCallback<MyTabBean> callback) {
        request(HttpClient2.getInstance().get("api/auth/my", params, MyTabBean.class), callback);
    }
}
