/*
 * Checks LoadingActivity's launcher start: where it goes depending on a saved user,
 * open_app_count, and push or IM notification extras; how it handles its permission answer; and
 * which services and caches it fills. Every test starts from AppState.fresh() and a new ApiServer.
 * Some follow the whole chain with StartApp.launch; others use StartApp.open and check only the
 * first intent started.
 */
package cn.lannenia.calculate.main.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.StartApp;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.main.homepage.ui.HomePageFragment;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.message.MessageTeamActivityNew;
import cn.lannenia.calculate.main.message.attachment.UnreadCountLoader;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.calculate.push.PushIntentHandler;
import cn.lannenia.calculate.util.FileInfoStore;
import cn.lannenia.calculate.util.LocationHelper;
import cn.lannenia.calculate.util.SpHelper;
import cn.lannenia.calculate.util.UserManager;

import com.amap.api.location.AMapLocation;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * JUnit makes a new instance for each test, so this is always the application of the running
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        TestServer.start();
    }

    /**
     * No component set; StartApp.open sets it to LoadingActivity.
     */
    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void aFirstStartWithNoUserLandsOnTheLoginScreenAndClosingItOnTheMainScreen() throws Exception {
        // No saved user and open_app_count at zero makes this a first start, which rests on the
        // login screen.
        Activity screen = StartApp.launch(launcher());
        assertEquals(LoginActivity.class, screen.getClass());

        screen.findViewById(R.id.iv_close).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStartWithASavedUserLandsOnTheMainScreenWithItsThreeTabs() throws Exception {
        // A uid and token saved beforehand make the start see a logged-in user.
        UserManager.getInstance(app).setUid(7);
        UserManager.getInstance(app).setAcctk("saved");

        Activity screen = StartApp.launch(launcher());

        assertEquals(MainActivity.class, screen.getClass());
        // containsAll ignores order and any other texts on the screen.
        assertTrue(StartApp.visibleTexts(screen.getWindow().getDecorView())
                .containsAll(Arrays.asList("首页", "大师", "我的")));
        assertTrue(((MainActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.fl_content) instanceof HomePageFragment);
    }

    @Test
    public void theStartAsksForItsPermissionsAndGoesOnWhateverTheAnswer() {
        // Built directly rather than through StartApp.open, so the permission request stays
        // unanswered for the test to deny.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class, launcher()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(loading).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
        // Clears the dialog entry, so the next popped intent is the one started after the answer.
        shadowOf(app).clearNextStartedActivities();

        // Four entries, one for each permission asked above.
        int[] denied = new int[4];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        loading.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);

        assertTrue(loading.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The start is counted even when every permission is denied.
        assertEquals(1, SpHelper.getInstance(app).get("open_app_count", 0));
    }

    @Test
    public void theStartStartsItsServicesAndCachesTheLocationFixAndTheAds() throws Exception {
        // Only a uid, no token; it should reach PeacockManager as the string "7".
        UserManager.getInstance(app).setUid(7);
        StartApp.open(launcher());

        // Waits for ad slot "2", then checks slot "1" without waiting, so slot "1" has to be
        // cached no later than slot "2".
        TestServer.waitFor(() -> AdCacheManager.getInstance().getWrapper("2") != null);
        assertNotNull(AdCacheManager.getInstance().getWrapper("1"));
        assertTrue(FileInfoStore.readInfo().contains("imei"));
        assertEquals("7", PeacockManager.getInstance(app, "").getUid());
        assertNotNull(EventBus.getDefault().getStickyEvent(UnreadCountLoader.UnreadCountEvent.class));

        // The device's part: AMap reports one fix to its listener.
        AMapLocation fix = new AMapLocation("lbs");
        fix.setCity("上海市");
        fix.setDistrict("黄浦区");
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        // The fix is handed straight to the helper's listener, as AMap would deliver it.
        LocationHelper.getInstance(app).onLocationChanged(fix);
        // The location is written to the cache asynchronously, so the test waits until the key is
        // non-empty.
        TestServer.waitFor(() -> !DBHelper.getCacheDataByKey("location").isEmpty());
        JSONObject location = new JSONObject(DBHelper.getCacheDataByKey("location"));
        assertEquals("310000", location.getString("cityKey1"));
        assertEquals("上海", location.getString("city2"));
    }

    @Test
    public void aLaterStartWithNoUserGoesToTheMainScreen() {
        // A count of 1 marks an earlier start. With no user, this start goes to the main screen
        // and raises the count to 2.
        SpHelper.getInstance(app).put("open_app_count", 1);
        StartApp.open(launcher());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, SpHelper.getInstance(app).get("open_app_count", 0));
    }

    @Test
    public void aPushOpensItsPage() {
        // from_ set to FROM_KEY marks the start as coming from a push. The URL should reach
        // WebViewActivity as webUrl, together with the push flag.
        StartApp.open(launcher().putExtra("from_", PushIntentHandler.FROM_KEY)
                .putExtra(PushIntentHandler.URL_KEY, "http://h5.app.example/app/question.html"));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5.app.example/app/question.html", next.getStringExtra("webUrl"));
        assertTrue(next.getBooleanExtra("isIntentFromPush", false));
    }

    @Test
    public void anImNotificationWithOneMessageOpensItsChatAndAnEmptyOneTheMainScreen() {
        ArrayList<IMMessage> one = new ArrayList<>();
        one.add(MessageBuilder.createTextMessage("team-1", SessionTypeEnum.Team, "你好"));
        // The message's session id, team-1, becomes the chat's team_id.
        StartApp.open(launcher().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", one));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageTeamActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("team-1", next.getStringExtra("team_id"));

        // The first started intent was already popped, so the next one comes from this second
        // open.
        StartApp.open(launcher().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", new ArrayList<IMMessage>()));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
