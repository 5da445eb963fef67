/*
 * Renders an order-info card as view type 4 in a team message list. It fills order id, order time,
 * service type, name, sex and birth into formatted strings. A missing name or birth is replaced by
 * a no-data string, and an empty order time hides its row. A supplement-info block is shown only
 * when the message's uid matches the current user's. Tapping it opens UserCenterActivity with the
 * isFromCompleteInfo flag, unless the adapter is in editable mode.
 */
package cn.lannenia.calculate.main.message.provider;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.center.UserCenterActivity;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.UserManager;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 群消息的订单信息
 */

public class OrderInfoProvider extends TeamBaseProvider {


    public OrderInfoProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 4;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_order_info;
    }

    public void bindOrderInfo(BaseViewHolder helper, final MessageTeamItemBean item, int position) {
        // time
        TextView timeTextView = helper.getView(R.id.tv_post_time);
        // The time header appears only on items flagged showTime, and formatTime comes from
        // TeamBaseProvider.
        if (item.showTime) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(formatTime(item.createTime));
        } else {
            timeTextView.setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_order_id, String.format(mContext.getString(R.string.message_order_id), item
                .order_id));

        // TextUtils.isEmpty treats null and empty strings alike, so the order time row is hidden
        // in both cases.
        if (!TextUtils.isEmpty(item.order_time)) {
            helper.setText(R.id.tv_order_time, item.order_time);
            helper.setVisible(R.id.tv_order_time, true);
        } else {
            helper.setGone(R.id.tv_order_time, false);
        }
        helper.setText(R.id.tv_service_type, String.format(mContext.getString(R.string.message_order_service_type),
                item.service_type));
        helper.setText(R.id.tv_real_name, String.format(mContext.getString(R.string.message_order_real_name), TextUtils
                .isEmpty(item.real_name) ? mContext.getString(R.string.info_nodata) : item.real_name));

        // Only sex 0 maps to the girl label; any other value, not just 1, shows the boy label.
        if (item.sex == 0) {
            helper.setText(R.id.tv_sex, String.format(mContext.getString(R.string.message_order_sex), mContext
                    .getString(R.string
                            .girl)));
        } else {
            helper.setText(R.id.tv_sex, String.format(mContext.getString(R.string.message_order_sex), mContext
                    .getString(R.string.boy)));
        }
        helper.setText(R.id.tv_birth, String.format(mContext.getString(R.string.message_order_birth), TextUtils
                .isEmpty(item.birth) ? mContext.getString(R.string.info_nodata) : item.birth));

        LinearLayout supplyInfoLl = helper.getView(R.id.ll_supply);

        // Appending "" turns the current numeric uid into a string so it can be compared with the
        // item's string uid. item.uid must not be null here.
        if (item.uid.equals(UserManager.getInstance(mContext).getUid() + "")) {
            supplyInfoLl.setVisibility(View.VISIBLE);
        } else {
            supplyInfoLl.setVisibility(View.GONE);
        }
        supplyInfoLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the adapter is editable, taps on the block are ignored.
                if (adapter.getEditable()) {
                    return;
                }
                // The uid is checked again at click time before the user center is opened.
                if (item.uid.equals(UserManager.getInstance(mContext).getUid() + "")) {
                    Intent intent = new Intent(mContext, UserCenterActivity.class);
                    intent.putExtra("isFromCompleteInfo", true);
                    mContext.startActivity(intent);
                }
            }
        });


    }

    @Override
    public void convert(final BaseViewHolder helper, MessageTeamItemBean data, int position) {
        bindOrderInfo(helper, data, position);
    }
}
