/*
 * Exercises MasterDetailActivity under Robolectric against the server started per test. open()
 * launches it with the same extras the lists send, then waits until the detail has loaded or an
 * error text is shown. Tests read the header holder, the chosen service and price, and the paged
 * comment list. They also drive the buy flow through login checks and ChooseTypeDialog into
 * OrderDetailActivity, and toggle a reminder whose state the server keeps between screens.
 */
package cn.lannenia.calculate.main.master.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.login.LoginActivity;
import cn.lannenia.calculate.main.master.ChooseTypeDialog;
import cn.lannenia.calculate.main.order.detail.OrderDetailActivity;
import cn.lannenia.calculate.model.bean.master.MasterCommonBean;
import cn.lannenia.calculate.model.bean.master.MasterDetailBean;
import cn.lannenia.calculate.model.bean.order.OrderBean;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

/** A master's page: detail, comments, choosing a service and buying or reminding, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MasterDetailActivityTest {

    /**
     * Started in setUp and stopped in tearDown. Tests that sign in pass it to AppState.signedIn.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the master's page the way the lists do and waits for the detail. */
    private static MasterDetailActivity open(long masterId, int typeId) throws Exception {
        // "master_column" picks the preselected service: the tests use 2 to preselect the second
        // service and -1 for no column.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MasterDetailActivity.class)
                .putExtra("master_id", masterId).putExtra("master_column", typeId).putExtra("master_name", "大师");
        MasterDetailActivity activity = Robolectric.buildActivity(MasterDetailActivity.class, start).setup().visible().get();
        // Either the load view hides because the detail arrived, or it stays up with a state text.
        // Waiting for either lets the unknown-master test use this helper too.
        TestServer.waitFor(() -> activity.findViewById(R.id.load_view).getVisibility() != View.VISIBLE
                || text(activity, R.id.lv_state_text).length() > 0);
        return activity;
    }

    /**
     * Forces a layout pass at the view's current size, so a scroll request is applied and rows at
     * the new position are bound.
     */
    private static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so views anywhere in the activity window are found.
     */
    private static String text(MasterDetailActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Counts the comments loaded into the adapter so far, not the rows on screen.
     */
    private static int comments(MasterDetailActivity activity) {
        RecyclerView list = activity.findViewById(R.id.hot_commont);
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    @Test
    public void theDetailFillsTheHeaderAndThePreselectedServiceWithItsPrice() throws Exception {
        // Column 2 makes the second service the preselected one. Its price shows with the currency
        // sign and two decimals.
        MasterDetailActivity activity = open(101, 2);

        assertEquals("玄明子", text(activity, R.id.tv_title));
        assertEquals("玄明子", activity.headHolder.mTvName.getText().toString());
        assertEquals(3, activity.headHolder.mAwGoodAt.getChildCount());
        assertEquals(View.VISIBLE, activity.headHolder.mSaAxis.getVisibility());
        assertEquals("易学研究会会员", ((TextView) activity.headHolder.mGroupQualifications.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, activity.headHolder.mTvTag1.getVisibility());
        assertEquals("已选：姻缘合婚", text(activity, R.id.tv_choose_content));
        assertEquals("¥128.00", text(activity, R.id.tv_price));
        // Only the title bar starts transparent; the header band beside it keeps the theme colour.
        assertEquals(0, activity.findViewById(R.id.title_bar).getBackground().getAlpha());
        assertEquals(0xFF, ((View) activity.headHolder.mIvPhoto.getParent()).getBackground().getAlpha());
    }

    @Test
    public void commentsComeTenAPageAndTheEndOfTheListLoadsTheRest() throws Exception {
        MasterDetailActivity activity = open(101, -1);
        TestServer.waitFor(() -> comments(activity) == 10);
        RecyclerView list = activity.findViewById(R.id.hot_commont);
        assertEquals("感谢大师", ((MasterCommonBean) ((BaseQuickAdapter) list.getAdapter()).getItem(0)).getContent());

        // Reaching the last loaded comment triggers loading the next page. Going from 10 to 12
        // means the second page holds 2 comments.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        TestServer.waitFor(() -> comments(activity) == 12);
    }

    @Test
    public void buyingNeedsALoginAndAnotherAccountThenOrdersTheChosenService() throws Exception {
        MasterDetailActivity activity = open(101, -1);
        // With nobody signed in, buying only opens the login screen.
        activity.findViewById(R.id.tv_buy).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // This account is the master's own, so buying is refused with a toast and nothing is
        // started.
        AppState.signedIn(server, "13900000101");
        activity.findViewById(R.id.tv_buy).performClick();
        assertEquals("不能购买自己的服务", ShadowToast.getTextOfLatestToast());

        AppState.signedIn(server, "13800000011");
        activity.findViewById(R.id.cs_choose).performClick();
        // Committing the dialog's fragment transaction needs the main looper to run, or
        // findFragmentByTag returns null.
        shadowOf(Looper.getMainLooper()).idle();
        ChooseTypeDialog dialog = (ChooseTypeDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(ChooseTypeDialog.class.getSimpleName());
        View dialogView = dialog.getView();
        RecyclerView types = dialogView.findViewById(R.id.rv_type_list);
        assertEquals("八字精批", text(types.findViewHolderForAdapterPosition(0).itemView, R.id.rb_service_type));
        // Position 1 is the second service. Picking it updates both the activity's chosen label
        // and the dialog's price.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已选：姻缘合婚", text(activity, R.id.tv_choose_content));
        assertEquals("¥128.00", text(dialogView, R.id.tv_price));

        dialogView.findViewById(R.id.tv_buy).performClick();
        // The order is created over the network. peekNextStartedActivity does not consume the
        // intent, so getNextStartedActivity below still returns it.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        OrderBean order = next.getParcelableExtra("order_data");
        assertEquals(10102, order.getItem_id());
        // The trade info passed on is the one for the chosen service, type 2.
        assertEquals(2, ((MasterDetailBean.TradeInfoBean) next.getParcelableExtra("master_trade")).getTypeId());
        assertEquals("master_101", next.getStringExtra("master_accid"));
    }

    @Test
    public void aMasterWhoTakesNoOrdersOffersARemindToggleThatTheServerKeeps() throws Exception {
        // Signing in before opening lets the detail load this account's reminder state.
        AppState.signedIn(server, "13800000011");
        MasterDetailActivity activity = open(107, -1);
        assertEquals("接单提醒", text(activity, R.id.tv_buy));

        activity.findViewById(R.id.tv_buy).performClick();
        TestServer.waitFor(() -> "取消提醒".equals(text(activity, R.id.tv_buy)));

        // A second, freshly loaded screen showing the cancel label proves the server kept the
        // reminder, not just the first screen.
        MasterDetailActivity again = open(107, -1);
        assertEquals("取消提醒", text(again, R.id.tv_buy));
        again.findViewById(R.id.tv_buy).performClick();
        TestServer.waitFor(() -> "接单提醒".equals(text(again, R.id.tv_buy)));
    }

    @Test
    public void aMasterTheServerDoesNotKnowShowsTheServersText() throws Exception {
        MasterDetailActivity activity = open(999, -1);

        // For an unknown master the load view stays visible and shows the server's message instead
        // of a detail.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.load_view).getVisibility());
        assertEquals("该大师不存在或已下线", text(activity, R.id.lv_state_text));
    }
}
