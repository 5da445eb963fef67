package cn.lannenia.calculate.main.popup;

import cn.lannenia.base.view.BaseView;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;

/**
 * 描述：首页弹窗相关功能
 */

public interface AdPopupView extends BaseView {
    /**
     * 展示广告
     */
    void showAd(ADModelWrapper.AdBean ad);

    /**
     * 展示优惠券弹窗
     */
    void showCouponPopup(boolean isShow);
}
