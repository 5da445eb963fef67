package cn.lannenia.calculate.main.message.attachment;

/**
 * Custom message for the end of the session. It carries no data.
 */
public class SessionEndAttachment extends BaseAttachment {

    public SessionEndAttachment() {
        super("SessionEnd");
    }
}
