/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * registering observers of incoming messages, message status and recent contacts
 * (register true adds, false removes).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeMsgStatus(Observer<IMMessage> observer, boolean register);

    /** Told the recent contacts that changed. */
    void observeRecentContact(Observer<List<RecentContact>> observer, boolean register);
}
