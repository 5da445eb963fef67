/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the SDK's own audio attachment. The stand-in sends only text and custom messages, so no message
 * carries one; it is here as the type the app casts to.
 */
package com.netease.nimlib.sdk.msg.attachment;

public class AudioAttachment implements MsgAttachment {
    @Override
    public String toJson(boolean send) {
        return "{}";
    }
}
