/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * sending messages and reading what the stand-in holds (history, recent contacts, unread counts).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** The user looks at the recent contact list: no notification for any session. */
    String MSG_CHATTING_ACCOUNT_ALL = "all";
    /** The user looks at no session. */
    String MSG_CHATTING_ACCOUNT_NONE = null;

    /**
     * Names the session on screen. Its messages then neither count as unread nor notify, and its
     * unread count is cleared.
     */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /**
     * Sends a message: it is marked sending at once; then it is stored, marked success (or fail),
     * and the status observers are told.
     */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Stores the status of a stored message (e.g. read). */
    void updateIMMessageStatus(IMMessage message);

    /** Stores the status, attachment and attachment status of a stored message. */
    void updateIMMessage(IMMessage message);

    /**
     * Messages of the anchor's session beyond the anchor in the given direction, the nearest limit of
     * them, in ascending time order if asc. An anchor of time 0 that is not stored (see
     * MessageBuilder.createEmptyMessage) stands for the newest end when querying old messages.
     */
    InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction, int limit, boolean asc);

    /** Recent contacts, newest first. */
    InvocationFuture<List<RecentContact>> queryRecentContacts();

    int getTotalUnreadCount();

    void clearUnreadCount(String account, SessionTypeEnum sessionType);

    /** The parser every custom attachment is read back with. */
    void registerCustomAttachmentParser(MsgAttachmentParser parser);
}
