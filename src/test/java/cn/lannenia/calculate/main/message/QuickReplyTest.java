/*
 * Tests the master's quick replies in the team chat screen. ChatFixture owns the stub server, a
 * paid order and the chat session created in setUp. openReplies takes down any open chat, opens a
 * new one as the master, opens the quick-reply panel and returns its list. A reopened screen only
 * sees replies that were stored, so persistence is checked that way. The add row is always row 0,
 * so saved replies start at row 1.
 */
package cn.lannenia.calculate.main.message;

import static cn.lannenia.calculate.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {
    private ChatFixture fx;
    /**
     * Kept so that tearDown and the next openReplies can take the previous screen down.
     */
    private ActivityController<MessageTeamActivityNew> chat;
    private String teamId;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        fx = new ChatFixture();
        // The session is opened for the user's paid order before the app signs in as the master.
        teamId = fx.openSession(fx.paidOrder());
        fx.login(Backstage.MASTER_TEL);
    }

    @After
    public void tearDown() {
        // This assumes chat is set; every test calls openReplies at least once.
        chat.pause().stop().destroy();
        fx.server.stop();
    }

    /** The master opens the chat and its quick replies; the rows' texts. */
    private RecyclerView openReplies() throws Exception {
        // Destroying the previous screen means only replies that were stored can show up in the
        // next one.
        if (chat != null) {
            chat.pause().stop().destroy();
        }
        chat = fx.startChat(teamId, 0, 0);
        final MessageTeamActivityNew activity = chat.get();
        // The quick-reply button turns visible only once the screen is ready for the master, so
        // the click waits for it.
        waitFor(() -> activity.findViewById(R.id.buttonQuickReply).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.buttonQuickReply).performClick();
        // Advancing the main looper by 300 ms lets delayed work posted by the click run before the
        // panel is laid out.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The panel's rows become children only after this layout; the text helper reads children
        // by index.
        ChatFixture.layoutScreen(activity);
        return activity.findViewById(R.id.quick_recyclerView);
    }

    private static String text(RecyclerView list, int row) {
        // Reads a laid-out child by index, so it only works for rows currently on screen.
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void aReplyIsAddedSentAndKeptForTheNextOpening() throws Exception {
        RecyclerView replies = openReplies();
        // A master with no saved replies sees only the add row.
        assertEquals(1, replies.getChildCount());
        assertEquals("+ 添加快捷回复", text(replies, 0));
        replies.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content1)).setText("请发一下您的出生时辰");
        dialog.findViewById(R.id.button1).performClick();
        // Laying out again turns the newly added reply into a child at row 1.
        ChatFixture.layoutScreen(chat.get());
        assertEquals("请发一下您的出生时辰", text(replies, 1));

        replies.getChildAt(1).performClick();
        // Tapping a saved reply sends it into the team's IM session as exactly one message.
        waitFor(() -> ChatFixture.imHistory(teamId).size() == 1);
        assertEquals("请发一下您的出生时辰", ChatFixture.imHistory(teamId).get(0).getContent());

        replies = openReplies();
        // The reopened panel shows 2 rows: the add row and the stored reply.
        assertEquals(2, replies.getChildCount());
        assertEquals("请发一下您的出生时辰", text(replies, 1));
    }

    @Test
    public void aLongPressedReplyIsRemovedForGood() throws Exception {
        RecyclerView replies = openReplies();
        for (String reply : new String[]{"稍等，正在排盘", "请问还有其他问题吗"}) {
            // A new reply goes in at row 1, above older ones: after two adds, the rows are [add,
            // 请问还有其他问题吗, 稍等，正在排盘].
            replies.getChildAt(0).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.et_content1)).setText(reply);
            dialog.findViewById(R.id.button1).performClick();
            ChatFixture.layoutScreen(chat.get());
        }
        // Long-pressing row 2 removes 稍等，正在排盘 once the confirm dialog's positive button is tapped.
        replies.getChildAt(2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();

        replies = openReplies();
        // After reopening, only the add row and the remaining reply are left.
        assertEquals(2, replies.getChildCount());
        assertEquals("请问还有其他问题吗", text(replies, 1));
    }
}
