/*
 * Renders a home page row of ads as a two-column grid inside a nested RecyclerView and opens an ad
 * when it is tapped. Binding only does work while the item's isRefresh flag is set, and it clears
 * that flag, so rebinding the same item leaves the grid alone. The inner adapter is built on the
 * first refreshed bind and later only gets new data. Tiles size themselves from the screen width,
 * and clicks and exposure report the slot as "-1.4.N", with N counted from 1.
 */
package cn.lannenia.calculate.main.homepage.provider;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AdListProvider extends BaseItemProvider {

    private AdAdapter adapter = null;

    public void bindAds(BaseViewHolder helper, HomePageBeanType item, int position) {
        if (!item.isRefresh) return;
        item.isRefresh = false;
        final List<ADModelWrapper.AdBean> adList = new ArrayList<>();
        adList.clear();

        // 多于4个取前4个，3个取前2个，只有1个时不展示
        List<ADModelWrapper.AdBean> ads = item.module.getAds();
        // Counts of 2 and 4 are kept whole and 0 gives none, so the grid always gets an even
        // number of tiles: 6 gives 4, 4 gives 4, 3 gives 2, 2 gives 2 and 1 gives 0, which hides
        // the grid.
        if (ads.size() > 4) {
            ads = ads.subList(0, 4);
            adList.addAll(ads);
        } else if (ads.size() == 3) {
            ads = item.module.getAds().subList(0, 2);
            adList.addAll(ads);
        } else if (ads.size() > 1) {
            adList.addAll(ads);
        }


        if (adList.size() == 0) {
            helper.getView(R.id.recyclerView).setVisibility(View.GONE);
        } else {
            helper.getView(R.id.recyclerView).setVisibility(View.VISIBLE);
        }

        // Once the adapter exists, only its data is swapped; the padding, background, layout
        // manager and click listener below are set up just once.
        if (adapter != null) {
            adapter.setNewData(adList);
            return;
        }

        RecyclerView recyclerView = helper.getView(R.id.recyclerView);

        int paddingNum = DensityUtil.dp2px(mContext, 5);
        recyclerView.setPadding(0, paddingNum, 0, paddingNum);
        recyclerView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_color));
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        adapter = new AdAdapter(adList);
        recyclerView.setAdapter(adapter);


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ADModelWrapper.AdBean adBean = (ADModelWrapper.AdBean) adapter.getData().get(position);
                openAd(adBean);
                // The slot is 1-based, so the first tile reports "-1.4.1".
                Statistics.reportClickWithArgs(mContext, adBean.getId(), 1, String.format("-1.4.%s", position + 1), "");
            }
        });

    }


    /**
     * Tries the scheme router first; the ad opens in WebViewActivity under the "webUrl" extra only
     * when the router cannot handle the URL and the URL is not empty.
     */
    private void openAd(ADModelWrapper.AdBean adBean) {

        boolean canOpen = SchemeRouter.openUri(mContext, adBean.getAction_url());
        if (!canOpen && !TextUtils.isEmpty(adBean.getAction_url())) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("webUrl", adBean.getAction_url());
            mContext.startActivity(intent);
        }


    }


    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.item_recyclerview;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindAds(helper, (HomePageBeanType) data, position);
    }


    class AdAdapter extends BaseQuickAdapter<ADModelWrapper.AdBean, BaseViewHolder> {

        AdAdapter(List<ADModelWrapper.AdBean> data) {
            super(R.layout.item_imageview, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ADModelWrapper.AdBean item) {
            // Subtracting the header count turns the holder position into an index within the ads,
            // and that index picks the column below.
            int layoutPosition = helper.getLayoutPosition() - getHeaderLayoutCount();
            ETNetImageView imageView = helper.getView(R.id.iv_netImage);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();

            int margin10 = DensityUtil.dp2px(mContext, 10);
            int margin5 = DensityUtil.dp2px(mContext, 5);
            // Three 10dp gaps (left edge, middle, right edge) come off the screen width before it
            // is split in two; on a 1080 px screen where 10dp is 30 px, each tile is (1080 - 90) /
            // 2 = 495 px wide and about 233 px tall.
            layoutParams.width = (DensityUtil.getScreenWidth(mContext) - (margin10 * 3)) / 2;
            layoutParams.height = (int) (layoutParams.width * 0.47093022f);
            // Even indexes form the left column, with 10dp on the outer side and 5dp inside; odd
            // indexes mirror this, so the two inner margins add up to the same 10dp as the edges.
            if ((layoutPosition % 2) == 0) {
                layoutParams.setMargins(margin10, margin5, margin5, margin5);
            } else {
                layoutParams.setMargins(margin5, margin5, margin10, margin5);
            }
            imageView.setLayoutParams(layoutParams);
            imageView.loadImage(item.getIcon(), R.drawable.img_empty_default_rectangle_corner);
            // Exposure uses the raw layout position, not the header-adjusted index that sets the
            // margins.
            reportAdExposure(helper.getView(R.id.ad_layout), item, helper.getLayoutPosition());
        }
    }


    private void reportAdExposure(ETADLayout adLayout, ADModelWrapper.AdBean bean, int position) {
        adLayout.setTrackInfo(bean.getId(), 1, 0);
        JsonObject jsonObject = bean.getContent_model();
        // A missing content model is sent as an empty string.
        adLayout.setPosInfo(jsonObject == null ? "" : jsonObject.toString(), String.format("-1.4.%s", position + 1), "");
    }
}
