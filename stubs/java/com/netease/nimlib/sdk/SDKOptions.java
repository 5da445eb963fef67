/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the options given to NIMClient.init.
 */
package com.netease.nimlib.sdk;

/**
 * Only the notification config; the SDK's options also carry appKey and other settings.
 */
public class SDKOptions {
    /** Status bar notifications of incoming messages; null shows none. */
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
