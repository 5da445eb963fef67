/*
 * Drives the home tab inside a fully started MainActivity while a local API server runs, and
 * checks what the outer RecyclerView lists and where taps lead. Each test starts the activity,
 * waits for the outer list to fill, and then reaches one row's inner list by row type. Taps are
 * checked in two places: the Intent Robolectric records as the next started activity, and the
 * click events collected by PeacockManager. Helpers lay views out by hand, because the view
 * holders they look up exist only after the RecyclerView has been measured and laid out.
 */
package cn.lannenia.calculate.main.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.ad.AdCacheManager;
import cn.lannenia.calculate.main.homepage.ui.MasterTopListActivity;
import cn.lannenia.calculate.main.master.activity.AllCategoryActivity;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.bean.homepage.HomePageBeanType;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** The home tab as MainActivity hosts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {

    /**
     * Reassigned when a test stops and restarts the server; tearDown stops whichever instance is
     * current.
     */
    private ApiServer server;
    /**
     * Kept so a test can drive the first activity through pause, stop and destroy before it starts
     * a second one.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Taken after AppState.fresh() so its event list belongs to this test; lastEvent reads it.
     */
    private PeacockManager stats;

    @Before
    public void setUp() throws Exception {
        // Resets app state before the statistics manager is obtained and before any activity
        // starts, so caches from earlier tests can't leak into the rows.
        AppState.fresh();
        stats = PeacockManager.getInstance(RuntimeEnvironment.getApplication(), StatisticsConfig.exitPageDir);
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity startHome() {
        // setup() runs the activity through resume and visible() attaches its window, so views get
        // real sizes for the manual layouts later on.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // Window focus is given explicitly because setup() and visible() do not deliver it.
        controller.windowFocusChanged(true);
        return controller.get();
    }

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /**
     * Reads the item type of every entry in the outer adapter's data, in order; an empty list
     * means nothing has loaded yet.
     */
    private static List<Integer> rowTypes(MainActivity activity) {
        List<Integer> types = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter) list(activity).getAdapter()).getData()) {
            types.add(((HomePageBeanType) row).getItemType());
        }
        return types;
    }

    private static void waitForRows(final MainActivity activity, final int count) throws Exception {
        // Polls until the outer list holds exactly count rows, so a partly filled list never
        // passes.
        TestServer.waitFor(() -> rowTypes(activity).size() == count);
    }

    /** The inner list of the home row of the given type, scrolled into view. */
    private static RecyclerView innerList(MainActivity activity, int type) {
        RecyclerView outer = list(activity);
        // Adapter positions run one ahead of the data index because position 0 comes before the
        // data; icon ads (type 3) at index 0 are at position 1, and hot boards (type 1) at index 3
        // are at position 4.
        int row = rowTypes(activity).indexOf(type) + 1;
        // Scrolling first means the row gets a view holder after layout; otherwise
        // findViewHolderForAdapterPosition can return null for an off-screen row.
        outer.scrollToPosition(row);
        layout(outer);
        RecyclerView.ViewHolder holder = outer.findViewHolderForAdapterPosition(row);
        return (RecyclerView) holder.itemView.findViewById(R.id.recyclerView);
    }

    private static void layout(View view) {
        // Runs pending main-looper work first, so adapter updates are applied before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        // Re-measures at the view's current size with EXACTLY specs, then lays it out at its
        // current bounds; this forces RecyclerView to bind holders without changing its size.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static void clickItem(RecyclerView inner, int position) {
        layout(inner);
        // The position is an adapter position within the inner list; the layout just above ensures
        // its holder exists.
        inner.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private Intent nextStarted(MainActivity activity) {
        // Takes the next recorded start from the activity's shadow, so each call consumes one
        // started Intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Scans every recorded event and keeps the last one with the given type and content id; it
     * returns null when none matches, so an assertNotNull checks that the event happened at all.
     */
    private ADEventBean lastEvent(String type, int contentId) {
        ADEventBean found = null;
        for (ADEventBean e : stats.getAdEvents()) {
            if (type.equals(e.type) && e.c_id == contentId) {
                found = e;
            }
        }
        return found;
    }

    @Test
    public void theRowsComeInTheirFixedOrderAndThePageAndAdsAreCached() throws Exception {
        MainActivity activity = startHome();
        // Five rows is the full page from the server; a smaller count would mean a section is
        // missing.
        waitForRows(activity, 5);

        // icon ads, module ads, banner, hot boards, recommended masters
        assertEquals(Arrays.asList(3, 4, 2, 1, 5), rowTypes(activity));
        // The page is written to the DB cache asynchronously; polling for a name from the reply
        // shows the full reply was stored, not just some entry.
        TestServer.waitFor(() -> DBHelper.getCacheDataByKey("home_page_bean_key").contains("玄明子"));
        // The ad layout is cached as well; the icon section holds four ads, and the fourth one
        // opens the category screen in the icon-tap test.
        assertEquals(4, AdCacheManager.getInstance().getDexBean("1", "icon", true).getAds().size());
        assertEquals("八字精批", ((TextView) innerList(activity, 3).getChildAt(0)
                .findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theNextStartShowsTheCachedPageAndAdsBeforeAnyReply() throws Exception {
        MainActivity first = startHome();
        waitForRows(first, 5);
        // Waiting until the cache is non-empty matters because the second start runs with the
        // server down and can only show cached data.
        TestServer.waitFor(() -> !DBHelper.getCacheDataByKey("home_page_bean_key").isEmpty());
        // The first activity is torn down fully so the second start is a fresh create, not a
        // resume.
        controller.pause().stop().destroy();
        server.stop();

        MainActivity second = startHome();
        // With no server, a single idle of the main looper is enough for the cached rows to
        // appear; no polling is used.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(3, 4, 2, 1, 5), rowTypes(second));
    }

    @Test
    public void aPullReloadsThePageAndTheAds() throws Exception {
        server.stop();
        MainActivity activity = startHome();
        // the refused requests come back as errors; nothing is listed
        Thread.sleep(300);
        // After the sleep, idling delivers the failure callbacks on the main thread before the
        // empty-list check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowTypes(activity).isEmpty());

        server = TestServer.start();
        // The server is back before the pull, so the refresh triggered by the gesture succeeds.
        pull(activity.findViewById(R.id.pull_to_refresh));

        waitForRows(activity, 5);
        assertEquals(Arrays.asList(3, 4, 2, 1, 5), rowTypes(activity));
    }

    private static void pull(View spring) {
        // One base time keeps every event in a single gesture; each MOVE is timed y milliseconds
        // after DOWN.
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Forty moves in 20-pixel steps drag the finger from y=10 down to y=800, far enough past
        // any pull threshold to count as a refresh.
        for (int y = 20; y <= 800; y += 20) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // UP arrives at t+900, after the last move at t+800, which ends the gesture at the dragged
        // position.
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
    }

    @Test
    public void anIconTapRoutesThroughTheSchemeRouterWithItsTitle() throws Exception {
        MainActivity activity = startHome();
        waitForRows(activity, 5);

        clickItem(innerList(activity, 3), 0);

        Intent next = nextStarted(activity);
        assertEquals(MasterColumnActivity.class.getName(), next.getComponent().getClassName());
        // The extras carry the ad's column id, its title as the list type, and its ad id 1101.
        assertEquals(1, next.getIntExtra("master_column", 0));
        assertEquals("八字精批", next.getStringExtra("master_list_type"));
        assertEquals(1101, next.getIntExtra("ad_id", 0));
        // The position string for the first icon tile is "-1.2.1".
        assertEquals("-1.2.1", lastEvent("click", 1101).pos);

        // Position 3 is the fourth icon ad; it routes to AllCategoryActivity instead of a master
        // column.
        clickItem(innerList(activity, 3), 3);
        assertEquals(AllCategoryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void moduleAndBannerTapsOpenTheirRoute() throws Exception {
        MainActivity activity = startHome();
        waitForRows(activity, 5);

        clickItem(innerList(activity, 4), 0);
        Intent next = nextStarted(activity);
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("master_id", 0));
        assertEquals("-1.4.1", lastEvent("click", 1201).pos);

        RecyclerView outer = list(activity);
        // The banner row (type 2) is third in the data, so it sits at adapter position 3 after the
        // one-position offset.
        outer.scrollToPosition(3);
        layout(outer);
        View banner = outer.findViewHolderForAdapterPosition(3).itemView;
        ViewPager pager = banner.findViewById(R.id.et_bannerView);
        // two running banners, one dot each; the ended one is dropped
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) banner.findViewById(R.id.ll_indicators)).getChildCount());
        layout(pager);
        pager.getChildAt(0).performClick();
        next = nextStarted(activity);
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(105L, next.getLongExtra("master_id", 0));
        assertEquals("-1.3.1", lastEvent("click", 1301).pos);
    }

    @Test
    public void anAdWithAPageAddressOpensTheWebPage() throws Exception {
        // A layout saved to the ad cache before start holds two module ads and one icon ad, each
        // with an http page address as its action_url.
        AdCacheManager.getInstance().saveDex(1, "{\"dex\":1,\"layout\":[{\"key\":\"module\",\"ads\":["
                + ad(7001, "https://m.example/a") + "," + ad(7002, "https://m.example/b") + "]},"
                + "{\"key\":\"icon\",\"ads\":[" + ad(7003, "https://m.example/c") + "]}]}");
        MainActivity activity = startHome();
        // With this cached ad layout the page settles at four rows, not five.
        waitForRows(activity, 4);

        // Position 1 is the second module ad, so the expected URL is the /b address, not /a.
        clickItem(innerList(activity, 4), 1);
        Intent next = nextStarted(activity);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.example/b", next.getStringExtra("webUrl"));

        clickItem(innerList(activity, 3), 0);
        assertEquals("https://m.example/c", nextStarted(activity).getStringExtra("webUrl"));
    }

    private static String ad(int id, String url) {
        // The ad's window runs from one day before now to one day after (86400000 ms is 24 hours),
        // so it counts as running whenever the test runs.
        long now = System.currentTimeMillis();
        return "{\"id\":" + id + ",\"title\":\"t" + id + "\",\"icon\":\"\",\"action_url\":\"" + url
                + "\",\"start_time\":" + (now - 86400000L) + ",\"stop_time\":" + (now + 86400000L) + "}";
    }

    @Test
    public void aBoardTileOpensItsTopListAndMoreOpensTheFirstList() throws Exception {
        MainActivity activity = startHome();
        waitForRows(activity, 5);

        RecyclerView boards = innerList(activity, 1);
        clickItem(boards, 1);
        Intent next = nextStarted(activity);
        assertEquals(MasterTopListActivity.class.getName(), next.getComponent().getClassName());
        // The second board tile carries type 0 as its master_top_type extra.
        assertEquals(0, next.getIntExtra("master_top_type", -1));

        ((View) boards.getParent()).findViewById(R.id.view_toplist).performClick();
        // The "more" view sits in the same row, next to the boards' inner list.
        next = nextStarted(activity);
        assertEquals(MasterTopListActivity.class.getName(), next.getComponent().getClassName());
        // With no master_top_type extra, MasterTopListActivity opens on its default first tab.
        assertFalse(next.hasExtra("master_top_type"));
        // The "more" tap is recorded with content id -102, a negative id that marks a fixed entry
        // rather than an ad.
        assertNotNull(lastEvent("click", -102));
    }

    @Test
    public void aRecommendedMasterOpensItsDetail() throws Exception {
        MainActivity activity = startHome();
        waitForRows(activity, 5);

        clickItem(innerList(activity, 5), 1);

        Intent next = nextStarted(activity);
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(103L, next.getLongExtra("master_id", 0));
        assertEquals("紫霞", next.getStringExtra("master_name"));
        assertEquals("-1.6.2", lastEvent("click", 103).pos);
    }

    @Test
    public void findMasterOpensTheMasterColumn() throws Exception {
        MainActivity activity = startHome();

        // No wait for rows is needed, because the find-master entry is part of the fragment's
        // layout, not the loaded list.
        activity.findViewById(R.id.rl_find_master).performClick();

        Intent next = nextStarted(activity);
        assertEquals(MasterColumnActivity.class.getName(), next.getComponent().getClassName());
        // The find-master route uses column -2 and sets is_show to false; the getBooleanExtra
        // default of true makes that assertion meaningful.
        assertEquals(-2, next.getIntExtra("master_column", 0));
        assertEquals("智能推荐您的专属大师", next.getStringExtra("master_list_type"));
        assertFalse(next.getBooleanExtra("is_show", true));
        assertNotNull(lastEvent("click", -101));
    }

    @Test
    public void exposuresOfTheShownRowsReachTheStatistics() throws Exception {
        MainActivity activity = startHome();
        waitForRows(activity, 5);
        // Advances the main looper clock 600 ms before the exposure events are checked; the
        // assertions expect them to be recorded by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // A page view uses content id -1, while the find-master entry's exposure uses -101, the
        // same id as its click.
        assertNotNull(lastEvent("page_view", -1));
        assertNotNull(lastEvent("view", -101));
        assertEquals("-1.2.1", lastEvent("view", 1101).pos);
        assertEquals("-1.4.1", lastEvent("view", 1201).pos);
    }
}
