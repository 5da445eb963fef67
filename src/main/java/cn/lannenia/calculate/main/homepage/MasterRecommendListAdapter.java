/*
 * Binds recommended-master rows from item_homepage_master: price, comment count, name, score,
 * avatar, answer count, intro, star rating and a row of tag labels. Each bind also sets
 * ad-tracking data on the row's ETADLayout. This happens either through an injected MasterAdStats
 * or with default "-1.6.N" position info.
 */
package cn.lannenia.calculate.main.homepage;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.LinearCropSingleLayout;
import cn.lannenia.calculate.customview.StarViewBar;
import cn.lannenia.calculate.main.master.column.MasterAdStats;
import cn.lannenia.calculate.model.bean.homepage.MasterItem;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Objects;

/**
 * 首页推荐大师列表适配器
 */
public class MasterRecommendListAdapter extends BaseQuickAdapter<MasterItem, BaseViewHolder> {

    public MasterRecommendListAdapter() {
        this(null);
    }

    public MasterRecommendListAdapter(List<MasterItem> data) {
        super(R.layout.item_homepage_master, data);
    }

    /**
     * A null field list counts as empty. The tag layout is cleared first, because a recycled
     * holder still holds labels from the item it showed before. Each label is one line, centered,
     * uses the dimen_12 text size, is styled from the tag id, and has a 5dp right margin.
     */
    private void fillTags(MasterItem item, BaseViewHolder helper) {
        List<MasterItem.ServiceTypeBean> tags = item.getFields();
        if (tags == null) tags = new java.util.ArrayList<>();
        LinearCropSingleLayout tagLayout = helper.getView(R.id.ll_master_tag);
        tagLayout.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            MasterItem.ServiceTypeBean bean = tags.get(i);
            TextView label = new TextView(mContext);
            label.setText(bean.getName());
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dimen_12));
            label.setMaxLines(1);
            int margin = DensityUtil.dp2px(mContext, 5f);
            label.setGravity(Gravity.CENTER);
            CommonUtil.setLabelStyle(label, bean.getId());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = margin;
            label.setLayoutParams(params);
            tagLayout.addView(label);
        }
    }

    /**
     * If ad stats are set, they handle exposure and get a 1-based position. Otherwise the default
     * stats are used, with position string "-1.6.N": position 0 gives "-1.6.1".
     */
    private void bindAdLayout(ETADLayout adLayout, int position, MasterItem item) {
        if (adStats != null) {
            adStats.reportExposure(mContext, adLayout, item, position + 1);
        } else {
            adLayout.setTrackInfo((int) item.getUid(), 1, 0);
            adLayout.setPosInfo(Objects.toString(item.getContent_model(), ""), String.format("-1.6.%s", position + 1), "");
        }
    }

    /**
     * Stays null until setAdStats is called. While it is null, bindAdLayout writes the default
     * tracking info itself.
     */
    private MasterAdStats adStats;

    /**
     * Once ad stats are set, they replace the default "-1.6.N" stats in bindAdLayout.
     */
    public void setAdStats(MasterAdStats adStats) {
        this.adStats = adStats;
    }

    protected void bindMasterItem(BaseViewHolder helper, MasterItem item) {
        helper.setText(R.id.tv_price, String.format(CommonUtil.formatPrice(item.getPrice(), "")));
        // A comment count of zero hides the label; any other count shows, for example, "12评价".
        if (item.getComment() == 0) {
            helper.setVisible(R.id.tv_praiseCount, false);
        } else {
            helper.setVisible(R.id.tv_praiseCount, true);
            helper.setText(R.id.tv_praiseCount, String.format("%s评价", item.getComment()));
        }
        helper.setText(R.id.tv_master_name, item.getReal_name());
        helper.setText(R.id.tv_score, String.valueOf(item.getScore()));
        ETNetImageView imageView = helper.getView(R.id.iv_master_icon);
        imageView.loadImage(item.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);
        helper.setText(R.id.tv_answerCount, String.format("%s解答", item.getOrder()));
        helper.setText(R.id.tv_desc, item.getIntro());
        StarViewBar starView = helper.getView(R.id.starView);
        starView.setTouchEnable(false);
        // The number of stars is the score rounded to the nearest whole number: 4.5 gives 5 and
        // 4.4 gives 4.
        starView.setStarMark(Math.round(item.getScore()));
        fillTags(item, helper);
        // The layout position counts any header views, so the index passed on is not offset by the
        // header count.
        bindAdLayout(helper.getView(R.id.ad_layout), helper.getLayoutPosition(), item);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final MasterItem item) {
        bindMasterItem(helper, item);
    }

}
