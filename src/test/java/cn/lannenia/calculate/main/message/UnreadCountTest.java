/*
 * Checks the unread badge on the main screen as a plain user. The user goes from MainActivity to
 * the message centre through the recorded intent, and the master sends two IM messages. The badge
 * stays hidden until a notice is read and then shows the IM unread total. It reuses
 * MessageCenterActivityTest's page, titles and row helpers.
 */
package cn.lannenia.calculate.main.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.main.activity.MainActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UnreadCountTest {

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
    public void aSecondAfterANoticeIsReadTheMainScreenShowsTheImUnreadTotal() throws Exception {
        JsonObject user = AppState.signedIn(server, "13800000031");
        long orderId = Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
        String teamId = Backstage.openChat(server, user, orderId);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.tv_unread);
        // The badge starts hidden while nothing is unread.
        assertEquals(View.GONE, badge.getVisibility());

        main.findViewById(R.id.btn_message).performClick();
        // The centre is built from the intent the message button recorded, so it gets the same
        // extras a real tap would pass.
        MessageCenterActivity centre = Robolectric.buildActivity(MessageCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backstage.masterSays(teamId, orderId, "您好");
        Backstage.masterSays(teamId, orderId, "在吗？");
        final RecyclerView all = MessageCenterActivityTest.page(centre, 0);
        TestServer.waitFor(() -> MessageCenterActivityTest.titles(all).contains("欢迎加入"));
        // The two messages on their own have not made the badge visible.
        assertEquals(View.GONE, badge.getVisibility());
        // Tapping the welcome notice marks it read, which is what is expected to start the badge
        // update.
        MessageCenterActivityTest.row(all, MessageCenterActivityTest.titles(all).indexOf("欢迎加入")).performClick();

        TestServer.waitFor(() -> {
            // Each poll moves the main-looper clock forward 100 ms, so work scheduled about a
            // second after the read can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return badge.getVisibility() == View.VISIBLE;
        });
        // The count of 2 matches the two messages the master sent.
        assertEquals("2", badge.getText().toString());
    }
}
