/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the transfer state of a message's attachment.
 */
package com.netease.nimlib.sdk.msg.constant;

/**
 * The SDK also has transferring and fail; a message here never takes those states.
 */
public enum AttachStatusEnum {
    def, transferred
}
