/*
 * Its MsgType alone tells the receiver which card to show.
 */
package cn.lannenia.calculate.main.message.attachment;

/**
 * Custom message for the "完善资料" card asking the user to complete the order information. It carries no data.
 */
public class CompleteInfoAttachment extends BaseAttachment {

    public CompleteInfoAttachment() {
        super("CompleteInfo");
    }
}
