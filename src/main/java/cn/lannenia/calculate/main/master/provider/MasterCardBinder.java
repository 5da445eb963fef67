/*
 * Static helpers that fill the master and comment card views shared by list rows;
 * HotCommentProvider calls both and passes true for isHotComment. Each helper looks up child views
 * by id on the holder. It writes a field only when the matching bean is present, so a null bean
 * leaves what a recycled view showed before.
 */
package cn.lannenia.calculate.main.master.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.DateFormatter;
import cn.lannenia.calculate.model.bean.master.HotCommon;
import cn.lannenia.calculate.model.bean.master.MasterCommonBean;
import cn.lannenia.calculate.view.AutoWrapView;
import cn.lannenia.common.image.ETNetImageView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MasterCardBinder {

    /**
     * bind master
     */
    public static void bindMaster(BaseViewHolder helper, HotCommon.MasterBean data) {
        ETNetImageView ivHead = helper.getView(R.id.iv_master_head);
        // A null master skips every field, so the head image, name, intro and price keep their
        // previous content.
        if (data != null) {
            ivHead.loadImage(data.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);
            helper.setText(R.id.tv_master_name, data.getReal_name());
            String desc = data.getIntro();
            helper.setText(R.id.tv_master_desc, desc);
            String price = CommonUtil.formatPrice(data.getPrice(), "");
            helper.setText(R.id.tv_price, price);
        }
    }

    public static void bindComment(BaseViewHolder helper, MasterCommonBean data, boolean isHotComment) {
        // setGone's flag means visible: hot comments show the cs_master block and plain comments
        // hide it.
        helper.setGone(R.id.cs_master, isHotComment);
        ETNetImageView ivHead = helper.getView(R.id.iv_head);
        Context context = ivHead.getContext();

        if (data != null) {
            //user info
            MasterCommonBean.UserBean user = data.getUser();
            if (user != null) {
                ivHead.loadImage(user.getAvatar(), R.drawable.img_load_holder, R.drawable.img_error_holder);
                helper.setText(R.id.tv_name, user.getName());
            }

            //service info
            MasterCommonBean.ServiceInfoBean serviceInfo = data.getService_info();
            if (serviceInfo != null) {
                helper.setText(R.id.tv_type, context.getString(R.string.have_bought, serviceInfo.getService_name()));
            }

            //publish time
            String time = DateFormatter.format(data.getCreate_time(), "yyyy-MM-dd");
            helper.setText(R.id.tv_time, time);

            String comment = data.getContent();
            if (TextUtils.isEmpty(comment)) {
                // Null or empty content falls back to the common_default string, so the comment
                // line is never blank.
                comment = context.getString(R.string.common_default);
            }
            helper.setText(R.id.tv_comment, comment);

            // The label row is visible only for plain comments. It is emptied before every fill,
            // so a recycled view never keeps labels from an earlier item.
            helper.setGone(R.id.auto_wrap, !isHotComment);
            AutoWrapView tvContainer = helper.getView(R.id.auto_wrap);
            tvContainer.removeAllViews();
            if (!isHotComment) {
                List<String> labels = data.getLabels();
                if (labels != null && labels.size() > 0) {
                    for (int i = 0; i < labels.size(); i++) {
                        TextView txtView = new TextView(context);
                        txtView.setText(labels.get(i));
                        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                        // The index is passed so each label's style can depend on its place in the
                        // list.
                        CommonUtil.setLabelStyle(txtView, i);
                        tvContainer.addView(txtView);
                    }
                } else {
                    // A plain comment with no labels hides the row again, so the empty row takes
                    // no space.
                    helper.setGone(R.id.auto_wrap, false);
                }
            }
        }
    }
}
