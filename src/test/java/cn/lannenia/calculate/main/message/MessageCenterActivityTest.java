/*
 * Exercises the message centre screen for plain users and masters, with data seeded on a stub
 * server and in the in-process IM client. Each test signs in, creates orders, chats or IM messages
 * through Backstage, builds MessageCenterActivity and then inspects the RecyclerView of one
 * ViewPager page. The static helpers locate a page through the pager's FragmentPagerAdapter, read
 * row titles straight from the MessageFragmentAdapter's data, and force a layout so that a row's
 * view exists. UnreadCountTest reuses these helpers. Rows come from both the server and the IM
 * client at different times, so checks poll with TestServer.waitFor instead of asserting once.
 */
package cn.lannenia.calculate.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.master.column.MasterColumnActivity;
import cn.lannenia.calculate.main.message.adapter.MessageFragmentAdapter;
import cn.lannenia.calculate.model.bean.message.MessageCenterBean;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {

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

    @Test
    public void aUserSeesAllChatsAndSystemTabsWithTheServersRowsAndTheLiveChat() throws Exception {
        // The returned user JSON is what later Backstage calls use to place orders as that user.
        JsonObject user = AppState.signedIn(server, "13800000001");
        long orderId = Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
        String teamId = Backstage.openChat(server, user, orderId);
        // The master's message becomes the chat row's last message and counts as unread for the
        // signed-in user.
        Backstage.masterSays(teamId, orderId, "您好，请问想看哪方面？");

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();

        // For a plain user, the order-taking toggle and the done tab stay hidden, and the second
        // tab is labelled 咨询 rather than 进行中.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_switch).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_done).getVisibility());
        assertEquals("咨询", text(activity.findViewById(android.R.id.content), R.id.tv_master));
        final RecyclerView all = page(activity, 0);
        // Four rows are the one chat plus three notices: the payment notice from the paid order
        // and the two notices every new account gets.
        TestServer.waitFor(() -> titles(all).size() == 4);
        // The chat row carries the IM's last message and its unread count; the notices follow.
        assertEquals("玄明子", titles(all).get(0));
        assertTrue(titles(all).containsAll(Arrays.asList("支付成功", "欢迎加入", "新手指南")));
        assertEquals("您好，请问想看哪方面？", text(row(all, 0), R.id.tv_content));
        // One message from the master has not been read, so the badge draws 1.
        assertEquals(1, badge(row(all, 0)));

        // A new message while the screen is open updates the row.
        Backstage.masterSays(teamId, orderId, "在吗？");
        // No reload is triggered, so the row's text can only change through the live IM update.
        TestServer.waitFor(() -> "在吗？".equals(text(row(all, 0), R.id.tv_content)));
        // The badge goes from 1 to 2, and the row count stays at 4, so the update changed the
        // existing chat row instead of adding a second one.
        assertEquals(2, badge(row(all, 0)));
        assertEquals(4, titles(all).size());
    }

    @Test
    public void leavingBeforeTheImLoginAnswersLeavesNoObserverBehind() throws Exception {
        AppState.signedIn(server, "13800000007");
        // create() followed directly by destroy() skips start and resume, so the screen is gone
        // before the IM login it started can answer.
        Robolectric.buildActivity(MessageCenterActivity.class).create().destroy();
        // Idling the main looper lets any queued login callback run after destroy; an observer
        // registered that late would show up in the count below.
        shadowOf(Looper.getMainLooper()).idle();
        // The observer list is read by reflection from the IM observe service; zero entries means
        // nothing from the destroyed screen is still registered.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(
                NIMClient.getService(MsgServiceObserve.class), "recentObservers")).size());
    }

    @Test
    public void aMasterSeesAllDoingDoneAndSystemTabs() throws Exception {
        // The user is signed in on the server only, so the app session stays free for the master.
        JsonObject user = Backstage.signIn(server, "13800000002");
        Backstage.openChat(server, user, Backstage.paidOrder(server, user, Backstage.MASTER_ITEM));
        AppState.signedIn(server, Backstage.MASTER_TEL);

        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        View screen = activity.findViewById(android.R.id.content);

        // For a master, the toggle and the done tab are shown, and the second tab reads 进行中.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_switch).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_done).getVisibility());
        assertEquals("进行中", text(screen, R.id.tv_master));
        // Tapping the second tab moves the pager to index 1 and swaps which tab indicator is
        // visible.
        activity.findViewById(R.id.rl_master).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_master).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_all).getVisibility());
        final RecyclerView doing = page(activity, 1);
        // The in-progress page lists the single open chat, titled with the user's nickname.
        TestServer.waitFor(() -> titles(doing).equals(Arrays.asList("用户0002")));

        activity.findViewById(R.id.rl_done).performClick();
        final RecyclerView done = page(activity, 2);
        // The done page has no rows, so emptyText reads the state view inside the adapter's
        // placeholder row.
        TestServer.waitFor(() -> "您还没有相关消息".equals(emptyText(done)));
    }

    @Test
    public void theFirstPageIsCachedAndShownWhenTheServerIsOut() throws Exception {
        AppState.signedIn(server, "13800000003");
        ActivityController<MessageCenterActivity> first = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        final RecyclerView all = page(first.get(), 0);
        // A user with no orders sees only the two starting notices on the all page.
        TestServer.waitFor(() -> titles(all).size() == 2);
        // The first screen is taken fully down, so the second one starts with nothing in memory.
        first.pause().stop().destroy();

        // With the server stopped, the second screen's rows can only come from what the first
        // screen cached.
        server.stop();
        MessageCenterActivity again = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final RecyclerView cached = page(again, 0);
        TestServer.waitFor(() -> titles(cached).containsAll(Arrays.asList("欢迎加入", "新手指南")));
    }

    @Test
    public void theSystemTabLoadsMorePagesAndPullRefreshesToPageOne() throws Exception {
        JsonObject user = AppState.signedIn(server, "13800000004");
        // Each paid order adds one payment notice, so the user ends up with 20 of them plus the 2
        // starting notices: 22 in all.
        for (int i = 0; i < 20; i++) {
            Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
        }
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        activity.findViewById(R.id.rl_system).performClick();
        final RecyclerView system = page(activity, 2);
        // The first page of the system tab shows 20 rows, which leaves the 2 starting notices for
        // page two.
        TestServer.waitFor(() -> titles(system).size() == 20);

        // Showing the end of the list asks for page 2.
        TestServer.waitFor(() -> {
            // Laying out the last row is what triggers loading more, so every poll lays it out
            // again until page two has arrived.
            row(system, system.getAdapter().getItemCount() - 1);
            return titles(system).size() == 22;
        });
        // Rows 20 and 21 are the two starting notices, which come after the newer payment notices.
        assertEquals(Arrays.asList("新手指南", "欢迎加入"), titles(system).subList(20, 22));

        ((SpringView) system.getParent()).startRefresh();
        TestServer.waitFor(() -> titles(system).size() == 20);
    }

    @Test
    public void aChatRowOpensTheChatWithItsTeam() throws Exception {
        JsonObject user = AppState.signedIn(server, "13800000005");
        long orderId = Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
        String teamId = Backstage.openChat(server, user, orderId);
        Backstage.masterSays(teamId, orderId, "您好");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final RecyclerView all = page(activity, 0);
        TestServer.waitFor(() -> titles(all).size() == 4);

        // Robolectric records the started intent instead of launching the chat, so the intent can
        // be inspected below.
        row(all, 0).performClick();

        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageTeamActivityNew.class.getName(), chat.getComponent().getClassName());
        assertEquals(teamId, chat.getStringExtra("team_id"));
        assertEquals("玄明子", chat.getStringExtra("nick_name"));
        // Opening the chat also clears the row's unread badge.
        assertEquals(0, badge(row(all, 0)));
    }

    @Test
    public void aNoticeIsMarkedReadThenOpensItsLinkOrShowsItsText() throws Exception {
        JsonObject user = AppState.signedIn(server, "13800000006");
        MessageCenterActivity activity = Robolectric.buildActivity(MessageCenterActivity.class).setup().get();
        final RecyclerView all = page(activity, 0);
        TestServer.waitFor(() -> titles(all).size() == 2);
        // Rows are found by title so that the test does not depend on the order of the two
        // notices.
        int guide = titles(all).indexOf("新手指南");
        int welcome = titles(all).indexOf("欢迎加入");

        row(all, guide).performClick();
        // The unread dot is hidden at once when the row is tapped, without waiting for the server.
        assertEquals(View.GONE, row(all, guide).findViewById(R.id.circleView).getVisibility());
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterColumnActivity.class.getName(), link.getComponent().getClassName());
        // A linked notice opens MasterColumnActivity with master_column set to 1; the default of 0
        // tells a missing extra apart.
        assertEquals(1, link.getIntExtra("master_column", 0));
        // Read marks are sent in the background, so the server is polled. [0, 1] means only the
        // newer notice, the guide, is read so far.
        TestServer.waitFor(() -> readTags(user).equals(Arrays.asList(0, 1)));

        // The welcome notice has no link, so tapping it shows its text in a dialog.
        row(all, welcome).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("欢迎加入", text(dialog.getWindow().getDecorView(), R.id.tv_dialog_title));
        assertEquals("欢迎使用，您可以在大师页挑选擅长的大师为您解答。",
                text(dialog.getWindow().getDecorView(), R.id.tv_dialog_message));
        // After both taps, both read marks on the server are 1.
        TestServer.waitFor(() -> readTags(user).equals(Arrays.asList(1, 1)));
    }

    /** The server's read marks of the user's notices, oldest first. */
    private List<Integer> readTags(JsonObject user) throws Exception {
        // The query uses the user's uid and no token, and asks for type 2 with the first 20 rows;
        // inserting each tag at index 0 reverses the server's row order.
        JsonObject page = Backstage.call(server, "GET", "api/messages?type=2&page=1&size=20&uid="
                + user.get("uid").getAsLong(), null, null).getAsJsonObject("data");
        List<Integer> tags = new ArrayList<>();
        for (com.google.gson.JsonElement row : page.getAsJsonArray("content")) {
            tags.add(0, row.getAsJsonObject().get("read_tag").getAsInt());
        }
        return tags;
    }

    static RecyclerView page(MessageCenterActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // This relies on getItem returning the fragment the pager already attached; a newly built
        // fragment would have no view, and getView() would be null.
        MessageCenterFragment fragment = (MessageCenterFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    /** The titles of the rows the list holds. */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's data rather than from child views, so rows that are not
        // laid out still count.
        for (MessageCenterBean.ContentBean bean : ((MessageFragmentAdapter) list.getAdapter()).getData()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    /** The row at the position as the list shows it: scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        // Robolectric runs no real layout pass, so the list is scrolled and then measured and laid
        // out at a fixed 480×800. Without this, findViewHolderForAdapterPosition returns null for
        // rows that were never bound.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text the list's empty (loading) view shows, or null while it shows rows. */
    static String emptyText(RecyclerView list) {
        // While the adapter holds data, there is no empty view; otherwise position 0 is the
        // placeholder row.
        if (((MessageFragmentAdapter) list.getAdapter()).getData().size() > 0) {
            return null;
        }
        TextView state = (TextView) row(list, 0).findViewById(R.id.lv_state_text);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : null;
    }

    /** The number the row's unread badge draws; 0 when the badge is hidden or a plain dot. */
    static int badge(View row) {
        View circle = row.findViewById(R.id.circleView);
        // The number comes from the badge view's num field by reflection, which must hold an int
        // for the cast to Integer to work.
        return circle.getVisibility() == View.VISIBLE ? (Integer) ReflectionHelpers.getField(circle, "num") : 0;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
