/*
 * Sets up process-wide state when the app starts: the static instance, the screen size, and the
 * NetEase IM client with its notification entrance and custom attachment parser. Screens reach the
 * alive flag and login check through getInstance, which returns null until onCreate has run. The
 * static fields are read directly.
 */
package cn.lannenia.calculate;

import android.app.Application;
import android.util.DisplayMetrics;

import cn.lannenia.calculate.main.activity.LoadingActivity;
import cn.lannenia.calculate.main.message.attachment.CustomAttachmentParser;
import cn.lannenia.calculate.util.CommonUtil;
import cn.lannenia.calculate.util.LoginChecker;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.msg.MsgService;

/**
 * The application: holds the app-wide instance, the screen size and a few flags shared by
 * screens that do not know each other.
 */
public class MainApplication extends Application {

    private static MainApplication instance;

    /**
     * Screen size in pixels, read once in onCreate.
     */
    public static int screenHeight;
    /**
     * Never updated after onCreate, so a later rotation or size change is not reflected here.
     */
    public static int screenWidth;

    /**
     * Which screen started the last WeChat auth: 1 the login screen, 2 the user centre (binding).
     * Each screen acts on the auth result only when the flag holds its own value.
     */
    public static int wxLoginSource;

    /**
     * Set by the main screen while it exists, so screens opened from a push know whether closing
     * them must open the main screen.
     */
    private boolean mainActivityAlive;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code called during the rest of onCreate can already use getInstance.
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The NetEase IM SDK is initialised here, with LoadingActivity as the notification
        // entrance. A stored IM account logs in at once; the custom message attachments are read
        // back through CustomAttachmentParser.
        SDKOptions options = new SDKOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        options.statusBarNotificationConfig.notificationEntrance = LoadingActivity.class;
        NIMClient.init(this, CommonUtil.getLoginInfo(this), options);
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
    }

    /**
     * Asked anew on each call through LoginChecker; nothing is cached here.
     */
    public boolean isLoggedIn() {
        return LoginChecker.isLoggedIn(this);
    }

    public boolean isMainActivityAlive() {
        return mainActivityAlive;
    }

    public void setMainActivityAlive(boolean alive) {
        // A plain field that is not saved, so a new process starts with false.
        this.mainActivityAlive = alive;
    }
}
