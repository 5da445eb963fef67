/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the login state of the client.
 */
package com.netease.nimlib.sdk;

/**
 * Two states only; the SDK also has states such as KICKOUT.
 */
public enum StatusCode {
    UNLOGIN,
    LOGINED
}
