/*
 * Tests the mine tab of the main screen against a test server that is started for each test. It
 * checks the logged-in header, avatar and order badges, the logged-out rows that lead to login,
 * the navigation rows, the kick-out on an expired login, and event delivery after the fragment is
 * detached and attached again. openMineTab builds MainActivity and switches to the tab. open
 * clicks a row, idles the looper and returns the launch that the click recorded. Server answers
 * arrive asynchronously, so the tests poll with TestServer.waitFor instead of asserting as soon as
 * the tab opens.
 */
package cn.lannenia.calculate.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.event.CountHolder;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.center.UserCenterActivity;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailApi;
import cn.lannenia.calculate.main.order.list.OrderListActivity;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.order.OrderData;
import cn.lannenia.calculate.util.UserManager;
import cn.lannenia.common.network.callback.ResponseCallback;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    private void openMineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /** Clicks the row and returns the activity it started. */
    private Intent open(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // lets the click debouncer take the next click
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loggedInItShowsTheServersNameAvatarAndNonZeroCounts() throws Exception {
        // The login must come before the tab opens, because the tab reads the login state when it
        // loads.
        AppState.logIn(server, "13900000101"); // the phone of master 101, who has an avatar
        AtomicBoolean ordered = new AtomicBoolean();
        // One order is placed through the API, and the test waits for its success callback before
        // the tab opens, so the server already holds that order when the tab loads its counts.
        new MasterDetailApi(app).fetchOrder(app, 10201, 102, new ResponseCallback<OrderData>() {
            @Override
            public void onSuccess(OrderData data) {
                ordered.set(true);
            }
        });
        TestServer.waitFor(ordered::get);

        openMineTab();
        View unpaid = view(R.id.circleView_0);
        // The badge becomes visible only after the counts arrive, so the test waits for that
        // instead of reading the badge right away.
        TestServer.waitFor(() -> unpaid.getVisibility() == View.VISIBLE);
        // The count is read from the badge's private num field; the single order placed above
        // gives 1.
        assertEquals(1, (int) ReflectionHelpers.getField(unpaid, "num"));
        // The other two badges stay gone because the server has no orders to count for them.
        assertEquals(View.GONE, view(R.id.circleView_1).getVisibility());
        assertEquals(View.GONE, view(R.id.circleView_2).getVisibility());
        assertEquals("玄明子", ((TextView) view(R.id.tv_user)).getText().toString());
        assertEquals("当前账号：13900000101", ((TextView) view(R.id.tv_current)).getText().toString());
        // Glide sizes the view on a drawn frame, so frames pass while the picture loads; it then
        // fades from the placeholder to the picture.
        ImageView avatar = (ImageView) view(R.id.img_user);
        // At most 500 simulated frames of 16 ms run. Each frame also sleeps 10 ms of real time so
        // Glide's background work can progress. The loop stops as soon as the drawable becomes the
        // fade transition.
        for (int frame = 0; frame < 500 && !(avatar.getDrawable() instanceof TransitionDrawable); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        // Layer 1 of the transition is the loaded picture, which proves the picture arrived rather
        // than only the placeholder.
        assertTrue(((TransitionDrawable) avatar.getDrawable()).getDrawable(1) instanceof GlideDrawable);
    }

    @Test
    public void loggedOutItOffersTheLoginAndItsRowsOpenIt() {
        openMineTab();
        assertEquals("立即登录", ((TextView) view(R.id.tv_user)).getText().toString());
        assertEquals(View.GONE, view(R.id.circleView_0).getVisibility());
        // While logged out, both the user header and the first row lead to the login screen.
        assertEquals(LoginActivity.class.getName(), open(R.id.ll_user).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), open(R.id.layout_1).getComponent().getClassName());
    }

    @Test
    public void itsRowsOpenTheOrderTabsUserCentreInviteHelpAndAbout() throws Exception {
        AppState.logIn(server, "13800000040");
        openMineTab();

        Intent orders = open(R.id.layout_2);
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The -1 default makes a missing extra fail the assertion. This row preselects tab 3,
        // while the all-orders row preselects tab 0.
        assertEquals(3, orders.getIntExtra("order_tab_position", -1));
        assertEquals(0, open(R.id.ll_all_order).getIntExtra("order_tab_position", -1));
        assertEquals(UserCenterActivity.class.getName(), open(R.id.ll_user).getComponent().getClassName());

        Intent invite = open(R.id.ll_invite);
        assertEquals(WebViewActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("http://hd.app.example/promote/index.html", invite.getStringExtra("webUrl"));
        // Opening the invite page records a click event with c_id -101 in the PeacockManager event
        // list. findFirst().get() throws if no such event was recorded.
        ADEventBean click = PeacockManager.getInstance(app, "").getAdEvents().stream()
                .filter(e -> e.c_id == -101).findFirst().get();
        assertEquals("click", click.type);
        assertEquals("http://h5.app.example/app/question.html", open(R.id.ll_help).getStringExtra("webUrl"));
        assertEquals(AboutActivity.class.getName(), open(R.id.ll_about).getComponent().getClassName());
    }

    @Test
    public void anExpiredLoginSendsTheUserToTheLoginScreen() throws Exception {
        // A uid and a token are stored directly, without a server login, so the request made when
        // the tab opens is refused.
        UserManager.getInstance(app).setUid(9);
        UserManager.getInstance(app).setAcctk("expired");
        openMineTab();

        // The uid is cleared only after the refusal comes back, so the test waits for that before
        // it reads the launched login screen.
        TestServer.waitFor(() -> UserManager.getInstance(app).getUid() == 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The isKickOut extra tells the login screen that this session was ended by the server
        // rather than by the user.
        assertTrue(next.getBooleanExtra("isKickOut", false));
    }

    @Test
    public void itsViewMadeAgainHearsTheCountAndAGoneViewDoesNot() throws Exception {
        AppState.logIn(server, "13800000040");
        openMineTab();
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment mine = fragments.findFragmentByTag("mine");
        // Detaching destroys the fragment's view but keeps the fragment in the manager. EventBus
        // logs subscriber exceptions under its own tag at error level, so an empty error log shows
        // that the event was not mishandled while the view was gone.
        fragments.beginTransaction().detach(mine).commitNow();
        EventBus.getDefault().post(new CountHolder(0));
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));

        // After attach the view is built again. The nickname is changed locally before the event
        // is posted, so the new name in the header proves that the rebuilt view received the event
        // and reread the name.
        fragments.beginTransaction().attach(mine).commitNow();
        UserManager.getInstance(app).setNickName("青云");
        EventBus.getDefault().post(new CountHolder(0));
        assertEquals("青云", ((TextView) view(R.id.tv_user)).getText().toString());
    }
}
