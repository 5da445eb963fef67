/*
 * Drives MainActivity under Robolectric against a test API server. setUp resets app state with
 * AppState.fresh and starts the server before any activity is built. Each test then builds the
 * activity, clicks tab views and inspects fragments, dialogs and started intents. Dialog checks
 * read Robolectric's ShadowDialog record, so counts include dialogs that were shown and later
 * dismissed. Tab clicks go through click, which idles the main looper so fragment transactions
 * posted by a click have run before the asserts.
 */
package cn.lannenia.calculate.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.customview.CustomDialogWithImage;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.main.ad.AdDialog;
import cn.lannenia.calculate.main.ad.AdLoader;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application; its shadow supplies the activities MainActivity starts, read by
     * the ad test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    /**
     * Counts dialogs of the given type among every dialog Robolectric recorded as shown, including
     * ones already dismissed: one AdDialog shown and then closed still counts 1.
     */
    private static long shown(Class<? extends Dialog> type) {
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    /**
     * performClick only queues work such as fragment transactions on the paused main looper.
     * Idling it runs that work, so the caller's asserts see the switched tab.
     */
    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theThreeTabsSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = main.getSupportFragmentManager();
        // The home tab is the one visible right after setup, before any click.
        assertTrue(fragments.findFragmentByTag("home").isVisible());

        // Each switch shows the chosen tab's fragment and hides the previous one rather than
        // removing it, so findFragmentByTag still finds it and isHidden holds.
        click(main, R.id.tab_master);
        assertTrue(fragments.findFragmentByTag("master").isVisible());
        assertTrue(fragments.findFragmentByTag("home").isHidden());

        click(main, R.id.tab_mine);
        assertTrue(fragments.findFragmentByTag("mine").isVisible());
        assertTrue(fragments.findFragmentByTag("master").isHidden());

        click(main, R.id.tab_home);
        assertTrue(fragments.findFragmentByTag("home").isVisible());
        assertTrue(fragments.findFragmentByTag("mine").isHidden());
    }

    @Test
    public void thePopupAdShowsOnceAndItsTapOpensItsLink() throws Exception {
        // Fetches ads into AdCacheManager before the activity exists and waits until the wrapper
        // under key "1" is cached, so MainActivity finds a cached ad when it starts.
        new AdLoader().fetchAds();
        TestServer.waitFor(() -> AdCacheManager.getInstance().getWrapper("1") != null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        // Pausing and resuming, then switching tabs away and back, are the moments a popup could
        // reappear. A count of 1 proves the ad showed exactly once across all of them.
        controller.pause().resume();
        click(controller.get(), R.id.tab_mine);
        click(controller.get(), R.id.tab_home);
        assertEquals(1, shown(AdDialog.class));

        Dialog ad = ShadowDialog.getLatestDialog();
        // Tapping the ad image must start MasterDetailActivity with the ad's master_id and dismiss
        // the dialog. getLongExtra falls back to 0, so reading 101 proves the extra was set.
        ad.findViewById(R.id.image_home).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101L, opened.getLongExtra("master_id", 0));
        assertFalse(ad.isShowing());
    }

    @Test
    public void aLoggedInPhoneUserDueTheCouponSeesItOnce() throws Exception {
        // Logs in a phone user the server has a coupon due for. The second build below checks that
        // the coupon is not shown again.
        AppState.logIn(server, "13800000020");

        Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogWithImage);
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertTrue(coupon.isShowing());
        assertEquals("优惠券已到账", ((TextView) coupon.findViewById(R.id.tv_title)).getText().toString());

        // Clears the shown-dialog record so that only the second activity's dialogs are counted.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Nothing is awaited here, so the test sleeps to let any background request return and
        // then idles the looper to run what it posted. A coupon dialog appearing would make the
        // count nonzero.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown(CustomDialogWithImage.class));
    }

    @Test
    public void loginAndLogoutReachTheTabs() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.tab_mine);
        TextView name = main.findViewById(R.id.tv_user);
        assertEquals("立即登录", name.getText().toString());

        // Logging in between pause and resume models returning from another screen. The resume
        // must refresh the mine tab with the nickname the server holds for this number.
        controller.pause();
        AppState.logIn(server, "13800000021");
        controller.resume();
        TestServer.waitFor(() -> "用户0021".equals(name.getText().toString()));
        // Logging in also brings the coupon dialog; the test waits for it so that the logout below
        // can be shown to close it.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogWithImage);

        // Calling LoginActivity.start(main, false) and then pausing and resuming must bring the
        // tab back to the login prompt and leave the coupon dialog no longer showing.
        LoginActivity.start(main, false);
        controller.pause().resume();
        assertEquals("立即登录", name.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
