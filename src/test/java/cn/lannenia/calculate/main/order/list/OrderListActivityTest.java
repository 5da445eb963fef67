/*
 * Tests the order list screen against a test server that is started for each test and stopped
 * after it, for a freshly signed-in user. Orders are prepared on the server through Backstage
 * before the screen opens, or changed there afterwards to imitate another device. Helpers reach
 * the pager's current tab fragment, its RecyclerView and its adapter data. They poll until the
 * rows load and scroll a row into view before reading it. The tests cover tab choice, paging, row
 * navigation by status, cancel and delete, failed changes, and the effect of a finished comment
 * screen.
 */
package cn.lannenia.calculate.main.order.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.message.CommentServiceActivity;
import cn.lannenia.calculate.main.message.MessageTeamActivityNew;
import cn.lannenia.calculate.main.order.detail.OrderDetailActivity;
import cn.lannenia.calculate.model.bean.order.OrderStatusBean;
import cn.lannenia.calculate.pager.ItemPagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import okhttp3.FormBody;
import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private static final long ITEM = 10503; // 月影, 29.00

    private ApiServer server;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
        user = AppState.signedIn(server, "13800000020");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Buys and pays ITEM, opens its chat and ends it: an order to review. */
    private long buyServed() throws Exception {
        // Paying, then opening and ending the chat, leaves the order in the served state where its
        // row offers a comment.
        long orderId = Backstage.paidOrder(server, user, ITEM);
        Backstage.endChat(server, user, Backstage.openChat(server, user, orderId));
        return orderId;
    }

    /** Sets the order's status on the server as another device of the user would (2 cancel, 0 delete). */
    private void changeElsewhere(long orderId, int status) throws Exception {
        // The request carries the user's acctk token, so the server treats it as coming from the
        // same account.
        Backstage.call(server, "POST", "trade/api/orders/" + orderId + "/wlcc", user.get("acctk").getAsString(),
                new FormBody.Builder().add("status", String.valueOf(status)).build());
    }

    private OrderListActivity open(int tab) {
        Intent intent = new Intent().setClassName("cn.lannenia.calculate", OrderListActivity.class.getName())
                .putExtra("order_tab_position", tab);
        return Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(OrderListActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // The fragment for the current page is taken from the adapter's cache; getView fails if
        // that fragment's view has not been created.
        OrderListFragment tab = (OrderListFragment) ((ItemPagerAdapter) pager.getAdapter())
                .getCachedFragment(pager.getCurrentItem());
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerView);
    }

    @SuppressWarnings("unchecked")
    private static List<OrderStatusBean> rows(OrderListActivity activity) {
        return ((BaseQuickAdapter<OrderStatusBean, ?>) list(activity).getAdapter()).getData();
    }

    /** Waits until the shown tab holds count rows. */
    private static void waitForRows(final OrderListActivity activity, final int count) throws Exception {
        // Rows load asynchronously after the tab is shown, so the row count is polled.
        TestServer.waitFor(() -> rows(activity).size() == count);
    }

    /** The row of the order, scrolled into view. */
    private static View row(OrderListActivity activity, long orderId) {
        List<OrderStatusBean> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getOrder_id() == orderId) {
                RecyclerView list = list(activity);
                // Scrolling and then idling lets the RecyclerView lay out the row;
                // findViewHolderForAdapterPosition returns null for a position that is not laid
                // out.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row for order " + orderId);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theRequestedTabComesFirstAndEachTabLoadsItsStatus() throws Exception {
        // Two unpaid orders and one paid order: tab 1 should list only the two unpaid ones, and
        // tab 2 only the paid one.
        long unpaid = Backstage.buy(server, user, ITEM);
        Backstage.buy(server, user, ITEM);
        long inService = Backstage.paidOrder(server, user, ITEM);

        OrderListActivity activity = open(1);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // open(1) preselects the second of the four tabs, whose title is the unpaid status.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("待支付", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        waitForRows(activity, 2);
        View row = row(activity, unpaid);
        assertEquals("待支付", text(row, R.id.tv_order_status));
        assertEquals("立即支付", text(row, R.id.order_op));
        assertEquals("¥29.00", text(row, R.id.tv_price));
        // The cancel button shows only on unpaid rows; the in-service row below hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_cancel_order).getVisibility());

        pager.setCurrentItem(2);
        waitForRows(activity, 1);
        assertEquals("进行中", text(row(activity, inService), R.id.tv_order_status));
        assertEquals(View.GONE, row(activity, inService).findViewById(R.id.tv_cancel_order).getVisibility());
    }

    @Test
    public void theEndOfTheListLoadsTheNextPage() throws Exception {
        // There are 21 orders, but the first load stops at 20. Scrolling to position 20, the last
        // loaded row, triggers the next page, which adds the remaining 1.
        for (int i = 0; i < 21; i++) {
            Backstage.buy(server, user, ITEM);
        }
        OrderListActivity activity = open(0);
        waitForRows(activity, 20);
        list(activity).scrollToPosition(20);
        waitForRows(activity, 21);
    }

    @Test
    public void aRowOpensTheDetailTheChatOrTheCommentScreenByItsStatus() throws Exception {
        long unpaid = Backstage.buy(server, user, ITEM);
        long inService = Backstage.paidOrder(server, user, ITEM);
        long served = buyServed();
        OrderListActivity activity = open(0);
        waitForRows(activity, 3);
        ShadowActivity shadow = shadowOf(activity);

        // An unpaid row opens the detail screen, an in-service row opens the chat, and a served
        // row's action button opens the comment screen.
        row(activity, unpaid).performClick();
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent from the list is enough to show the order's number and price.
        OrderDetailActivity shown = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        assertEquals("订单号：" + unpaid, ((TextView) shown.findViewById(R.id.order_number)).getText().toString());
        assertEquals("¥29.00", ((TextView) shown.findViewById(R.id.tv_price)).getText().toString());

        row(activity, inService).performClick();
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(MessageTeamActivityNew.class.getName(), chat.getComponent().getClassName());
        assertEquals(inService, chat.getLongExtra("order_id", 0));

        row(activity, served).findViewById(R.id.order_op).performClick();
        Intent comment = shadow.getNextStartedActivity();
        assertEquals(CommentServiceActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(served, comment.getLongExtra("order_id", 0));
    }

    @Test
    public void cancelChangesTheRowAndDeleteAsksThenDropsIt() throws Exception {
        long orderId = Backstage.buy(server, user, ITEM);
        OrderListActivity activity = open(0);
        waitForRows(activity, 1);

        row(activity, orderId).findViewById(R.id.tv_cancel_order).performClick();
        // Status 2 means cancelled. The row stays in the list and only changes its label and
        // buttons.
        TestServer.waitFor(() -> rows(activity).get(0).getOrder_status() == 2);
        View row = row(activity, orderId);
        assertEquals("已取消", text(row, R.id.tv_order_status));
        assertEquals("删除订单", text(row, R.id.order_op));
        assertEquals(View.GONE, row.findViewById(R.id.tv_cancel_order).getVisibility());

        // Delete first asks for confirmation, so the row count is still 1 until the positive
        // button is clicked.
        row.findViewById(R.id.order_op).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(1, rows(activity).size());
        confirm.findViewById(R.id.btn_dialog_positive).performClick();
        waitForRows(activity, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailedCancelOrDeleteKeepsTheList() throws Exception {
        long unpaid = Backstage.buy(server, user, ITEM);
        long cancelled = Backstage.buy(server, user, ITEM);
        // One order is cancelled before the list loads, so it shows a delete action. After
        // loading, the server cancels the unpaid order and deletes the cancelled one, so both of
        // the app's later requests are refused.
        changeElsewhere(cancelled, 2);
        OrderListActivity activity = open(0);
        waitForRows(activity, 2);
        changeElsewhere(unpaid, 2);
        changeElsewhere(cancelled, 0);

        row(activity, unpaid).findViewById(R.id.tv_cancel_order).performClick();
        // The latest dialog closes once the request ends, which marks the end of each failed
        // attempt.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        row(activity, cancelled).findViewById(R.id.order_op).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Both failures leave the rows and the unpaid label unchanged, and the list stays visible.
        assertEquals(2, rows(activity).size());
        assertEquals("待支付", text(row(activity, unpaid), R.id.tv_order_status));
        assertEquals(View.VISIBLE, list(activity).getVisibility());
    }

    @Test
    public void comingBackFromAWrittenCommentDropsTheRow() throws Exception {
        long served = buyServed();
        // Tab 3 lists served orders that are waiting for a comment.
        OrderListActivity activity = open(3);
        waitForRows(activity, 1);
        row(activity, served).findViewById(R.id.order_op).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);

        CommentServiceActivity comment = Robolectric.buildActivity(CommentServiceActivity.class, started.intent)
                .setup().get();
        for (int id : new int[]{R.id.ll_answer_score, R.id.ll_service_score, R.id.ll_reply_speed}) {
            View stars = comment.findViewById(id).findViewById(R.id.starView);
            // A touch near the right edge of each star bar sets that bar's score.
            stars.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                    stars.getWidth() - 1, 1, 0));
        }
        RecyclerView labels = (RecyclerView) comment.findViewById(R.id.recyclerView);
        // One label is chosen before commit. The screen then finishes with RESULT_OK.
        labels.getChildAt(0).performClick();
        comment.findViewById(R.id.tv_commit).performClick();
        TestServer.waitFor(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // Passing RESULT_OK back to the list removes the commented order's row.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        assertEquals(0, rows(activity).size());
    }
}
