/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * turns the text of a custom attachment back into an attachment (MsgService.registerCustomAttachmentParser).
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
