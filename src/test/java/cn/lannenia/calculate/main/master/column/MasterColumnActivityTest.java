/*
 * Exercises MasterColumnActivity under Robolectric against the API server that TestServer.start()
 * brings up before each test and that is stopped after it. Each test opens the screen with an
 * intent carrying a title and a column id. It then waits until the list adapter holds the expected
 * masters, because the list loads asynchronously. Sort tabs and the filter drawer are driven by
 * clicks, and clickAndExpect checks the whole reloaded order. The last test checks, for four
 * screens, whether finishing a screen starts MainActivity, depending on the push flag.
 */
package cn.lannenia.calculate.main.master.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.master.activity.AllCategoryActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.homepage.MasterItem;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** A column's master list with its sort tabs and filter drawer, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MasterColumnActivityTest {

    /**
     * A fresh server is started for every test and stopped in tearDown, so no data or state
     * carries over between tests.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // This runs before the server starts, so each test begins from the state AppState.fresh
        // sets up rather than from whatever an earlier test left.
        AppState.fresh();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * "master_list_type" becomes the title and "master_column" selects the column. setup() drives
     * the activity to resumed and visible() attaches its window, so clicks and RecyclerView layout
     * work. The list is still loading when this returns, so callers must wait.
     */
    private static MasterColumnActivity open(String title, int columnId) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MasterColumnActivity.class)
                .putExtra("master_list_type", title).putExtra("master_column", columnId);
        return Robolectric.buildActivity(MasterColumnActivity.class, start).setup().visible().get();
    }

    /**
     * Reads the adapter's backing data rather than the laid-out rows, so the order is seen even
     * for off-screen items. Every item is assumed to be a MasterItem.
     */
    private static List<String> names(MasterColumnActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (Object item : ((BaseQuickAdapter) list.getAdapter()).getData()) {
            names.add(((MasterItem) item).getReal_name());
        }
        return names;
    }

    private static void clickCell(MasterColumnActivity activity, int gridId, int position) {
        RecyclerView grid = activity.findViewById(gridId);
        // Running pending main-looper work lets the grid lay out its cells. Without it,
        // findViewHolderForAdapterPosition can return null and the click fails.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Clicks the view and waits until the list holds these masters, in this order. */
    private static void clickAndExpect(MasterColumnActivity activity, int id, String... expected) throws Exception {
        // The click starts a reload, and the whole list is compared rather than its size. This
        // catches both a wrong filter and a wrong order.
        activity.findViewById(id).performClick();
        List<String> want = Arrays.asList(expected);
        TestServer.waitFor(() -> names(activity).equals(want));
    }

    @Test
    public void theSortTabsAndThePriceOrderReorderTheColumnsMasters() throws Exception {
        MasterColumnActivity activity = open("八字精批", 1);
        // Column 1 holds five masters on the server, so five names mean the first page has
        // arrived.
        TestServer.waitFor(() -> names(activity).size() == 5);
        assertEquals("八字精批大师", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // first tap on price: dearest first; second tap: cheapest first
        clickAndExpect(activity, R.id.ll_price, "云游道长", "林若水", "玄明子", "慧心", "清风居士");
        // A second tap on the same tab flips the direction: the expected list is exactly the
        // reverse of the first.
        clickAndExpect(activity, R.id.ll_price, "清风居士", "慧心", "玄明子", "林若水", "云游道长");
        activity.findViewById(R.id.tv_popularity).performClick();
        // The popularity order itself is not pinned here. The test waits only until the
        // cheapest-first head has changed, then checks that no master was lost.
        TestServer.waitFor(() -> !names(activity).get(0).equals("清风居士"));
        assertEquals(5, names(activity).size());
    }

    @Test
    public void theFilterDrawerNarrowsTheListAndResetWidensItAgain() throws Exception {
        MasterColumnActivity activity = open("姻缘合婚", 2);
        TestServer.waitFor(() -> names(activity).size() == 4);
        assertEquals(Arrays.asList("玄明子", "紫霞", "慧心", "张天德"), names(activity));

        // Opening the drawer binds its content. The sex label having its text is taken as the sign
        // that the drawer is ready.
        activity.findViewById(R.id.ll_filter).performClick();
        TestServer.waitFor(() -> "女".contentEquals(((TextView) activity.findViewById(R.id.sex_girl)).getText()));

        // only masters taking orders: 张天德 has paused
        activity.findViewById(R.id.toggleBtn).performClick();
        // Choices in the drawer change nothing until bt_sure is clicked, which sends the filtered
        // request.
        clickAndExpect(activity, R.id.bt_sure, "玄明子", "紫霞", "慧心");

        // The toggle is still on, so the sex choice narrows the three order-taking masters further
        // instead of replacing the first filter.
        activity.findViewById(R.id.sex_girl).performClick();
        clickAndExpect(activity, R.id.bt_sure, "紫霞", "慧心");

        // Reset clears both the toggle and the sex choice, but only bt_sure reloads, bringing back
        // all four masters.
        activity.findViewById(R.id.bt_reset).performClick();
        clickAndExpect(activity, R.id.bt_sure, "玄明子", "紫霞", "慧心", "张天德");

        // types: 八字精批 picked, 塔罗占卜 picked and dropped again
        clickCell(activity, R.id.recyclerView_numerology, 1);
        clickCell(activity, R.id.recyclerView_Divination, 1);
        clickCell(activity, R.id.recyclerView_Divination, 1);
        clickAndExpect(activity, R.id.bt_sure, "玄明子", "慧心");
    }

    @Test
    public void aMasterOpensItsDetailWithTheColumnAsItsService() throws Exception {
        MasterColumnActivity activity = open("塔罗占卜", 3);
        TestServer.waitFor(() -> names(activity).size() == 4);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Without this the first row may not be laid out yet and findViewHolderForAdapterPosition
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the tapped row's name and passes the column id through unchanged.
        assertEquals(names(activity).get(0), next.getStringExtra("master_name"));
        assertEquals(3, next.getIntExtra("master_column", 0));
    }

    /**
     * Every screen is tried with the push flag both on and off. The extras give each screen what
     * it reads at start, so setup does not fail.
     */
    @Test
    public void onlyClosingAPushOpenedScreenWithNoMainScreenStartsIt() {
        Class<?>[] screens = {MasterColumnActivity.class, AllCategoryActivity.class, MasterDetailActivity.class,
                WebViewActivity.class};
        for (Class<?> screen : screens) {
            for (boolean fromPush : new boolean[]{true, false}) {
                Intent start = new Intent(RuntimeEnvironment.getApplication(), screen)
                        .putExtra("isIntentFromPush", fromPush).putExtra("master_id", 101L)
                        .putExtra("webUrl", "https://m.example/page");
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity((Class<? extends Activity>) screen, start).setup();
                // A recreate is a configuration change and not a close, so nothing may be started
                // here.
                controller.recreate();
                // getNextStartedActivity consumes the entry, so the later check sees only what the
                // close started.
                assertNull(screen.getSimpleName(), shadowOf(controller.get()).getNextStartedActivity());
                controller.get().finish();
                // No MainActivity exists in this test, so a push-opened screen must start one when
                // destroyed after finish(). A normally opened screen starts nothing.
                controller.pause().stop().destroy();

                Intent next = shadowOf(controller.get()).getNextStartedActivity();
                assertEquals(screen.getSimpleName(), fromPush ? MainActivity.class.getName() : null,
                        next == null ? null : next.getComponent().getClassName());
            }
        }
    }
}
