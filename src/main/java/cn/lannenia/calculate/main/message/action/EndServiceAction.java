/*
 * Input-panel action that asks for confirmation before ending the service. Only the positive
 * button does anything. It sends a SessionEndAttachment order message through MessageUtils, posts
 * an empty FlagHolder on the default EventBus, and then opens the comment screen for the order.
 * The dialog's title and message are fixed strings, and its cancel button has no listener.
 */
package cn.lannenia.calculate.main.message.action;

import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.customview.ConfirmDialog;
import cn.lannenia.calculate.event.FlagHolder;
import cn.lannenia.calculate.main.message.CommentServiceActivity;
import cn.lannenia.calculate.main.message.attachment.MessageUtils;
import cn.lannenia.calculate.main.message.attachment.SessionEndAttachment;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 结束服务
 */
public class EndServiceAction extends BaseAction {

    public EndServiceAction() {
        super(R.drawable.icon_message_jieshu, R.string.input_panel_end);
    }

    @Override
    public void perform() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getMessageContext().activity);
        confirmDialog.setTitle("确定结束服务？");
        confirmDialog.setMessage("确定后，跟大师的对话终止，本次咨询服务将结束。");
        confirmDialog.setDismissible(false);
        // The listener calls getMessageContext() when the button is clicked, so it uses the
        // context that is set at confirmation time, not the one set when the dialog opened.
        confirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEndAttachment attachment = new SessionEndAttachment();
                IMMessage message = MessageUtils.createOrderMessage(getMessageContext().activity, getMessageContext().teamId, getMessageContext().orderId, "结束服务", attachment);
                MessageUtils.sendMessage(message, false);
                FlagHolder holder=new FlagHolder();
                EventBus.getDefault().post(holder);
                // The order id must parse as a long to open the comment screen. If it does not,
                // the exception is printed, and the message and event have already gone out.
                try {
                    CommentServiceActivity.start(getMessageContext().activity, Long.parseLong(getMessageContext().orderId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        confirmDialog.setNegativeButton(R.string.btn_cancel, null);
        confirmDialog.show();
    }
}
