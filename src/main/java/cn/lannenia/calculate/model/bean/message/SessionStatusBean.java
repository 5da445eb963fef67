/*
 * Holds whether a chat session has been finished, as the server reports it.
 */
package cn.lannenia.calculate.model.bean.message;

/**
 * State of a chat session (api/auth/session/messages/status): whether it has been finished.
 */
public class SessionStatusBean {

    /**
     * finished : false
     */

    private boolean finished;

    /**
     * This is false when the reply had no finished value, because a boolean field starts out
     * false.
     */
    public boolean isFinished() {
        return finished;
    }
}
