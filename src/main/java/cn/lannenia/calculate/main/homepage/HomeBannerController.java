/*
 * Drives a home-page banner carousel that sits inside an ad-tracking layout. The constructor looks
 * up the container, the banner and the indicator row, then registers one listener on the banner.
 * bindAds stores the ad list, reports the first ad, loads the icon URLs, sizes the banner and
 * builds one indicator per ad; a null or empty list hides the container instead. On each shown
 * page, the listener sets tracking info for that ad, dispatches exposure and highlights the
 * matching indicator; a click tries the scheme router, falls back to a web view, then reports the
 * click. Every callback reads the shared ads field, so bindAds must run before the banner fires
 * any callback.
 */
package cn.lannenia.calculate.main.homepage;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETBannerView;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.ExposureTracker;
import cn.lannenia.common.statistics.Statistics;

import java.util.List;

/**
 * 首页banner显示控制器
 */
public class HomeBannerController {
    private Context context;
    private RelativeLayout bannerContainer;
    private ETBannerView banner;
    private ETADLayout adLayout;
    private LinearLayout indicatorLayout;
    private List<ADModelWrapper.AdBean> ads;

    public HomeBannerController(Context context, ETADLayout bannerView) {
        this.context = context;
        adLayout = bannerView;
        // Views must be found first, because setupBannerListener registers on the banner field,
        // which stays null until bindViews has run.
        bindViews();
        setupBannerListener();
    }

    private void reportAdShown(int pos) {
        // Positions past the end of the list and null ads are ignored, and so is any call made
        // before bindAds has set a list.
        if (ads == null || ads.size() <= pos || ads.get(pos) == null) {
            return;
        }
        ADModelWrapper.AdBean item = ads.get(pos);
        // The ad id is used as the tracking id, so exposure and the click report in onBannerClick
        // refer to the same ad.
        adLayout.setTrackInfo(item.getId(), 1, 0);
        String contentModel = "";
        if (item.getContent_model() != null) contentModel = item.getContent_model().toString();
        // The position string is "-1.3.N" with N 1-based, so pos 0 gives "-1.3.1"; a null content
        // model becomes an empty string.
        adLayout.setPosInfo(contentModel, String.format("-1.3.%s", pos + 1), "");
    }

    private void bindViews() {
        bannerContainer = adLayout.findViewById(R.id.rl_bannerParent);
        banner = adLayout.findViewById(R.id.et_bannerView);
        indicatorLayout = adLayout.findViewById(R.id.ll_indicators);
    }

    private void setupBannerListener() {
        banner.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {
            @Override
            public void onBannerShown(int pos) {
                reportAdShown(pos);
                trackExposure();
                // With zero or one ad, buildIndicators adds no views, so there is nothing to
                // highlight.
                if (ads.size() <= 1) return;
                for (int i = 0; i < ads.size(); i++) {
                    ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
                    // Stops early when there are fewer indicator views than ads, such as after the
                    // list changed but before the indicators were rebuilt.
                    if (indicator == null) return;
                    indicator.setBackgroundResource(
                            i == pos ? R.drawable.shape_indicator_select : R.drawable.shape_indicator_un_select);
                }
            }

            @Override
            public void onBannerClick(int pos) {
                if (ads.size() > pos && ads.get(pos) != null) {
                    ADModelWrapper.AdBean item = ads.get(pos);
                    // A false result from openUri means no route handled the URL; only then is a
                    // non-empty action URL opened in WebViewActivity under the "webUrl" extra.
                    // With an empty URL nothing opens, but the click is still reported below.
                    if (item != null && !SchemeRouter.openUri(context, item.getAction_url())) {
                        if (!TextUtils.isEmpty(item.getAction_url())) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("webUrl", item.getAction_url());
                            context.startActivity(intent);
                        }
                    }
                    // Uses the same "-1.3.N" string as reportAdShown, so clicks and exposures for
                    // one page line up.
                    Statistics.reportClickWithArgs(context, item.getId(), 1, String.format("-1.3.%s", pos + 1), "");
                }
            }
        });
    }

    /**
     * Rebuilds the row from scratch on each call, removing the old views. The first indicator
     * starts selected to match page 0, and a list of one ad gets no indicators at all.
     */
    public void buildIndicators() {
        if (ads == null || ads.size() <= 1) {
            return;
        }
        if (indicatorLayout == null) return;
        indicatorLayout.removeAllViews();
        // Every indicator shares this one params object: 10dp wide, 2dp tall, with a 4dp left
        // margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dp2px(context, 10f), DensityUtil.dp2px(context, 2f));
        params.leftMargin = DensityUtil.dp2px(context, 4f);
        for (int i = 0; i < ads.size(); i++) {
            ImageView indicator = new ImageView(context);
            indicator.setBackgroundResource(
                    i == 0 ? R.drawable.shape_indicator_select : R.drawable.shape_indicator_un_select);
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator);
        }
    }

    public void attachToRecyclerView(RecyclerView rvHomePage) {
        banner.attachScrollParent(bannerContainer, rvHomePage);
    }

    public void bindAds(ADModelWrapper.AdDexBean item) {
        ads = item.getAds();
        if (ads != null && ads.size() != 0) {
            if (ads.size() > 0) {
                // The first page is reported and exposure is dispatched right away, without
                // waiting for a page callback.
                reportAdShown(0);
                trackExposure();
            }
            setBannerVisible(true);
            // Null beans leave null entries, so each array index still matches the ad at the same
            // index in ads.
            String[] adIcons = new String[ads.size()];
            for (int i = 0; i < ads.size(); i++) {
                ADModelWrapper.AdBean bean = ads.get(i);
                if (bean != null) {
                    adIcons[i] = bean.getIcon();
                }
            }
            banner.setRoundImage(true);
            banner.setImageUrls(adIcons, R.drawable.img_empty_default_rectangle);
            banner.setADLongTime(5000L);
            ViewGroup.LayoutParams params = banner.getLayoutParams();
            // Width is the screen width minus 10dp on each side, and height is 24% of the screen
            // width. For example, a 1080px screen at density 3 gives 1080 − 60 = 1020px wide and
            // (int)(1080 × 0.24) = 259px tall.
            params.width = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 10f) * 2;
            params.height = (int) (DensityUtil.getScreenWidth(context) * 0.24);
            banner.setLayoutParams(params);
            buildIndicators();
            return;
        }
        setBannerVisible(false);
    }

    public void setBannerVisible(boolean visible) {
        bannerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 曝光检测区域：标题栏下方至屏幕底部上方50dp
     */
    public void trackExposure() {
        // The exposure band runs from below the status bar and title bar down to 50dp above the
        // screen bottom. x ends up as the band's top edge and y is reused as its bottom edge.
        int x = CommonUtil.getStatusBarHeight(context);
        int y = (int) context.getResources().getDimension(R.dimen.titlebar_height);
        x = x + y;
        y = MainApplication.screenHeight - DensityUtil.dp2px(context, 50f);
        ExposureTracker.dispatchExposure(adLayout, x, y);
    }
}
