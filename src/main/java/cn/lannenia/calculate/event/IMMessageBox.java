/*
 * Mutable wrapper exposing a single IMMessage through a public field.
 */
package cn.lannenia.calculate.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class IMMessageBox {
    public IMMessage message;
}
