package cn.lannenia.calculate.main.message.session;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天界面回调
 */
public interface SessionListener {
    /**
     * 会话已结束（从服务器拉取记录）
     */
    void onSessionFinished();

    /**
     * 消息列表开始滚动
     */
    void onMessageListScroll();

    /**
     * 输入面板或键盘展开
     */
    void onInputPanelExpand();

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
