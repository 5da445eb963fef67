/*
 * Renders a team chat row with a content bubble and a complete button. After the common views,
 * bubble and button colors are swapped by sender, and tapping the button opens UserCenterActivity
 * with isFromCompleteInfo set to true. That happens only on rows sent by another user and only
 * while the adapter is not in edit mode.
 */
package cn.lannenia.calculate.main.message.provider;

import android.content.Intent;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.center.UserCenterActivity;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.UserManager;

import com.chad.library.adapter.base.BaseViewHolder;

public class TeamCompleteInfoProvider extends TeamBaseProvider {
    @Override
    public int viewType() {
        return 5;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_complete_info;
    }

    public TeamCompleteInfoProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        bind(helper, item, position);
    }

    public void bind(BaseViewHolder helper, final MessageTeamItemBean data, int position) {
        bindCommonViews(helper, data);

        int textColor;

        // Own rows get white text on the send bubble and dark button text; received rows use the
        // reverse.
        if (data.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
            //自己的消息
            helper.setBackgroundRes(R.id.tv_content, R.drawable.bg_message_send);
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(R.color.white));
            helper.setBackgroundRes(R.id.tv_complete, R.drawable.bg_message_send_btn);
            textColor = mContext.getResources().getColor(R.color.color_494949);
        } else {
            helper.setBackgroundRes(R.id.tv_content, R.drawable.bg_message_receive);
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(R.color.color_494949));
            helper.setBackgroundRes(R.id.tv_complete, R.drawable.bg_message_receive_btn);
            textColor = mContext.getResources().getColor(R.color.white);

        }
        helper.setTextColor(R.id.tv_complete, textColor);
        helper.setOnClickListener(R.id.tv_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In edit mode, taps on the button are ignored.
                if (adapter.getEditable()) {
                    return;
                }

                // The sender's own copy of the message shows the button but does not react to it.
                if (!data.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
                    Intent intent = new Intent(mContext, UserCenterActivity.class);
                    intent.putExtra("isFromCompleteInfo", true);
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
