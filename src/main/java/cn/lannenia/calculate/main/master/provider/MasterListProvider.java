/*
 * Binds a horizontal strip of masters for one operation topic (view type 4). On a holder's first
 * bind it builds a nested RecyclerView with its own MasterOpAdapter, layout manager, scroll
 * listener and divider, and stores the adapter in the view's tag. Later binds find the adapter
 * there and only update the row position, topic id and data. Taps on a nested item come back to
 * onItemClick, which opens the master detail page and records a click on that item's ad layout.
 */
package cn.lannenia.calculate.main.master.provider;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.master.MasterOperationBean;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MasterListProvider extends BaseItemProvider implements BaseQuickAdapter.OnItemClickListener {

    public void bindOperation(BaseViewHolder helper, MasterOperationBean op, int position) {
        // An empty topic name hides the title. Otherwise one chained call shows the title and sets
        // its text.
        if (TextUtils.isEmpty(op.getTopicname())) {
            helper.setGone(R.id.tv_title_op, false);
        } else {
            helper.setGone(R.id.tv_title_op, true).setText(R.id.tv_title_op, op.getTopicname());
        }

        RecyclerView rlv = helper.getView(R.id.master_list);
        // Nested scrolling is off, so drags on the strip are not passed up to the enclosing list
        // as nested scrolls.
        rlv.setNestedScrollingEnabled(false);
        Object tag = rlv.getTag();
        // The tag marks a holder whose inner list is already set up; without this check each
        // rebind would add another scroll listener and another divider.
        if (tag == null) {
            // Row position and topic id are set when the adapter is created; later binds update
            // them and swap the masters list.
            MasterOpAdapter nestAdapter = new MasterOpAdapter(R.layout.item_master_list_op, op.getMasters(),
                    op.getPosition(), op.getTopic_id());
            rlv.setLayoutManager(new LinearLayoutManager(rlv.getContext(), LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    // The strip refuses vertical scrolling, so vertical drags are left to the
                    // outer list.
                    return false;
                }

            });
            rlv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                    super.onScrollStateChanged(recyclerView, state);
                    switch (state) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            // When the strip comes to rest, its visible items are checked, so
                            // items brought into view by horizontal scrolling are counted too.
                            CommonUtil.checkVisibleItems(recyclerView);
                            break;
                    }
                }
            });

            //decoration
            DividerItemDecoration itemDecoration = new DividerItemDecoration(rlv.getContext(), DividerItemDecoration.HORIZONTAL);
            Drawable drawable = ContextCompat.getDrawable(rlv.getContext(), R.drawable.item_dec_trans);
            // getDrawable can return null; the decoration then keeps its default divider.
            if (drawable != null) {
                itemDecoration.setDrawable(drawable);
            }
            rlv.addItemDecoration(itemDecoration);

            rlv.setAdapter(nestAdapter);
            rlv.setTag(nestAdapter);
            // Every nested tap is routed to this provider's onItemClick.
            nestAdapter.setOnItemClickListener(this);
        } else {
            if (tag instanceof MasterOpAdapter) {
                MasterOpAdapter adapter = (MasterOpAdapter) tag;
                adapter.position = op.getPosition();
                adapter.topicId = op.getTopic_id();
                // The data is compared by identity, so rebinding with the same list object does
                // not reset the adapter.
                if (adapter.getData() != op.getMasters()) {
                    adapter.setNewData(op.getMasters());
                }
            }
        }
    }

    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bindOperation(helper, (MasterOperationBean) data, position);
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.item_master_list;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks come only from MasterOpAdapter, whose items are MastersBean, and position indexes
        // that adapter's data.
        MasterOperationBean.MastersBean mastersBean = (MasterOperationBean.MastersBean) adapter.getData().get(position);
        MasterDetailActivity.launch(view.getContext(), mastersBean.getId(), mastersBean.getService_type(), mastersBean.getRealname());
        // The tapped item's own et_layout records the click, using the track info that bindMaster
        // set on it.
        ETADLayout adLayout = view.findViewById(R.id.et_layout);
        adLayout.trackClick();
    }

    /**
     * Inner adapter whose position and topicId fields the provider overwrites on rebind; items
     * bound after that use the new values.
     */
    class MasterOpAdapter extends BaseQuickAdapter {

        /**
         * 该列表在主列表中的位置，上报位置为 -2.4.(position + 1)
         */
        int position;
        int topicId;

        MasterOpAdapter(int layoutResId, List<MasterOperationBean.MastersBean> data, int position, int topicId) {
            super(layoutResId, data);
            this.position = position;
            this.topicId = topicId;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object data) {
            bindMaster(helper, (MasterOperationBean.MastersBean) data);
        }

        protected void bindMaster(BaseViewHolder helper, MasterOperationBean.MastersBean master) {
            helper.setText(R.id.tv_content, master.getRealname());
            ETNetImageView avatar = helper.getView(R.id.iv_content);
            avatar.loadImage(master.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);

            int index = helper.getAdapterPosition();
            ETADLayout adLayout = helper.getView(R.id.et_layout);
            // The master id is narrowed to int for tracking.
            adLayout.setTrackInfo((int) master.getId(), 2, 0);

            try {
                JSONObject extJson = new JSONObject();
                // The topic id is sent as extra JSON, for example {"topic_id":12} for topic 12.
                extJson.put("topic_id", topicId);
                String reportData = master.getContent_model() != null ? master.getContent_model().toString() : "";
                adLayout.setPosInfo(reportData, "-2.4." + (position + 1) + "." + (index + 1), extJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
