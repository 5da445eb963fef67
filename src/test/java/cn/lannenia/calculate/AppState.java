/*
 * Resets the process-wide state that tests run against, and puts a logged-in user into it. fresh()
 * runs from the suites' @Before methods, ahead of any server start, so that static singletons, the
 * event bus and the IM client don't carry over from an earlier test. logIn() drives the real login
 * screen from start to finish. signedIn() and signedInWithWechat() take login data from Backstage
 * and write it straight into UserManager, so they skip the UI.
 */
package cn.lannenia.calculate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.message.audio.MessageAudioManager;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.push.PushManager;
import cn.lannenia.calculate.share.ShareManager;
import cn.lannenia.calculate.util.LocationHelper;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.TokenStore;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.calculate.view.InputDialog;
import cn.lannenia.common.statistics.ExposureTracker;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.pingplusplus.android.Pingpp;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.Map;

import stubserver.ApiServer;

/**
 * Test support: the app's state as a new process on a fresh install holds it, and a user logged in
 * the way a user logs in (through the login screen) or as the login screen leaves it.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * Forgets the singletons an earlier test left behind (they hold that test's application, its
     * settings and its database), the event bus with its subscribers and sticky events, what the
     * IM stand-in holds (login, teams, messages, observers), the statics the screens keep, the
     * Ping++ stand-in's paid answer, FileProvider's storage roots and a click debouncer left shut
     * by a click whose test ended before the looper opened it again.
     */
    public static void fresh() {
        // The old DBHelper is fetched before its field is cleared so that its database is closed,
        // not just dropped.
        DBHelper cache = ReflectionHelpers.getStaticField(DBHelper.class, "instance");
        if (cache != null) {
            cache.close();
        }
        // With each field nulled, the next getInstance call builds a new object bound to this
        // test's application. The field names must match the real private fields, or
        // ReflectionHelpers fails at run time.
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SpHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(TokenStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        // This class names its singleton field sInstance, unlike the others.
        ReflectionHelpers.setStaticField(AdCacheManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PeacockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ShareManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MessageAudioManager.class, "instance", null);
        // With defaultInstance null, EventBus.getDefault() builds a new bus. clearCaches() also
        // empties EventBus's static subscriber-method cache.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.clearCaches();
        NIMClient.reset();
        ExposureTracker.getShownTimes().clear();
        InputDialog.keepOpen = false;
        MainApplication.wxLoginSource = 0;
        Pingpp.answerPaidForTest(false);
        // The map is cleared in place, so FileProvider keeps using the same map object.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Logs in with that phone on the login screen: asks for a code, types the code the server sent
     * and waits until the screen has closed.
     */
    public static void logIn(ApiServer server, String phone) throws Exception {
        // setup() takes the screen through create, start and resume, so its views exist and take
        // clicks.
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_identify).performClick();
        // The code request is answered on another thread. waitFor keeps running the main looper
        // until the server has recorded a code for this phone.
        TestServer.waitFor(() -> server.codeFor(phone) != null);
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(server.codeFor(phone));
        activity.findViewById(R.id.btn_login).performClick();
        // The screen finishes only once login has gone through, so returning here means the login
        // has been stored.
        TestServer.waitFor(activity::isFinishing);
        // Drops the activities the login screen started, so a test's later getNextStartedActivity
        // sees only the starts it causes itself.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Signs the phone in at the server and keeps the login as the login screen does (a previous
     * user's data cleared); returns the login data (uid, acctk, type, im_account).
     */
    public static JsonObject signedIn(ApiServer server, String phone) throws IOException {
        return storeLogin(Backstage.signIn(server, phone));
    }

    /** Signs a WeChat person in at the server (no phone bound) and keeps the login the same way. */
    public static JsonObject signedInWithWechat(ApiServer server, String openid, String nickname)
            throws IOException {
        return storeLogin(Backstage.signInWithWechat(server, openid, nickname));
    }

    /**
     * clearUser() runs first so that no field from an earlier user survives. The nested im_account
     * supplies accid and token. A missing key makes Gson return null and the getAs call throw. The
     * same object is returned, so callers can pass it on as the user to Backstage.
     */
    private static JsonObject storeLogin(JsonObject login) {
        UserManager user = UserManager.getInstance(RuntimeEnvironment.getApplication());
        user.clearUser();
        user.setUid(login.get("uid").getAsLong());
        user.setAcctk(login.get("acctk").getAsString());
        user.setType(login.get("type").getAsInt());
        user.setImAccid(login.getAsJsonObject("im_account").get("accid").getAsString());
        user.setImToken(login.getAsJsonObject("im_account").get("token").getAsString());
        return login;
    }
}
