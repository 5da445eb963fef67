/*
 * Marked only by its MsgType; built here, it sends MsgData as {}.
 */
package cn.lannenia.calculate.main.message.attachment;

/**
 * Custom message for the master's refund that ends the session. It carries no data.
 */
public class MasterRefundEndAttachment extends BaseAttachment {

    public MasterRefundEndAttachment() {
        super("MasterRefundEnd");
    }
}
