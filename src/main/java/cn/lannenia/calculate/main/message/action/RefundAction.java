/*
 * Input-panel action that waits for the user to confirm in a ConfirmDialog2. It then sends a
 * MasterRefundEndAttachment order message with the text "退款并结束" through MessageUtils, and posts a
 * FlagHolder on the default EventBus.
 */
package cn.lannenia.calculate.main.message.action;

import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog2;
import cn.lannenia.calculate.event.FlagHolder;
import cn.lannenia.calculate.main.message.attachment.MasterRefundEndAttachment;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 退款
 */
public class RefundAction extends BaseAction {

    public RefundAction() {
        super(R.drawable.icon_message_tuikuan, R.string.input_panel_end_refund);
    }

    @Override
    public void perform() {
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(getMessageContext().activity);
        confirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterRefundEndAttachment attachment = new MasterRefundEndAttachment();
                IMMessage message = MessageUtils.createOrderMessage(getMessageContext().activity, getMessageContext().teamId, getMessageContext().orderId, "退款并结束", attachment);
                MessageUtils.sendMessage(message, false);
                FlagHolder holder=new FlagHolder();
                holder.enabled=true;
                // The label is read from the dialog when the button is clicked, not when the
                // dialog is built. enabled is set to true, whereas EndServiceAction posts its
                // FlagHolder without setting any field.
                holder.label=confirmDialog.getLabel();
                EventBus.getDefault().post(holder);
            }
        });
        confirmDialog.setDismissible(false);
        confirmDialog.setNegativeButton(R.string.btn_cancel, null);
        confirmDialog.show();
    }
}
