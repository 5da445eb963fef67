/*
 * Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves:
 * the kind of a message.
 */
package com.netease.nimlib.sdk.msg.constant;

/**
 * Only text and custom; the SDK's enum also has kinds such as image, audio and file.
 */
public enum MsgTypeEnum {
    text, custom
}
