/*
 * Shows the home page banner row by passing the row's banner ads to a single HomeBannerController.
 * The controller is created on the first bind that has ads, attached to the page RecyclerView
 * given to the constructor, and reused after that. Unlike the other home page providers here, this
 * one binds on every convert without checking isRefresh.
 */
package cn.lannenia.calculate.main.homepage.provider;

import android.support.v7.widget.RecyclerView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.homepage.HomeBannerController;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class BannerProvider extends BaseItemProvider {

    private HomeBannerController bannerController = null;

    private RecyclerView recyclerView;

    public BannerProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }


    public void bindBanner(BaseViewHolder helper, HomePageBeanType item, int position) {

        // banner
        if (item.banners == null || item.banners.getAds() == null) {
            return;
        }
        // Null or empty banner data returns early and leaves the row as it was last bound.
        if (item.banners.getAds().size() == 0) {
            return;
        }
        if (bannerController == null) {
            bannerController = new HomeBannerController(mContext, helper.getView(R.id.ad_layout));
            bannerController.attachToRecyclerView(recyclerView);
        }

        bannerController.bindAds(item.banners);


    }


    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_homepage_banner;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindBanner(helper, (HomePageBeanType) data, position);
    }
}
