/*
 * Opens MasterTopListActivity with and without a master_top_type extra and checks each ViewPager
 * tab against the board the server returns for that type. For every tab, the first three masters
 * of the board fill the header slots at adapter position 0, and masters from rank four on become
 * list rows from position 1. The tests get expected names and ids by calling the same server
 * endpoint directly, and reach each tab's fragment through the adapter's fragment cache. They also
 * check the click routes, click positions, clearing the list after a failed reload, and the choice
 * of starting tab.
 */
package cn.lannenia.calculate.main.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.homepage.ui.MasterTopFragment;
import cn.lannenia.calculate.main.homepage.ui.MasterTopListActivity;
import cn.lannenia.calculate.main.master.detail.MasterDetailActivity;
import cn.lannenia.calculate.model.bean.homepage.MasterTop;
import cn.lannenia.calculate.pager.ItemPagerAdapter;
import cn.lannenia.common.statistics.StatisticsConfig;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.ApiServer;

/**
 * Each test starts the server fresh and takes the statistics manager after AppState.fresh(), so
 * the recorded events are this test's only.
 */
@RunWith(RobolectricTestRunner.class)
public class MasterTopListActivityTest {

    private ApiServer server;
    private PeacockManager stats;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        stats = PeacockManager.getInstance(RuntimeEnvironment.getApplication(), StatisticsConfig.exitPageDir);
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MasterTopListActivity open(Intent intent) {
        return Robolectric.buildActivity(MasterTopListActivity.class, intent).setup().visible().get();
    }

    private static Intent withType(int type) {
        return new Intent(RuntimeEnvironment.getApplication(), MasterTopListActivity.class)
                .putExtra("master_top_type", type);
    }

    private static MasterTopFragment tab(MasterTopListActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // getCachedFragment returns only fragments the adapter has already made; the tests read
        // positions 0 to 2, which exist once the activity is set up and visible.
        Fragment f = ((ItemPagerAdapter) pager.getAdapter()).getCachedFragment(position);
        return (MasterTopFragment) f;
    }

    private static RecyclerView list(MasterTopFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static List<MasterTop> rows(MasterTopFragment tab) {
        return ((BaseQuickAdapter<MasterTop, ?>) list(tab).getAdapter()).getData();
    }

    /** The board as the server has it, names in rank order. */
    private JsonArray board(int type) throws Exception {
        // Requests the same boards endpoint with a null body and null headers and returns its
        // "data" array, so the expected ranking always matches what the screen loaded.
        return Backstage.call(server, "GET", "api/masters/boards?type=" + type, null, null).getAsJsonArray("data");
    }

    private static String name(JsonArray board, int i) {
        return board.get(i).getAsJsonObject().get("name").getAsString();
    }

    private static String text(View root, int slot, int id) {
        return ((TextView) root.findViewById(slot).findViewById(id)).getText().toString();
    }

    /**
     * Lays the list out at a fixed 480x800 instead of its current size, so position 0 and the
     * first rows get holders whatever size the fragment ended up with.
     */
    private static View header(MasterTopFragment tab) {
        RecyclerView list = list(tab);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static View row(MasterTopFragment tab, int position) {
        header(tab);
        // Data row n is at adapter position n+1 because the header takes position 0; row(tab, 0)
        // is the fourth-ranked master.
        return list(tab).findViewHolderForAdapterPosition(position + 1).itemView;
    }

    private static void waitForRows(final MasterTopFragment tab, final int count) throws Exception {
        // The list must hold exactly the given count; waiting for 0 after rows were shown detects
        // that they were cleared.
        TestServer.waitFor(() -> rows(tab).size() == count);
    }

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
    public void eachTabLoadsItsBoardIntoTheHeaderSlotsAndTheList() throws Exception {
        MasterTopListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MasterTopListActivity.class));
        assertEquals("大师热榜", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Tab positions 0, 1 and 2 show board types 1, 0 and 2, in that order.
        int[] types = {1, 0, 2};
        for (int position = 0; position < 3; position++) {
            MasterTopFragment tab = tab(activity, position);
            JsonArray board = board(types[position]);
            // A board needs more than three entries so at least one list row exists below the
            // header slots.
            assertTrue(board.size() > 3);
            // A board of 10 gives 7 list rows, because the top three go into the header slots.
            waitForRows(tab, board.size() - 3);

            View header = header(tab);
            // The cover line uses the top master's name followed by the fixed suffix " 占领了封面".
            assertEquals(name(board, 0) + " 占领了封面",
                    ((TextView) header.findViewById(R.id.tv_master_name)).getText().toString());
            assertEquals(name(board, 0), text(header, R.id.layout_top_1, R.id.tv_master_name));
            assertEquals(name(board, 1), text(header, R.id.layout_top_2, R.id.tv_master_name));
            assertEquals(name(board, 2), text(header, R.id.layout_top_3, R.id.tv_master_name));
            assertEquals(name(board, 3), ((TextView) row(tab, 0).findViewById(R.id.tv_master_name)).getText().toString());
            // Rank is shown from 4 on; the first list row shows "4", which ties the list to board
            // index 3.
            assertEquals("4", ((TextView) row(tab, 0).findViewById(R.id.tv_sort)).getText().toString());
        }
    }

    @Test
    public void aSlotOrARowTapOpensTheMastersDetail() throws Exception {
        MasterTopListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MasterTopListActivity.class));
        MasterTopFragment tab = tab(activity, 0);
        JsonArray board = board(1);
        waitForRows(tab, board.size() - 3);

        header(tab).findViewById(R.id.layout_top_2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterDetailActivity.class.getName(), next.getComponent().getClassName());
        long second = board.get(1).getAsJsonObject().get("id").getAsLong();
        assertEquals(second, next.getLongExtra("master_id", 0));
        assertEquals(name(board, 1), next.getStringExtra("master_name"));
        assertEquals("-1.5.1.2", lastEvent("click", (int) second).pos);

        // List row 1 is the second row below the header, the fifth-ranked master, so board index 4
        // is expected.
        row(tab, 1).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        long fifth = board.get(4).getAsJsonObject().get("id").getAsLong();
        assertEquals(fifth, next.getLongExtra("master_id", 0));
        assertEquals("-1.5.1.5", lastEvent("click", (int) fifth).pos);
    }

    @Test
    public void aFailedReloadClearsTheList() throws Exception {
        MasterTopListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), MasterTopListActivity.class));
        MasterTopFragment tab = tab(activity, 0);
        waitForRows(tab, board(1).size() - 3);
        // Stopping the server only after the first load means the next reload of tab 0 fails.
        server.stop();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Switching away from tab 0 and back makes tab 0 reload its board; with the server gone,
        // the list is expected to clear.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);

        waitForRows(tab, 0);
    }

    @Test
    public void theRequestedTabOpensFirst() throws Exception {
        // Type 2 opens on tab position 2, and the page view uses content id -1023.
        MasterTopListActivity activity = open(withType(2));
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(lastEvent("page_view", -1023));

        // Type 0 maps to position 1, and an unknown type such as 7 falls back to position 0,
        // matching the {1, 0, 2} order of the tabs.
        assertEquals(1, ((ViewPager) open(withType(0)).findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(0, ((ViewPager) open(withType(7)).findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void backFinishes() {
        MasterTopListActivity activity = open(withType(1));
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
