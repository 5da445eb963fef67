/*
 * Shows up to four icon ads in one row and sends a tapped icon through the scheme router, with a
 * web page as the fallback. Binding only works while the item's isRefresh flag is set, and it
 * clears the flag. The first bind that finds ads creates the RvADAdapter with one grid column per
 * icon. Later binds only swap its data, and a bind that finds no ads keeps what was already shown.
 */
package cn.lannenia.calculate.main.homepage.provider;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.homepage.RvADAdapter;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.ad.ADModelWrapper;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;
import cn.lannenia.calculate.util.SchemeRouter;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

public class IconAdProvider extends BaseItemProvider {

    private RvADAdapter adapter;

    /**
     * Returns null for missing or empty ads; otherwise it returns a subList view of the first
     * min(size, 4) entries, so 6 ads give 4 and 2 give 2.
     */
    private List<ADModelWrapper.AdBean> limitAds(ADModelWrapper.AdDexBean homeIconAds) {
        if (homeIconAds == null || homeIconAds.getAds() == null || homeIconAds.getAds().size() == 0) {
            return null;
        }
        int size = homeIconAds.getAds().size() < 4 ? homeIconAds.getAds().size() : 4;
        return homeIconAds.getAds().subList(0, size);
    }


    private void initClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped bean is read from the provider's own adapter field.
                ADModelWrapper.AdBean adBean = IconAdProvider.this.adapter.getData().get(position);

                Intent extras = new Intent();
                // The ad's title and id go as extras to whatever screen the route starts.
                extras.putExtra("master_list_type", adBean.getTitle());
                extras.putExtra("ad_id", adBean.getId());
                boolean canOpen = SchemeRouter.startRoute(mContext, adBean.getAction_url(), extras);
                // Whenever the route fails, the URL is opened in WebViewActivity instead.
                if (!canOpen) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("webUrl", adBean.getAction_url());
                    mContext.startActivity(intent);
                }

                Statistics.reportClickWithArgs(mContext, adBean.getId(), 1, String.format("-1.2.%s", position + 1), "");
            }
        });


    }


    public void bindIconAds(BaseViewHolder helper, HomePageBeanType item, int position) {
        if (!item.isRefresh) return;
        item.isRefresh = false;
        if (adapter != null) {
            ADModelWrapper.AdDexBean homeIconAds = item.homeIconADs;
            if (limitAds(homeIconAds) != null) {
                adapter.setNewData(limitAds(homeIconAds));
            }

            return;
        }


        // This point is reached only while no adapter exists, including after an earlier bind
        // found no ads, so creation is tried again on the next refreshed bind.
        ADModelWrapper.AdDexBean homeIconAds = item.homeIconADs;
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);

        int paddingNum = DensityUtil.dp2px(mContext, 5);
        recyclerView.setPadding(paddingNum, 0, paddingNum, 0);
        List<ADModelWrapper.AdBean> newList = limitAds(homeIconAds);
        if (newList != null) {

            // The span count equals the icon count, so 3 icons make a 3-column grid that fills one
            // row; the span count is fixed here, and later data swaps keep it.
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, newList.size()));
            adapter = new RvADAdapter(newList);
            recyclerView.setAdapter(adapter);

            initClickListener();
        }


    }


    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.item_recyclerview;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindIconAds(helper, (HomePageBeanType) data, position);
    }
}
