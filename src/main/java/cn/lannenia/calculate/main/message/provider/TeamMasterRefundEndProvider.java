/*
 * Renders the row for type 7: the common views plus a content bubble whose background and text
 * color depend on whether the logged-in user sent the message. It has no buttons or click handling
 * of its own.
 */
package cn.lannenia.calculate.main.message.provider;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.UserManager;

import com.chad.library.adapter.base.BaseViewHolder;

public class TeamMasterRefundEndProvider extends TeamBaseProvider {

    public TeamMasterRefundEndProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 7;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_master_refund_end;
    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        bind(helper, item, position);
    }

    public void bind(BaseViewHolder helper, final MessageTeamItemBean data, int position) {
        bindCommonViews(helper, data);


        // Own rows use the send bubble with white text; others use the receive bubble with dark
        // text.
        if (data.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
            //自己的消息
            helper.setBackgroundRes(R.id.tv_content, R.drawable.bg_message_send);
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(R.color.white));
        } else {

            helper.setBackgroundRes(R.id.tv_content, R.drawable.bg_message_receive);
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(R.color.color_494949));
        }

    }

}
