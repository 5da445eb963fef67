package cn.lannenia.calculate.main.message.session;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天界面回调
 */
public interface SessionListener {
    /**
     * 隐藏loading
     */
    void hideLoading();

    /**
     * 显示空
     */
    void showEmpty();

    /**
     * 显示失败
     */
    void showError();

    /**
     * 监听消息
     *
     * @param message 消息内容
     * @return 是否返回成功
     */
    boolean onMessage(IMMessage message);

    /**
     * 监听更新会话
     *
     * @param avatar      头像
     * @param lastTime    聊天时间
     * @param name        昵称
     * @param text        消息内容
     * @param count       未读消息条数
     * @param lastMsgTime 最后一条消息时间
     */
    void onSessionUpdate(String avatar, long lastTime, String name, String text, int count, long lastMsgTime);
}
