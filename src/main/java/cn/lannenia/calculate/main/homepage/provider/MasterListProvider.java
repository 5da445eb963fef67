/*
 * Shows the recommended master list as a vertical list nested in the home page and opens a
 * master's detail screen when one is tapped. Work happens only while the item's isRefresh flag is
 * set, and the flag is cleared right away. The first such bind builds the
 * MasterRecommendListAdapter, layout manager, divider and click listener. Each later one just
 * gives the new master list to that adapter.
 */
package cn.lannenia.calculate.main.homepage.provider;

import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.homepage.MasterRecommendListAdapter;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;
import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class MasterListProvider extends BaseItemProvider {
    /**
     * This field is package-private, and every bind through this provider instance shares the one
     * adapter it holds.
     */
    MasterRecommendListAdapter masterAdapter = null;

    public void bindMasterList(BaseViewHolder helper, HomePageBeanType item, int position) {
        if (!item.isRefresh) return;
        item.isRefresh = false;

        //大师列表
        if (masterAdapter != null) {
            // A refresh replaces the adapter's list, and the RecyclerView setup below is not
            // repeated.
            masterAdapter.setNewData(item.masterList);
            return;
        }

        if (masterAdapter == null) {
            RecyclerView rvMasterList = helper.getView(R.id.recyclerView);
            // Nested scrolling is turned off so the list moves with the outer page instead of
            // scrolling by itself.
            rvMasterList.setNestedScrollingEnabled(false);
            masterAdapter = new MasterRecommendListAdapter(item.masterList);
            rvMasterList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
            dividerItemDecoration.setDrawable(ActivityCompat
                    .getDrawable(mContext, R.drawable.recycler_divider_order_list));
            rvMasterList.addItemDecoration(dividerItemDecoration);
            rvMasterList.setAdapter(masterAdapter);
            masterAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The click reads the adapter's current data.
                    MasterItem master = (MasterItem) adapter.getData().get(position);
                    MasterDetailActivity.launch(mContext, master.getUid(), -1, master.getReal_name());
                    // The uid is cast to int for the click report, and the slot is 1-based, so the
                    // third master reports "-1.6.3".
                    Statistics.reportClickWithArgs(mContext, (int) master.getUid(), 1, String.format("-1.6.%s", position + 1), "");
                }
            });
        }
    }


    @Override
    public int viewType() {
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.item_recommend_master_list;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindMasterList(helper, (HomePageBeanType) data, position);
    }
}
