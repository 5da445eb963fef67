/*
 * Loads the user's "my" tab data for a uid and copies it into UserManager before handing it to the
 * view. MyTabModel runs the request, with the fragment as lifecycle provider. Failures go to
 * MyView.onError. A successful result is kept in the callback and applied only in onComplete.
 */
package cn.lannenia.calculate.main.mine.presenter;

import android.content.Context;
import android.text.TextUtils;

import cn.lannenia.calculate.main.mine.MyFragment;
import cn.lannenia.calculate.main.mine.model.MyTabModel;
import cn.lannenia.calculate.main.mine.view.MyView;
import cn.lannenia.calculate.model.bean.mine.MyTabBean;
import cn.lannenia.calculate.params.CommonParams;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.network.exception.ApiException;

import java.util.HashMap;

/**
 * 描述： 我的 presenter 层
 */
public class MyPresenter {

    private MyView view;
    private Context context;
    private MyTabModel model;

    /**
     * The fragment also serves as the model's LifecycleProvider, and its activity supplies the
     * context for the common parameters and for UserManager.
     */
    public MyPresenter(MyFragment fragment, MyView view) {
        this.context = fragment.getActivity();
        this.view = view;
        this.model = new MyTabModel(context, fragment);
    }

    public void loadMyInfo(long uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        CommonParams.addCommonParams(context, params);
        model.fetchMyTab(params, new HttpCallback<MyTabBean>() {
            // Each loadMyInfo call creates its own callback, so this field holds only that
            // request's result; it stays null unless onSuccess ran.
            MyTabBean tabBean;

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(MyTabBean data) {
                tabBean = data;
            }

            @Override
            public void onFail(ApiException exception) {
                view.onError(exception);
            }

            @Override
            public void onComplete() {
                // UserManager and the view are updated only when onSuccess delivered non-null
                // data; otherwise nothing is stored or shown.
                if (tabBean != null) {
                    UserManager userManager = UserManager.getInstance(context);
                    userManager.setNickName(tabBean.getNick_name());
                    // A tel of 0 is stored as an empty string and any other value as its decimal
                    // text, e.g. 12345 becomes "12345".
                    userManager.setPhone(tabBean.getTel() != 0 ? tabBean.getTel() + "" : "");
                    userManager.setWeixinName(tabBean.getWx_nick_name());
                    userManager.setAvatar(tabBean.getAvatar());
                    userManager.setPaymentCount(tabBean.getPayment());
                    userManager.setDoingCount(tabBean.getDoing());
                    userManager.setCommentCount(tabBean.getComment());
                    // This runs after the first setNickName, so it replaces an empty nickname with
                    // a non-empty wx nickname, e.g. nick "" and wx "abc" store "abc".
                    if (TextUtils.isEmpty(tabBean.getNick_name()) && !TextUtils.isEmpty(tabBean.getWx_nick_name())) {
                        userManager.setNickName(tabBean.getWx_nick_name());
                    }
                    view.onMyTab(tabBean);
                }
            }
        });
    }
}
