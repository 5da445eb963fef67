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
     * @param orderId       订单id
     * @param masterId      大师id
     * @param userName      对方昵称
     * @param serviceType   服务类型
     * @param serviceTypeId 服务类型id
     * @param orderTime     下单时间
     */
    void onSessionUpdate(String orderId, long masterId, String userName, String serviceType, int serviceTypeId, long orderTime);
}
