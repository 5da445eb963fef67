/*
 * Connects the home popup model to an AdPopupView. loadAd forwards a cached ad to showAd when one
 * exists. checkCouponPopup asks the server about a coupon popup only for a logged-in user with a
 * stored phone number. Every other path, including request failure and unparsable JSON, ends in
 * showCouponPopup(false). Every view call is guarded, so a null view silently drops the results.
 */
package cn.lannenia.calculate.main.popup;

import android.content.Context;
import android.text.TextUtils;

import cn.lannenia.base.presenter.BasePresenter;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.util.LoginChecker;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.network.callback.ResponseCallback;
import cn.lannenia.common.network.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：首页广告与优惠券弹窗相关功能
 */

public class AdPopupPresenter extends BasePresenter {

    private AdPopupView view;//当前UI层，用于实现结果回调
    private AdPopupModel model;

    public AdPopupPresenter(Context context, AdPopupView view) {
        super(context);
        this.view = view;

        model = new AdPopupModel(context);
    }


    /**
     * 展示首页广告
     */
    private void onAdLoaded(ADModelWrapper.AdBean ad) {
        if (view != null) {
            view.showAd(ad);
        }
    }

    /**
     * 是否展示优惠券窗口
     */
    private void onCouponChecked(boolean isShow) {
        if (view != null) {
            view.showCouponPopup(isShow);
        }
    }


    /**
     * 获取广告
     */
    public void loadAd() {
        model.loadAd(new ResponseCallback<ADModelWrapper.AdBean>() {
            @Override
            public void onSuccess(ADModelWrapper.AdBean bean) {
                onAdLoaded(bean);
            }
        });
    }

    /**
     * 获取优惠券状态
     */
    public void checkCouponPopup(Context mContext) {
        // The login and phone checks use the presenter's own context, while the request uses the
        // context passed in as mContext.
        UserManager mUserManager = UserManager.getInstance(context);
        //是否登录 && 是否绑定了手机
        if (LoginChecker.isLoggedIn(context) && !TextUtils.isEmpty(mUserManager.getPhone())) {
            //请求接口，获取是否有优惠券弹窗
            model.fetchPopupInfo(mContext, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // Defaults to false, so a parse error or a missing "coupon_popup" key both
                    // lead to no popup.
                    boolean isPopup = false;
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        isPopup = jsonObject.optBoolean("coupon_popup", false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    onCouponChecked(isPopup);
                }

                @Override
                public void onFail(ApiException exception) {
                    onCouponChecked(false);
                }
            });
        } else {
            onCouponChecked(false);
        }
    }
}
