/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * a session's entry in the recent contact list: its last message and unread count.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface RecentContact {
    /** The session id (team id). */
    String getContactId();

    SessionTypeEnum getSessionType();

    int getUnreadCount();

    /** Time of the last message in ms. */
    long getTime();

    /** Content of the last message. */
    String getContent();

    MsgTypeEnum getMsgType();

    /** Attachment of the last message, or null. */
    MsgAttachment getAttachment();
}
