/*
 * Input-panel action whose perform() sends an order message at once, with no confirmation step.
 * The message carries a new MasterApplyEndAttachment and the text "申请结束", is built from the
 * session's activity, team id and order id, and is sent through MessageUtils.
 */
package cn.lannenia.calculate.main.message.action;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.attachment.MasterApplyEndAttachment;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 结束申请
 */
public class EndApplyAction extends BaseAction {

    public EndApplyAction() {
        super(R.drawable.icon_message_tuikuan, R.string.input_panel_end_apply);
    }

    @Override
    public void perform() {
        MasterApplyEndAttachment attachment = new MasterApplyEndAttachment();
        IMMessage message = MessageUtils.createOrderMessage(getMessageContext().activity, getMessageContext().teamId, getMessageContext().orderId, "申请结束", attachment);
        MessageUtils.sendMessage(message, false);
    }
}
