package cn.lannenia.calculate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.push.PushManager;
import cn.lannenia.calculate.util.LocationHelper;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.TokenStore;
import cn.lannenia.calculate.util.UserManager;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

/**
 * Test support: the app's state as a new process on a fresh install holds it, and a user logged in
 * the way a user logs in.
 */
public final class AppState {

    private AppState() {
    }

    /**
     * Forgets the singletons an earlier test left behind (they hold that test's application, its
     * settings and its database), the event bus with its subscribers and sticky events, and a
     * click debouncer left shut by a click whose test ended before the looper opened it again.
     */
    public static void fresh() {
        ReflectionHelpers.setStaticField(UserManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SpHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(TokenStore.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AdCacheManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PeacockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        MainApplication.wxLoginSource = 0;
    }

    /**
     * Logs in with that phone on the login screen: asks for a code, types the code the server sent
     * and waits until the screen has closed.
     */
    public static void logIn(ApiServer server, String phone) throws Exception {
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.btn_identify).performClick();
        TestServer.waitFor(() -> server.codeFor(phone) != null);
        ((EditText) activity.findViewById(R.id.et_identify_code)).setText(server.codeFor(phone));
        activity.findViewById(R.id.btn_login).performClick();
        TestServer.waitFor(activity::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }
}
