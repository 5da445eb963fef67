/*
 * Exercises MasterFragment as MainActivity hosts it, under Robolectric against the per-test
 * server. openMasters starts MainActivity, waits for the home tab to cache its data under key "2",
 * then switches to the masters tab. The tab's rows are checked as a list of item types against
 * SECTIONS. row() scrolls a position into view and forces layout so its holder exists, and taps on
 * icons, ticker, banner, strip and comments are checked through the started intents. One test
 * reuses the cached tab data with the server stopped, and one checks that rows rebound into new
 * holders are set up again.
 */
package cn.lannenia.calculate.main.master.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.activity.MainActivity;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.main.webview.WebViewActivity;
import cn.lannenia.calculate.model.entity.DBHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

/** The masters tab as MainActivity hosts it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MasterFragmentTest {

    /** icons, ticker, banner, three topic strips, the heading, four hot comments */
    private static final List<Integer> SECTIONS = Arrays.asList(1, 2, 3, 4, 4, 4, 5, 6, 6, 6, 6);

    /**
     * Stopped in tearDown, but one test stops it earlier to make the second load fail.
     */
    private ApiServer server;
    /**
     * Kept so nextStarted can read the current MainActivity and so a test can destroy it before
     * opening a new one.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the main screen, lets the home tab cache the ads, then opens the masters tab. */
    private MasterFragment openMasters() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        // The masters tab is opened only after the home tab has cached its data under key "2". In
        // the cache test that entry persists, so the second open does not wait for a server that
        // is down.
        TestServer.waitFor(() -> !DBHelper.getCacheDataByKey("2").isEmpty());
        // The tab click commits a fragment transaction, and the idle below lets it run so the
        // fragment tagged "master" exists.
        controller.get().findViewById(R.id.tab_master).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (MasterFragment) controller.get().getSupportFragmentManager().findFragmentByTag("master");
    }

    private static RecyclerView list(MasterFragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Item types in adapter order, which is what SECTIONS lists.
     */
    private static List<Integer> sections(MasterFragment fragment) {
        List<Integer> types = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter) list(fragment).getAdapter()).getData()) {
            types.add(((MultiItemEntity) row).getItemType());
        }
        return types;
    }

    /** The row view at an adapter position, scrolled into view and laid out. */
    private static View row(MasterFragment fragment, int position) {
        // An off-screen row has no view holder. Scrolling to it and forcing layout makes
        // findViewHolderForAdapterPosition return one.
        RecyclerView list = list(fragment);
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private Intent nextStarted() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void theTabShowsItsSectionsInOrderAndCachesTheServersTab() throws Exception {
        MasterFragment fragment = openMasters();
        TestServer.waitFor(() -> sections(fragment).size() == SECTIONS.size());

        assertEquals(SECTIONS, sections(fragment));
        assertEquals("找大师", ((TextView) fragment.getView().findViewById(R.id.tv_title)).getText().toString());
        // The server's tab data is written to the cache key "master_tab_data" after it arrives, so
        // it can show on the next start.
        TestServer.waitFor(() -> DBHelper.getCacheDataByKey("master_tab_data").contains("八字名师"));
        // Position 6 is the heading row, type 5 in SECTIONS.
        assertEquals("用户热评", ((TextView) row(fragment, 6).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theCachedTabShowsFirstAndStaysWhenTheServerFails() throws Exception {
        openMasters();
        TestServer.waitFor(() -> DBHelper.getCacheDataByKey("master_tab_data").contains("八字名师"));
        // The first screen is destroyed and the server stopped, so the second open can take its
        // sections only from the cache.
        controller.pause().stop().destroy();
        server.stop();

        MasterFragment second = openMasters();
        // Gives the request to the stopped server time to fail, so the check below shows that a
        // failure leaves the cached sections in place.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SECTIONS, sections(second));
    }

    @Test
    public void theIconTickerBannerStripAndHotCommentTapsOpenTheirTargets() throws Exception {
        MasterFragment fragment = openMasters();
        TestServer.waitFor(() -> sections(fragment).size() == SECTIONS.size());

        ViewPager icons = row(fragment, 0).findViewById(R.id.viewpager);
        layout(icons);
        // The icon pager's first page holds a grid, and its cell 1 opens column 2.
        RecyclerView iconGrid = icons.getChildAt(0).findViewById(R.id.master_type_list);
        layout(iconGrid);
        iconGrid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = nextStarted();
        assertEquals(MasterColumnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("master_column", 0));
        assertEquals("姻缘合婚", next.getStringExtra("master_list_type"));

        // The ticker opens a master with column -1, meaning no preselected service.
        row(fragment, 1).findViewById(R.id.view_flipper).performClick();
        next = nextStarted();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("master_id", 0));
        assertEquals(-1, next.getIntExtra("master_column", 0));

        ViewPager banner = row(fragment, 2).findViewById(R.id.banner);
        layout(banner);
        // The first banner page opens the web screen with the ad's link as "webUrl".
        banner.getChildAt(0).performClick();
        next = nextStarted();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wlcc://master/home?type_id=2&id=103", next.getStringExtra("webUrl"));

        // Row 4 is the second topic strip, and its masters open with that strip's column 2.
        RecyclerView strip = row(fragment, 4).findViewById(R.id.master_list);
        layout(strip);
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        next = nextStarted();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("master_column", 0));

        // Row 7 is the first hot comment. It opens the commented master with the column of the
        // commented service.
        row(fragment, 7).performClick();
        next = nextStarted();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(101L, next.getLongExtra("master_id", 0));
        assertEquals(1, next.getIntExtra("master_column", 0));
        assertEquals("玄明子", next.getStringExtra("master_name"));
    }

    @Test
    public void redrawnIconAndBannerRowsInNewHoldersAreSetUpAgain() throws Exception {
        MasterFragment fragment = openMasters();
        TestServer.waitFor(() -> sections(fragment).size() == SECTIONS.size());
        View icons = row(fragment, 0);
        View banner = row(fragment, 2);

        // refreshItem makes the adapter rebind rows 0 and 2. The assertNotSame checks below show
        // they come back in new holders with new pagers.
        fragment.refreshItem(0);
        fragment.refreshItem(2);

        ViewPager newIcons = row(fragment, 0).findViewById(R.id.viewpager);
        assertNotSame(icons.findViewById(R.id.viewpager), newIcons);
        layout(newIcons);
        // The rebound icon grid must again have its adapter, with three icons, and the rebound
        // banner must still click through to the same link.
        assertEquals(3, ((RecyclerView) newIcons.getChildAt(0).findViewById(R.id.master_type_list)).getAdapter().getItemCount());
        ViewPager newBanner = row(fragment, 2).findViewById(R.id.banner);
        assertNotSame(banner.findViewById(R.id.banner), newBanner);
        layout(newBanner);
        newBanner.getChildAt(0).performClick();
        assertEquals("wlcc://master/home?type_id=2&id=103", nextStarted().getStringExtra("webUrl"));
    }
}
