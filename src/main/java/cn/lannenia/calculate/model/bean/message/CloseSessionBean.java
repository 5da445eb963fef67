package cn.lannenia.calculate.model.bean.message;

/**
 * Reply of closing a chat session (PATCH api/auth/session/messages). Nothing in it is read; the
 * call succeeds or fails as a whole.
 */
public class CloseSessionBean {
}
