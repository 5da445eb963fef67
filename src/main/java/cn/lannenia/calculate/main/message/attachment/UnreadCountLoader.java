/*
 * Reads the total unread count synchronously from MsgService and posts it on the default EventBus
 * as a sticky event. The new event replaces any earlier sticky UnreadCountEvent.
 */
package cn.lannenia.calculate.main.message.attachment;

import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;

import org.greenrobot.eventbus.EventBus;

/**
 * Reads the IM's total unread count again and hands it to the screens with unread badges as a
 * sticky UnreadCountEvent, so a screen that registers later still gets the latest count.
 */
public class UnreadCountLoader {

    public static class UnreadCountEvent {
        private final int count;

        public UnreadCountEvent(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * Nothing here refreshes the count on its own; call it whenever the read state changes so the
     * badges catch up.
     */
    public static void refreshUnreadCount(Context context) {
        int count = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        EventBus.getDefault().postSticky(new UnreadCountEvent(count));
    }
}
