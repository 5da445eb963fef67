/*
 * Turns an attachment's JSON text back into an object. It reads MsgType, creates the matching
 * class and hands MsgData to that class's parseData. The strings in the switch must match the ones
 * each subclass passes to its super constructor. A mismatch makes the message come back as a plain
 * BaseAttachment.
 */
package cn.lannenia.calculate.main.message.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the app's custom attachments back from their {"MsgType", "MsgData"} text. Registered with the
 * IM SDK at app start.
 */
public class CustomAttachmentParser implements MsgAttachmentParser {

    @Override
    public MsgAttachment parse(String attach) {
        try {
            JSONObject object = new JSONObject(attach);
            // A missing MsgType reads as an empty string and lands in the default branch.
            String type = object.optString("MsgType");
            BaseAttachment attachment;
            switch (type) {
                case "OrderInfo":
                    attachment = new OrderInfoAttachment();
                    break;
                case "CompleteInfo":
                    attachment = new CompleteInfoAttachment();
                    break;
                case "MasterApplyEnd":
                    attachment = new MasterApplyEndAttachment();
                    break;
                case "MasterRefundEnd":
                    attachment = new MasterRefundEndAttachment();
                    break;
                case "SessionEnd":
                    attachment = new SessionEndAttachment();
                    break;
                case "Image":
                    attachment = new ImageAttachment();
                    break;
                case "Audio":
                    attachment = new AudioAttachment2();
                    break;
                default:
                    // Keeping the type string means getType still reports it and toJson writes it
                    // back out.
                    attachment = new BaseAttachment(type);
                    break;
            }
            JSONObject data = object.optJSONObject("MsgData");
            // A missing or non-object MsgData leaves the fields at their defaults instead of
            // failing the parse.
            if (data != null) {
                attachment.parseData(data);
            }
            return attachment;
        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not JSON at all yields null.
            return null;
        }
    }
}
