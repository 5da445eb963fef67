/*
 * Abstract base for chat input-panel actions. Each subclass supplies perform(), and its owner sets
 * a SessionParams context and a request-code base before use. The icon and title resource ids are
 * fixed when the object is built and are kept through serialization. The context and the
 * request-code base are transient, so after deserialization they are null and 0 until they are set
 * again.
 */
package cn.lannenia.calculate.main.message.action;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import cn.lannenia.calculate.main.message.session.SessionParams;

import java.io.Serializable;

public abstract class BaseAction implements Serializable{
    private transient SessionParams messageContext;
    private int iconRes; // icon
    private int titleRes; // 文字
    private transient int requestCodeBase; // 请求码基址

    public BaseAction(int iconResId, int titleId) {
        this.iconRes = iconResId;
        this.titleRes = titleId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public SessionParams getMessageContext() {
        return messageContext;
    }

    public void setRequestCodeBase(int requestCodeBase) {
        this.requestCodeBase = requestCodeBase;
    }

    /**
     * 组织请求码。通过给定的基本值，变换出新值。<br>
     *     本方法将基本值加1后左移8位，低8位存放请求值。
     * @param requestCode 请求值，取值范围在[0, 255]之间.
     * @return 基于当前模块的基础请求码计算后的值。
     */
    protected int generateRequestCode(int requestCode) {
        // Any bit above the low eight rejects the value, so 256 and every negative number throw.
        // With requestCodeBase 2 and requestCode 1, the result is (3 << 8) + 1 = 769.
        if ((requestCode & 0xFFFFFF00) != 0) {
            throw new IllegalArgumentException("Can only use lower 8 bits for requestCode");
        }
        return ((requestCodeBase + 1) << 8) + (requestCode & 0x000000FF);
    }

    /**
     * 响应onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 执行相应功能
     */
    public abstract void perform();

    public void setMessageContext(SessionParams messageContext) {
        this.messageContext = messageContext;
    }

    /**
     * 发送消息
     */
    protected void sendMessage(IMMessage message) {
        // This throws NullPointerException unless setMessageContext has been called with a context
        // first.
        messageContext.callback.onMessage(message);
    }
}
