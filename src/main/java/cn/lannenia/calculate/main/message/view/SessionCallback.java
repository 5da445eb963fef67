/*
 * Lets a view receive chat session data, with a flag that marks refresh loads, and a request to
 * clear the session.
 */
package cn.lannenia.calculate.main.message.view;

import cn.lannenia.calculate.model.bean.message.SessionBean;

/**
 * 聊天的回调监听
 */

 public interface SessionCallback {

    void showSession(SessionBean sessionBean, boolean isRefresh);

    void clearSession();

}
