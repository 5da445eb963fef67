/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * how incoming messages are shown in the status bar.
 */
package com.netease.nimlib.sdk;

import android.app.Activity;

/**
 * Only entrance and small icon; the SDK's config also sets ring, vibration and more.
 */
public class StatusBarNotificationConfig {
    /**
     * The activity a tap on the notification opens. It receives the notified messages as a
     * Serializable ArrayList of IMMessage in the extra "com.netease.nim.EXTRA.NOTIFY_CONTENT".
     */
    public Class<? extends Activity> notificationEntrance;

    /** Small icon of the notification; 0 takes the application's icon. */
    public int notificationSmallIconId;
}
