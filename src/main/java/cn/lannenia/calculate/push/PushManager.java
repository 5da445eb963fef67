/*
 * Offers the push lifecycle calls as a process-wide singleton. Each call only writes a log line,
 * so the order in which they are called changes nothing.
 */
package cn.lannenia.calculate.push;

import android.content.Context;

import cn.lannenia.common.Logger;

/**
 * Stand-in for the app's push service. No push SDK is bound: the calls its callers make (init and
 * start at app start, onLogin and onLogout with the session) only log, no device is registered and
 * no push ever arrives.
 */
public class PushManager {

    private static PushManager instance;

    private PushManager() {
    }

    /**
     * The context argument is not used. Every caller gets the same instance.
     */
    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void init() {
        // This only logs and registers nothing.
        Logger.log("push: init (no push SDK)");
    }

    public void start() {
        Logger.log("push: start (no push SDK)");
    }

    public void onLogin() {
        // Nothing is tied to the user, so the session state has no push-side effect.
        Logger.log("push: onLogin (no push SDK)");
    }

    public void onLogout() {
        Logger.log("push: onLogout (no push SDK)");
    }
}
