/*
 * Binds one order row per OrderStatusBean. Each row shows the master's avatar and name, order
 * number, creation time, consult type and price. A status label and an action button take their
 * text, colours and background from the order status. Clicks on the cancel, cs_center and action
 * views are registered as child clicks of the adapter. Rows in status 1, 4 or 5 also get tracking
 * info on their ETADLayout, carrying the service and master ids.
 */
package cn.lannenia.calculate.main.order.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.order.OrderStatusBean;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.DateFormatter;
import cn.lannenia.common.image.ETNetImageView;
import cn.lannenia.common.statistics.ETADLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderLiAdapter extends BaseQuickAdapter {

    /**
     * The raw data list must hold OrderStatusBean items, since convert casts every item to that
     * type.
     */
    public OrderLiAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindOrder(helper, (OrderStatusBean) item);
    }

    protected void bindOrder(BaseViewHolder helper, OrderStatusBean item) {
        Context context = helper.itemView.getContext();
        // These defaults give a grey canceled label and a grey remove_order action. Statuses
        // missing from the switch keep all of them, and 6 and 7 replace only the label text,
        // keeping the grey colours and the remove_order action.
        int buyStatusTextId = R.string.canceled;
        int buyStatusColorId = R.color.color_91999f;

        int actionTextColorId = R.color.color_91999f;
        int actionTextId = R.string.remove_order;
        int actionBackgroundId = R.drawable.shape_cecece_r50_s2;

        ((ETNetImageView) helper.getView(R.id.iv_master)).loadImage(item.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);
        helper.setText(R.id.order_number, context.getString(R.string.order_number, String.valueOf(item.getOrder_id())));
        helper.setText(R.id.tv_order_time, DateFormatter.format(item.getCreate_time(), "yyyy-MM-dd HH:mm"));
        helper.setText(R.id.tv_master_name, item.getMaster_name());
        helper.setText(R.id.tv_master_column, context.getString(R.string.consult, item.getService_type().getName()));
        helper.setText(R.id.tv_price, CommonUtil.formatPrice(item.getAmount(), ""));

        int orderStatus = item.getOrder_status();
        switch (orderStatus) {
            case 1://待支付
                buyStatusTextId = R.string.no_payment;
                buyStatusColorId = R.color.color_ff7c92;

                actionTextColorId = R.color.white;
                actionTextId = R.string.immediate_payment;
                actionBackgroundId = R.drawable.shape_ff7c92_r50;
                break;
            case 4://服务中
                buyStatusTextId = R.string.under_way;
                buyStatusColorId = R.color.color_ffcd00;

                actionTextColorId = R.color.white;
                actionTextId = R.string.consult_master;
                actionBackgroundId = R.drawable.shape_ffcd00_r50;
                break;
            case 5://待评价
                buyStatusTextId = R.string.to_be_evaluated;
                buyStatusColorId = R.color.color_66dab5;

                actionTextColorId = R.color.white;
                actionTextId = R.string.evaluate_service;
                actionBackgroundId = R.drawable.shape_66dab5_r50;
                break;
            case 6://已完成
                buyStatusTextId = R.string.finished;
                break;
            case 7://待退款
                buyStatusTextId = R.string.waiting_refund;
                break;
        }
        // setGone shows the cancel view only for status 1 and hides it otherwise. It is set on
        // every bind because row views are reused.
        helper.setGone(R.id.tv_cancel_order, orderStatus == 1);
        helper.setText(R.id.tv_order_status, context.getString(buyStatusTextId));
        helper.setTextColor(R.id.tv_order_status, ContextCompat.getColor(context, buyStatusColorId));
        helper.setText(R.id.order_op, context.getString(actionTextId));
        helper.setTextColor(R.id.order_op, ContextCompat.getColor(context, actionTextColorId));
        // These registrations send taps on the three views to the adapter's item-child click
        // listener; nothing handles them here.
        helper.addOnClickListener(R.id.tv_cancel_order);
        helper.addOnClickListener(R.id.cs_center);
        helper.addOnClickListener(R.id.order_op);
        helper.setBackgroundRes(R.id.order_op, actionBackgroundId);
        ETADLayout etLayout = helper.getView(R.id.et_layout);
        // -1 means no tracking. Only statuses 1, 4 and 5 map to an id, e.g. status 6 keeps -1 and
        // skips the block below.
        int adId = -1;
        if (orderStatus == 1) {//待付款
            adId = -301;
        } else if (orderStatus == 4) {//服务中
            adId = -302;
        } else if (orderStatus == 5) {//待评价
            adId = -303;
        }
        if (adId != -1) {
            try {
                // Track info is set before the JSON is built, so a JSONException leaves it set but
                // skips setPosInfo.
                etLayout.setTrackInfo(adId, 3, 0);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("service_id", item.getService_type().getId());
                jsonObject.put("master_id", item.getMaster_id());

                etLayout.setPosInfo("", "", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
