/*
 * Mutable pair of a text string and an IMMessage, both null by default.
 */
package cn.lannenia.calculate.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageHolder {

    public String text;

    public IMMessage message;
}
