/*
 * Turns the link carried by a push launch into a screen to open. SchemeRouter is tried first. If
 * it yields no target screen, the link is either dropped in favour of the main screen or opened in
 * WebViewActivity. Every screen started from a link gets isIntentFromPush=true. The main-screen
 * fallbacks and handleIMMessage do not set it.
 */
package cn.lannenia.calculate.push;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.message.MessageTeamActivityNew;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.util.SchemeRouter;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Opens the screen a launch from a notification asks for. A push notification starts the app with
 * the extra "from_" set to {@link #FROM_KEY} and its link under {@link #URL_KEY}: a wlcc:// route
 * (master list, master home) or a web address. The screens opened this way get "isIntentFromPush"
 * and start MainActivity themselves when they close and no main screen is running.
 */
public class PushIntentHandler {

    public static final String FROM_KEY = "push";
    public static final String URL_KEY = "url";

    /**
     * pushIntent is read only for URL_KEY. Checking that the launch came from a push is left to
     * the caller.
     */
    public static void handleFromPush(Activity activity, Intent pushIntent) {
        String url = pushIntent.getStringExtra(URL_KEY);
        Intent intent = new Intent();
        // Routes that open no screen (share, login) and an empty link lead to the main screen.
        if (!SchemeRouter.resolveIntent(activity, url, intent) || intent.getComponent() == null) {
            if (TextUtils.isEmpty(url) || url.startsWith("wlcc://")) {
                handleDefault(activity);
                return;
            }
            // Here the intent that resolveIntent filled in is reused, with WebViewActivity set as
            // its target.
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("webUrl", url);
        }
        intent.putExtra("isIntentFromPush", true);
        activity.startActivity(intent);
    }

    /**
     * An IM notification with one message opens that team's chat.
     */
    public static void handleIMMessage(Activity activity, IMMessage message) {
        // The session id of the message is the team to open. The other arguments are passed as
        // fixed values.
        MessageTeamActivityNew.start(activity, message.getSessionId(), 0, 0, "");
    }

    public static void handleDefault(Activity activity) {
        // The main screen is started without isIntentFromPush.
        activity.startActivity(new Intent(activity, MainActivity.class));
    }
}
