/*
 * Renders a team message offering two buttons, continue asking and end service, styled by sender
 * after the common views. One click listener is shared by all rows and reads the tapped row's item
 * from the button tag. Continue sends a text message to the item's team. End asks for
 * confirmation, then sends an order message with a SessionEndAttachment, posts a FlagHolder event
 * and opens CommentServiceActivity for the order. Both actions are skipped in edit mode and on the
 * user's own rows.
 */
package cn.lannenia.calculate.main.message.provider;

import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.FlagHolder;
import cn.lannenia.calculate.main.message.CommentServiceActivity;
import cn.lannenia.calculate.main.message.adapter.MessageTeamAdapter;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.attachment.SessionEndAttachment;
import cn.lannenia.calculate.model.bean.message.MessageTeamItemBean;
import cn.lannenia.calculate.util.UserManager;

import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.greenrobot.eventbus.EventBus;

public class TeamMasterApplyEndProvider extends TeamBaseProvider {

    public TeamMasterApplyEndProvider(MessageTeamAdapter adapter) {
        super(adapter);
    }

    @Override
    public int viewType() {
        return 6;
    }

    @Override
    public int layout() {
        return R.layout.layout_team_master_apply_end;
    }

    @Override
    public void convert(BaseViewHolder helper, MessageTeamItemBean item, int position) {
        bind(helper, item, position);
    }

    public void bind(BaseViewHolder helper, final MessageTeamItemBean data, int position) {
        // Tags are set on every bind so recycled buttons always carry the item currently shown.
        helper.getView(R.id.tv_continue).setTag(data);
        helper.getView(R.id.tv_end).setTag(data);
        bindCommonViews(helper, data);
        int textColor;
        // Own rows: white text on the send bubble, dark text on both buttons; received rows use
        // the reverse.
        if (data.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
            //自己的消息
            helper.setBackgroundRes(R.id.tv_content, R.drawable.bg_message_send);
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(R.color.white));
            helper.setBackgroundRes(R.id.tv_continue, R.drawable.bg_message_send_btn);
            helper.setTextColor(R.id.tv_continue, mContext.getResources().getColor(R.color.color_494949));
            helper.setBackgroundRes(R.id.tv_end, R.drawable.bg_message_send_btn);
            textColor = mContext.getResources().getColor(R.color.color_494949);

        } else {

            helper.setBackgroundRes(R.id.tv_content, R.drawable.bg_message_receive);
            helper.setTextColor(R.id.tv_content, mContext.getResources().getColor(R.color.color_494949));
            helper.setBackgroundRes(R.id.tv_continue, R.drawable.bg_message_receive_btn);
            helper.setTextColor(R.id.tv_continue, mContext.getResources().getColor(R.color.white));
            helper.setBackgroundRes(R.id.tv_end, R.drawable.bg_message_receive_btn);
            textColor = mContext.getResources().getColor(R.color.white);


        }
        helper.setTextColor(R.id.tv_end, textColor);

        // Both buttons share one listener, which tells them apart by view id.
        helper.setOnClickListener(R.id.tv_continue, clickListener);
        helper.setOnClickListener(R.id.tv_end, clickListener);

    }

    /**
     * One listener serves both buttons and picks the action by view id. The tapped row's item is
     * the button's tag, set in bind().
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // In edit mode, taps on either button are ignored.
            if (adapter.getEditable()) {
                return;
            }
            final MessageTeamItemBean currentItem = (MessageTeamItemBean) v.getTag();

            if (v.getId() == R.id.tv_continue) {
                // Only the other party's message triggers the reply; on the user's own row the tap
                // does nothing.
                if (!currentItem.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
                    // Sends the fixed "继续提问" text to the item's team and order as a team session
                    // message.
                    MessageUtils.sendMessage(MessageUtils.createTextMessage(mContext, currentItem.team_id, currentItem.order_id, "继续提问", SessionTypeEnum.Team), false);

                }
            } else if (v.getId() == R.id.tv_end) {

                // On the user's own row the end button does nothing.
                if (currentItem.uid.equals(String.valueOf(UserManager.getInstance(mContext).getUid()))) {
                    return;
                }

                ConfirmDialog dialog = new ConfirmDialog(mContext);
                dialog.setTitle("确定结束服务？");
                dialog.setMessage("确定后，跟大师的的对话终止，本次咨询服务将结束。");
                // The dialog can only be closed through its buttons.
                dialog.setDismissible(false);
                dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order message carrying a SessionEndAttachment, then a FlagHolder event,
                        // then the rating screen, in that order.
                        SessionEndAttachment attachment = new SessionEndAttachment();
                        MessageUtils.sendMessage(MessageUtils.createOrderMessage(mContext,
                                currentItem.team_id, currentItem.order_id, "结束服务", attachment), false);
                        FlagHolder mFlagHolder = new FlagHolder();
                        EventBus.getDefault().post(mFlagHolder);
                        try {
                            // order_id is a string; if it does not parse as a long, the rating
                            // screen is not opened, but the message and event have already been
                            // sent.
                            CommentServiceActivity.start(mContext, Long.parseLong(currentItem.order_id));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                dialog.setNegativeButton(R.string.btn_cancel, null);
                dialog.show();
            }
        }
    };
}
