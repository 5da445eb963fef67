/*
 * Lists ranking masters from fourth place down, using item_master_top_list. Each row shows an
 * avatar, a rank number, a name and a row of field labels. Each row also gets ad-tracking info,
 * whose position string comes from MasterTopFragment.buildStatArgs with topType and the rank.
 * topType starts at -1, is set through setTopType or the public field, and is read at bind time.
 */
package cn.lannenia.calculate.main.homepage;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LinearCropSingleLayout;
import cn.lannenia.calculate.main.homepage.ui.MasterTopFragment;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Objects;

/**
 * 大神榜单第四名起的列表适配器
 */

public class RvMasterTopListAdapter extends BaseQuickAdapter<MasterTop, BaseViewHolder> {
    public int topType = -1;

    public RvMasterTopListAdapter() {
        super(R.layout.item_master_top_list);
    }

    /**
     * A null field list counts as empty. The row is cleared first, because recycled holders still
     * hold labels from an earlier item. Labels are one line, ellipsized at the end, in a fixed
     * color, with 3dp margins on both sides and centered vertically.
     */
    private void fillFields(MasterTop item, BaseViewHolder helper) {
        List<String> tags = item.getFields();
        if (tags == null) tags = new java.util.ArrayList<>();
        LinearCropSingleLayout masterServerList = helper.getView(R.id.master_server_list);
        masterServerList.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i);
            TextView label = new TextView(mContext);
            label.setText(tag);
            label.setMaxLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
            int margin = DensityUtil.dp2px(mContext, 3f);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dimen_12));
            label.setTextColor(mContext.getResources().getColor(R.color.color_FFAD0B));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = margin;
            params.leftMargin = margin;
            params.gravity = Gravity.CENTER_VERTICAL;
            label.setLayoutParams(params);
            masterServerList.addView(label);
        }
    }

    private void bindAdLayout(BaseViewHolder helper, MasterTop item, int position) {
        ETADLayout adLayout = helper.getView(R.id.ad_layout);
        adLayout.setTrackInfo((int) item.getId(), 1, 0);
        // Unlike MasterTopRankController, the rank is passed as is, with no +1, because it is
        // already the displayed rank number.
        adLayout.setPosInfo(Objects.toString(item.getContent_model(), ""),
                MasterTopFragment.buildStatArgs(topType, position), "");

    }

    public void setTopType(int topType) {
        this.topType = topType;
    }

    protected void bindMasterTop(BaseViewHolder helper, MasterTop item) {
        //加载头像
        ETNetImageView headerIcon = helper.getView(R.id.iv_header_icon);
        headerIcon.loadAvatar(item.getAvatar());
        // 排名位置
        int ranking = helper.getLayoutPosition() - getHeaderLayoutCount() + 4;
        helper.setText(R.id.tv_sort, String.valueOf(ranking));
        //名字
        helper.setText(R.id.tv_master_name, item.getName());
        //出售的服务类型来选
        fillFields(item, helper);
        // 广告统计参数
        bindAdLayout(helper, item, ranking);
    }

    @Override
    protected void convert(BaseViewHolder helper, MasterTop item) {
        bindMasterTop(helper, item);
    }

}
