/*
 * Checks how the chat fills in older messages when the list is pulled to its top: from the server
 * once a session has ended, and from the IM client while it is open. setUp pays an order and opens
 * its session. Each test fills the history, starts the chat by team id, waits for a first batch of
 * 20, scrolls to position 0 and waits for the adapter count to grow.
 */
package cn.lannenia.calculate.main.message;

import static cn.lannenia.calculate.TestServer.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {
    private ChatFixture fx;
    /**
     * Set by each test; tearDown destroys it, so every test must start the chat.
     */
    private ActivityController<MessageTeamActivityNew> chat;
    private long orderId;
    private String teamId;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        fx = new ChatFixture();
        orderId = fx.paidOrder();
        teamId = fx.openSession(orderId);
    }

    @After
    public void tearDown() {
        chat.pause().stop().destroy();
        fx.server.stop();
    }

    /** Opens the chat, waits for the first batch, then pulls the list to its top. */
    private RecyclerView openAndPullToTop(int firstBatch) throws Exception {
        // Master id and order id 0 open the chat from the team id alone.
        chat = fx.startChat(teamId, 0, 0);
        final RecyclerView list = chat.get().findViewById(R.id.recyclerView);
        // firstBatch is the number of messages the first load shows before any pull.
        waitFor(() -> list.getAdapter().getItemCount() == firstBatch);
        // "第25条" is the newest text in every test using this, so seeing it means the newest page
        // is on screen.
        assertTrue(ChatFixture.rows(chat.get()).contains("第25条"));
        list.scrollToPosition(0);
        // Laying out after the scroll is what brings the top row on screen and triggers the load
        // of older messages.
        ChatFixture.rows(chat.get());
        return list;
    }

    @Test
    public void aFinishedSessionPullsOlderPagesFromTheServer() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // The boolean alternates with i's parity, so the history holds both kinds of message.
            fx.server.addSessionMessage(teamId, i % 2 == 0, "TEXT", "第" + i + "条");
        }
        // Closed before the chat opens, so the screen starts on a finished session.
        fx.closeSession(teamId);
        final RecyclerView list = openAndPullToTop(20);
        // 27 on the server: the order card, 25 texts and the end of the session.
        waitFor(() -> list.getAdapter().getItemCount() == 27);
        list.scrollToPosition(0);
        // The order card is the oldest message, so after scrolling to the top its order-number
        // text with this order's id is on screen.
        assertTrue(ChatFixture.rows(chat.get()).contains("订单号：" + orderId));
    }

    @Test
    public void aSessionEndedOnScreenIsReloadedFromTheServerAndStillPullsOlderPages() throws Exception {
        for (int i = 1; i <= 45; i++) {
            // All 45 go on the server, but only 26 to 45 are also said through the IM; that makes
            // the IM's newest 20 the first batch.
            fx.server.addSessionMessage(teamId, true, "TEXT", "第" + i + "条");
            if (i > 25) {
                Backstage.masterSays(teamId, orderId, "第" + i + "条");
            }
        }
        chat = fx.startChat(teamId, 0, 0);
        final RecyclerView list = chat.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        // The session ends while the chat is already showing.
        fx.closeSession(teamId);
        // 47 on the server: the first pull reloads the newest 40, the next one brings the other 7.
        for (int shown : new int[] {40, 47}) {
            // shown is captured fresh on each pass, so each pull waits for its own count.
            list.scrollToPosition(0);
            ChatFixture.rows(chat.get());
            waitFor(() -> list.getAdapter().getItemCount() == shown);
        }
    }

    @Test
    public void anOpenSessionPullsOlderMessagesFromTheIm() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // Nothing is put on the server, so anything older than the first batch can come only
            // from the IM.
            Backstage.masterSays(teamId, orderId, "第" + i + "条");
        }
        final RecyclerView list = openAndPullToTop(20);
        // 20 shown first, plus the 5 older ones pulled in.
        waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(0);
        // The trailing '|' matches only the whole text "第1条", not "第10条" to "第19条".
        assertTrue(ChatFixture.rows(chat.get()).contains("第1条|"));
    }
}
