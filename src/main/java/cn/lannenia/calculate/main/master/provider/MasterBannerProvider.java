package cn.lannenia.calculate.main.master.provider;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ETBannerView;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.master.MasterBannersBean;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

/**
 * Banner carousel row (view type 3). It keeps state from its last setup, so one instance backs one
 * banner row.
 */
public class MasterBannerProvider extends BaseItemProvider {

    private RecyclerView bannerList;
    private String[] icons;
    private Context context;
    private MasterBannersBean banners;

    public void bindBanners(final BaseViewHolder helper, MasterBannersBean data, int position) {
        banners = data;
        ETBannerView bannerView = helper.getView(R.id.banner);
        final ETADLayout bannerAdLayout = helper.getView(R.id.et_ad);
        context = bannerView.getContext();
        helper.addOnClickListener(R.id.banner);
        final List<ADModelWrapper.AdBean> banners = data.getBanners();
        // Setup runs when this banner view has not shown this banner list yet: on a new holder's
        // first bind and when the list is refreshed. Icons and page listeners come from that list.
        if (bannerView.getTag() != banners) {
            bannerView.setTag(banners);
            icons = new String[banners.size()];
            for (int i = 0; i < icons.length; i++) {
                ADModelWrapper.AdBean adBean = banners.get(i);
                // A null bean leaves a null icon in that slot, which keeps icon indices aligned
                // with banner indices.
                if (adBean != null) {
                    icons[i] = adBean.getIcon();
                }
            }
            bannerView.attachScrollParent((ViewGroup) bannerView.getParent(), bannerList);
            bannerView.setImageUrls(icons, 0);
            bannerView.setADLongTime(2000);
            bannerView.setIndicatorListener(new ETBannerView.BannerIndicatorListener() {
                @Override
                public void onBannerShown(int position) {
                    // Report slots are 1-based: page 0 is reported as "-2.3.1".
                    ADModelWrapper.AdBean bean = banners.get(position);
                    bannerAdLayout.setTrackInfo(bean.getId(), 2, 0);
                    bannerAdLayout.setPosInfo("", "-2.3." + (position + 1), "");
                    Statistics.reportViewWithArgs(context, bean.getId(), 2, "-2.3." + (position + 1), "");
                }

                @Override
                public void onBannerClick(int position) {
                    // The URL and the reported id come from the list captured at this view's
                    // setup, whose images the banner shows.
                    String url = banners.get(position).getAction_url();
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("webUrl", url);
                    context.startActivity(intent);
                    ADModelWrapper.AdBean bean = banners.get(position);
                    Statistics.reportClickWithArgs(context, bean.getId(), 2, "-2.3." + (position + 1), "");
                }
            });
        }
        // Called on every bind so scrolling resumes each time the row is rebound.
        bannerView.startAutoScroll();
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindBanners(helper, (MasterBannersBean) data, position);
    }

    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.item_master_banner;
    }
}
