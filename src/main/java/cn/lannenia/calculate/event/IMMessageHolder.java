/*
 * Wraps an IMMessage passed at construction; the public field stays reassignable afterwards.
 */
package cn.lannenia.calculate.event;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class IMMessageHolder {

    public IMMessageHolder(IMMessage message) {
        this.message = message;
    }

    public IMMessage message;
}
