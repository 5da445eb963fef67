/*
 * Renders plain text messages in a team chat as view type 1. Shared header views are bound first
 * by bindCommonViews from TeamBaseProvider. The bubble is then styled by comparing the message's
 * uid with the current user's uid. The user's own messages get the send background with white
 * text, and others get the receive background with dark grey text.
 */
package cn.lannenia.calculate.main.message.provider;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.UserManager;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 群消息的文本类型
 */

public class TeamTextProvider extends TeamBaseProvider {


    public TeamTextProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 1;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_text;
    }

    public void bindTextMessage(final BaseViewHolder helper, final MessageTeamItemBean item, int position) {
        bindCommonViews(helper, item);
        /**设置聊天内容**/
        if (item.uid.equals(UserManager.getInstance(mContext).getUid() + "")) {
            helper.setBackgroundRes(R.id.tv_message_text, R.drawable.bg_message_send);
            helper.setTextColor(R.id.tv_message_text, mContext.getResources().getColor(R.color.white));
        } else {
            helper.setBackgroundRes(R.id.tv_message_text, R.drawable.bg_message_receive);
            helper.setTextColor(R.id.tv_message_text, mContext.getResources().getColor(R.color.color_494949));

        }
        helper.setText(R.id.tv_message_text, item.content);

    }

    @Override
    public void convert(final BaseViewHolder helper, MessageTeamItemBean data, int position) {
        bindTextMessage(helper, data, position);
    }


}
