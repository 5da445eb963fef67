/*
 * Lets a view receive message center data, with a flag that marks refresh loads, and a request to
 * clear what it shows.
 */
package cn.lannenia.calculate.main.message.view;

import cn.lannenia.calculate.model.bean.message.MessageCenterBean;

/**
 * 消息中心的数据监听
 */

public interface MessageCenterCallback {
    void showMessages(MessageCenterBean messageCenterBean, boolean isRefresh);

    void clearMessages();
}
