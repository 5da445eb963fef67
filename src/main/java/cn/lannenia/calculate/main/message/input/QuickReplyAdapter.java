/*
 * Binds quick-reply strings into list rows through BaseQuickAdapter, whose convert callback hands
 * each row to bindReplyText. The first row is styled differently from the rest.
 */
package cn.lannenia.calculate.main.message.input;

import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.CommonUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 快捷回复
 */

public class QuickReplyAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public QuickReplyAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindReplyText(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_content, item);

        TextView contentTv = helper.getView(R.id.tv_content);
        // Only the row at layout position 0 shows the add icon and uses a 10dp left padding. Other
        // rows remove the icon and use 16dp. The right padding is 23dp for every row.
        if (helper.getLayoutPosition() == 0) {
            helper.setVisible(R.id.img_add, true);
            contentTv.setPadding(CommonUtil.dp2px(mContext, 10f), 0, CommonUtil.dp2px(mContext, 23f), 0);
        } else {
            contentTv.setPadding(CommonUtil.dp2px(mContext, 16f), 0, CommonUtil.dp2px(mContext, 23f), 0);
            // Passing false to setGone sets the icon to GONE, so it takes no space in the row.
            helper.setGone(R.id.img_add, false);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindReplyText(helper, item);
    }
}
