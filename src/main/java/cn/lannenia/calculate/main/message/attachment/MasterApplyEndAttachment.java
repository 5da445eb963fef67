/*
 * Marked only by its MsgType; built here, it sends MsgData as {}.
 */
package cn.lannenia.calculate.main.message.attachment;

/**
 * Custom message for the master's request to end the session. It carries no data.
 */
public class MasterApplyEndAttachment extends BaseAttachment {

    public MasterApplyEndAttachment() {
        super("MasterApplyEnd");
    }
}
