/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the attachment of a custom message. The stand-in stores and carries it as the text toJson gives
 * and reads it back through the registered MsgAttachmentParser.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    /** send is true when the text goes to the server, false when it is kept on the device. */
    String toJson(boolean send);
}
