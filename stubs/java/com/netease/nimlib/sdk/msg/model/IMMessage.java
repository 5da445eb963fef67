/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * one message of a session. Built by MessageBuilder; the ones read back from the stand-in are copies
 * of what it stores, with the attachment parsed anew.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.Map;

public interface IMMessage extends Serializable {
    String getUuid();

    /** The session (team id) the message belongs to. */
    String getSessionId();

    SessionTypeEnum getSessionType();

    /** The IM account of the sender. */
    String getFromAccount();

    MsgTypeEnum getMsgType();

    MsgDirectionEnum getDirect();

    MsgStatusEnum getStatus();

    void setStatus(MsgStatusEnum status);

    /** The text of a text message, or the summary given to a custom message. */
    String getContent();

    /** Time of the message in ms. */
    long getTime();

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    AttachStatusEnum getAttachStatus();

    void setAttachStatus(AttachStatusEnum status);

    /** The extension the sender set; null when none. */
    Map<String, Object> getRemoteExtension();

    void setRemoteExtension(Map<String, Object> remoteExtension);

    /** Whether both are the same message (same uuid). */
    boolean isTheSame(IMMessage message);
}
