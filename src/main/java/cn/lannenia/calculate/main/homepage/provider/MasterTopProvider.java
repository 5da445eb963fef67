/*
 * Shows the hot-masters ranking row: a three-column grid of masters below a header that opens the
 * full ranking screen. Binding runs only while the item's isRefresh flag is set, and it clears
 * that flag. The first such bind installs the header click, the grid adapter and the header
 * exposure tracking; later binds only swap the adapter's data. Tapping a master opens
 * MasterTopListActivity with that master's type, while the header opens it with no type.
 */
package cn.lannenia.calculate.main.homepage.provider;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.homepage.ui.MasterTopListActivity;
import cn.lannenia.calculate.model.bean.homepage.HomePageBean;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

public class MasterTopProvider extends BaseItemProvider {

    private MasterTopAdapter topAdapter = null;

    /**
     * Label backgrounds are cycled by layout position: positions 0, 1, 2 and 3 get orange, pink,
     * green and then orange again.
     */
    int[] backgrounds = new int[]{
            R.drawable.rect_round_orange_bg,
            R.drawable.rect_round_pink_bg,
            R.drawable.rect_round_green_bg,
    };


    private void openMasterTopList(HomePageBean.HotMastersBean master) {

        Intent intent = new Intent(mContext, MasterTopListActivity.class);
        // A null master adds no "master_top_type" extra, and null is what the header click passes.
        if (master != null) {
            intent.putExtra("master_top_type", master.getType());
        }

        mContext.startActivity(intent);

    }

    public void bindMasterTop(BaseViewHolder helper, HomePageBeanType item, int position) {
        if (!item.isRefresh) return;

        item.isRefresh = false;

        // Later refreshes only replace the grid's data, and they keep the listeners and tracking
        // set up below on the first bind.
        if (topAdapter != null) {
            topAdapter.setNewData(item.masters);
            return;
        }

        helper.getView(R.id.view_toplist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMasterTopList(null);
                // The same -102 id is used for this click and for the header exposure set in
                // reportTopListExposure.
                Statistics.reportClick(mContext, -102, 1);
            }
        });
        final List<HomePageBean.HotMastersBean> masters = item.masters;
        RecyclerView recyclerView = helper.getView(R.id.recyclerView);

        if (topAdapter == null) {
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            topAdapter = new MasterTopAdapter(masters);
            recyclerView.setAdapter(topAdapter);

            topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                    // The click reads the adapter's current data.
                    HomePageBean.HotMastersBean master = (HomePageBean.HotMastersBean) adapter.getData().get(position);
                    openMasterTopList(master);
                    // The master id is cast to int for the report, and the slot is 1-based, so the
                    // first master reports "-1.5.1".
                    Statistics.reportClickWithArgs(mContext, (int) master.getMaster_id(), 1, String.format("-1.5.%s", position + 1), "");

                }
            });

        } else {
            topAdapter.notifyDataSetChanged();
        }

        // This runs only on the first refreshed bind, because later binds return early after
        // swapping data.
        reportTopListExposure(helper);

    }

    private void reportTopListExposure(BaseViewHolder helper) {
        ETADLayout etadLayout = helper.getView(R.id.ad_layout_view_top_list);
        etadLayout.setTrackInfo(-102, 1, 0);
    }


    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.layout_master_top_list;
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindMasterTop(helper, (HomePageBeanType) data, position);
    }


    private class MasterTopAdapter extends BaseQuickAdapter<HomePageBean.HotMastersBean, BaseViewHolder> {


        public MasterTopAdapter(List<HomePageBean.HotMastersBean> data) {
            super(R.layout.item_master_top, data);
        }


        @Override
        protected void convert(BaseViewHolder helper, HomePageBean.HotMastersBean item) {
            ((ETNetImageView) helper.getView(R.id.iv_header_icon)).setImageUrl(item.getMaster_avatar());
            helper.setText(R.id.tv_master_des, item.getName());
            helper.setText(R.id.tv_master_name, item.getMaster_name());
            // The same index picks the background and is passed as the exposure slot, so slots
            // repeat every three; layout position 4 gives index 1 and slot "-1.5.2".
            int backgroundIndex = helper.getLayoutPosition() % backgrounds.length;

            ((TextView) helper.getView(R.id.tv_master_des)).setBackgroundResource(backgrounds[backgroundIndex]);
            reportMasterExposure(helper.getView(R.id.ad_layout), item, backgroundIndex);
        }

        private void reportMasterExposure(ETADLayout adLayout, HomePageBean.HotMastersBean bean, int position) {
            // The master id is cast to int for tracking, and a missing content model is sent as an
            // empty string.
            adLayout.setTrackInfo((int) bean.getMaster_id(), 1, 0);
            adLayout.setPosInfo(bean.getContent_model() == null ? "" : bean.getContent_model().toString(), String.format("-1.5.%s", position + 1), "");
        }
    }
}
