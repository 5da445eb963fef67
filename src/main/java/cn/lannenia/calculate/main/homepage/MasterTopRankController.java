/*
 * Fills the three top slots of a master ranking from a MasterTop list. The constructor finds three
 * slot views by fixed ids and wraps each one in a holder that knows its 0-based rank; bindMasters
 * then hands the i-th master to the i-th holder. Each holder shows the rank number, name, avatar
 * with a first, second or third badge, and a short field summary. It also sets tracking info and a
 * click handler whose stat args come from MasterTopFragment.buildStatArgs, using the current
 * rankType and the 1-based rank. A click reports the click and then opens MasterDetailActivity.
 */
package cn.lannenia.calculate.main.homepage;

import android.app.Activity;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.homepage.ui.MasterTopFragment;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;
import cn.lannenia.common.statistics.Statistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 排行榜单3个位置显示控制器
 */
public class MasterTopRankController {

    private Activity activity;
    private View rootView;
    /**
     * The order of these ids sets the rank: index 0 is first place.
     */
    private int[] layoutIds = {R.id.layout_top_1, R.id.layout_top_2, R.id.layout_top_3};
    private List<MasterTopItemHolder> items = new ArrayList<>(3);
    /**
     * Starts at -1 unless the constructor sets it. Tracking info takes the value at bind time,
     * while the click handler reads it at click time, so a later setRankType changes click stats
     * but not the position info already set.
     */
    private int rankType = -1;

    public MasterTopRankController(Activity context, View masterLayout, int rankType) {
        activity = context;
        rootView = masterLayout;
        this.rankType = rankType;
        initItems();
    }

    private void initItems() {
        for (int i = 0; i < layoutIds.length; i++) {
            items.add(new MasterTopItemHolder(rootView.findViewById(layoutIds[i]), i));
        }
    }

    private void openMasterDetail(MasterTop master) {
        MasterDetailActivity.launch(activity, master.getId(), -1, master.getName());
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * masters must hold at most three entries, because items has exactly three holders. Slots past
     * the list's end keep whatever they showed before.
     */
    public void bindMasters(List<MasterTop> masters) {
        for (int i = 0; i < masters.size(); i++) {
            items.get(i).bind(masters.get(i));
        }
    }

    private class MasterTopItemHolder {
        private TextView sortText;
        private ETNetImageView avatar;
        private TextView nameText;
        private TextView consultText;
        private TextView fieldsText;
        private ETADLayout adLayout;
        private int position = -1;
        private ImageView outBg;
        private View itemView;

        public MasterTopItemHolder(View itemView, int position) {
            sortText = itemView.findViewById(R.id.tv_sort);
            avatar = itemView.findViewById(R.id.iv_header_icon);
            nameText = itemView.findViewById(R.id.tv_master_name);
            consultText = itemView.findViewById(R.id.tv_consult);
            fieldsText = itemView.findViewById(R.id.tv_master_fields_list);
            outBg = itemView.findViewById(R.id.iv_out_bg);
            adLayout = itemView.findViewById(R.id.ad_layout);
            this.position = position;
            this.itemView = itemView;
        }

        private void bindAdLayout(int position, final MasterTop item) {
            adLayout.setTrackInfo((int) item.getId(), 1, 0);
            String contentModel = Objects.toString(item.getContent_model(), "");
            adLayout.setPosInfo(contentModel,
                    MasterTopFragment.buildStatArgs(rankType, position + 1), "");
        }

        /**
         * Only first place enlarges the avatar to 47dp and gives the badge a 72dp square in new
         * LinearLayout params; second and third place only swap the badge image.
         */
        private void bindRankStyle(MasterTop item) {
            int avatarSize = DensityUtil.dp2px(activity, 47f);
            int outBgSize = DensityUtil.dp2px(activity, 72f);
            if (position == 0) {
                ConstraintLayout.LayoutParams avatarParams = (ConstraintLayout.LayoutParams) avatar.getLayoutParams();
                avatarParams.height = avatarSize;
                avatarParams.width = avatarSize;
                avatar.setLayoutParams(avatarParams);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(outBgSize, outBgSize);
                outBg.setLayoutParams(params);
                outBg.setImageResource(R.drawable.ico_master_first);
            }
            if (position == 1) {
                outBg.setImageResource(R.drawable.ico_master_second);
            }
            if (position == 2) {
                outBg.setImageResource(R.drawable.ico_master_third);
            }
            avatar.loadAvatar(item.getAvatar());
        }

        /**
         * Only the first two fields are used, and both are kept only if their combined length is
         * at most 4. For example, "AB" and "CD" give "AB CD", "ABC" and "DE" give just "ABC", and
         * an empty list gives "".
         */
        private String joinFields(MasterTop item) {
            List<String> fields = item.getFields();
            //值组合tag
            String values = "";
            if (fields.size() > 1) {
                String first = fields.get(0);
                String second = fields.get(1);
                if (first.length() + second.length() > 4) {
                    values = first;
                } else {
                    values = first + " " + second;
                }
            } else if (fields.size() == 1) {
                values = fields.get(0);
            }
            return values;
        }

        public void bind(final MasterTop item) {
            // A null master leaves the slot showing its previous content.
            if (item == null) return;
            // 排名位置
            sortText.setText(String.valueOf(position + 1));
            //名字
            nameText.setText(item.getName());
            bindRankStyle(item);
            //组合出售的类别来显示
            fieldsText.setText(joinFields(item));
            // The click listener is replaced on every bind, so it always refers to the latest
            // item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.reportClickWithArgs(activity, (int) item.getId(), 1,
                            MasterTopFragment.buildStatArgs(rankType, position + 1), "");
                    openMasterDetail(item);
                }
            });
            // Passes the holder's 0-based slot; bindAdLayout adds 1, so first place reports rank
            // 1.
            bindAdLayout(position, item);
        }
    }

}
