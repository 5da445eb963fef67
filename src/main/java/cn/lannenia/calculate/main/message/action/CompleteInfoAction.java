/*
 * Input-panel action that builds an order message from the session's activity, team id and order
 * id, with the text "完善资料" and an empty CompleteInfoAttachment. It sends the message through
 * MessageUtils rather than through the session callback.
 */
package cn.lannenia.calculate.main.message.action;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.attachment.CompleteInfoAttachment;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 完善资料
 */
public class CompleteInfoAction extends BaseAction {

    public CompleteInfoAction() {
        super(R.drawable.icon_message_ziliao, R.string.input_panel_complete_info);
    }

    @Override
    public void perform() {
        CompleteInfoAttachment attachment = new CompleteInfoAttachment();
        IMMessage message = MessageUtils.createOrderMessage(getMessageContext().activity, getMessageContext().teamId, getMessageContext().orderId, "完善资料", attachment);
        MessageUtils.sendMessage(message, false);
    }
}
