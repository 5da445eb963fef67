/*
 * Base of the custom IM attachments. toJson wraps whatever packData returns under MsgData next to
 * the type. CustomAttachmentParser picks the class by MsgType and calls parseData. Subclasses
 * override both hooks; this class only round-trips the raw text.
 */
package cn.lannenia.calculate.main.message.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attachment of the app's custom messages, carried as {"MsgType": type, "MsgData": {...}} (the
 * same body the server's session history holds). Each type writes and reads its own MsgData; a type
 * this app does not know keeps its MsgData as it came.
 */
public class BaseAttachment implements MsgAttachment {
    private final String type;
    /**
     * MsgData as raw JSON text, set only by this class's parseData; subclasses that override
     * parseData leave it null.
     */
    private String data;

    public BaseAttachment(String type) {
        this.type = type;
    }

    /**
     * "OrderInfo", "CompleteInfo", "MasterApplyEnd", "MasterRefundEnd", "SessionEnd", "Image" or
     * "Audio".
     */
    public String getType() {
        return type;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject object = new JSONObject();
        try {
            object.put("MsgType", type);
            // If packData throws, the JSON still carries MsgType but leaves MsgData out.
            object.put("MsgData", packData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    protected JSONObject packData() throws JSONException {
        // A fresh object is parsed on every call, so callers changing the result do not alter the
        // stored text; with nothing stored, MsgData is {}.
        return data != null ? new JSONObject(data) : new JSONObject();
    }

    protected void parseData(JSONObject data) {
        this.data = data.toString();
    }
}
