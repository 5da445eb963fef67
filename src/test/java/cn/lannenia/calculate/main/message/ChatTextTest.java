/*
 * Tests the text input: a typed message goes to the IM team, a blank one is held back, input stops
 * at 5000 characters, a failed message is sent again from its row, and a new message from the
 * master scrolls the list to the bottom. Each test logs the buyer in, opens the session and starts
 * the chat by team id; logging the IM client out and back in stands in for a lost connection.
 */
package cn.lannenia.calculate.main.message;

import static cn.lannenia.calculate.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.CommonUtil;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {
    private ChatFixture fx;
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

    private void open() throws Exception {
        chat = fx.openChat(teamId);
    }

    private View view(int id) {
        return chat.get().findViewById(id);
    }

    /** Types the text into the focused field and taps send when it shows. */
    private void type(String text) {
        EditText field = (EditText) view(R.id.editTextMessage);
        field.requestFocus();
        // Tests read the send button's visibility right after this, so it reflects the text just
        // set.
        field.setText(text);
    }

    @Test
    public void aTypedMessageIsSentToTheTeamAndListedAsSent() throws Exception {
        open();
        type("我想问问今年的事业");
        // With non-blank text the send button shows.
        assertEquals(View.VISIBLE, view(R.id.buttonSendMessage).getVisibility());
        view(R.id.buttonSendMessage).performClick();
        waitFor(() -> ChatFixture.imHistory(teamId).size() == 1);
        IMMessage sent = ChatFixture.imHistory(teamId).get(0);
        assertEquals("我想问问今年的事业", sent.getContent());
        // The IM holds the message as sent successfully, not pending or failed.
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        // The field is cleared once the message goes out.
        assertEquals("", ((EditText) view(R.id.editTextMessage)).getText().toString());
        String rows = ChatFixture.rows(chat.get());
        assertTrue(rows, rows.contains("我想问问今年的事业"));
        RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // The only message, so its row is the first child.
        View row = list.getChildAt(0);
        // Neither the progress nor the failure status is left showing on a sent row.
        assertEquals(View.GONE, row.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_message_status).getVisibility());
        // The right-hand portrait marks the row as this user's, unlike the left-hand one checked
        // for the master's message below.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_portrait_right).getVisibility());
    }

    @Test
    public void aBlankMessageIsNotSent() throws Exception {
        open();
        type("   ");
        // Three spaces count as blank: the button stays gone, and clicking it anyway must send
        // nothing.
        assertEquals(View.GONE, view(R.id.buttonSendMessage).getVisibility());
        view(R.id.buttonSendMessage).performClick();
        // Lays the list out so a row, had one been added, would be counted.
        ChatFixture.rows(chat.get());
        assertEquals(0, ChatFixture.imHistory(teamId).size());
        assertEquals(0, ((RecyclerView) view(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aPasteIsCutAtFiveThousandCharacters() throws Exception {
        open();
        StringBuilder text = new StringBuilder();
        // 4995 characters plus the 10 pasted below make 5005; only the first 5 digits fit, so the
        // text ends in "问01234".
        for (int i = 0; i < 4995; i++) {
            text.append('问');
        }
        type(text.toString());
        EditText field = (EditText) view(R.id.editTextMessage);
        // The cursor goes to the end so the insert acts like a paste there.
        field.setSelection(field.length());
        field.getText().insert(field.getSelectionEnd(), "0123456789");
        assertEquals(5000, field.length());
        assertTrue(field.getText().toString().endsWith("问01234"));
    }

    @Test
    public void aFailedMessageIsSentAgainFromItsRow() throws Exception {
        open();
        // Logged out of the IM, the send below fails.
        NIMClient.getService(AuthService.class).logout();
        type("在吗？");
        view(R.id.buttonSendMessage).performClick();
        final RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // The status view turning visible is how the row shows the failure.
        waitFor(() -> ChatFixture.rows(chat.get()).contains("在吗？")
                && list.getChildAt(0).findViewById(R.id.tv_message_status).getVisibility() == View.VISIBLE);

        // The IM login is restored from the app's login info before the retry.
        NIMClient.getService(AuthService.class).login(CommonUtil.getLoginInfo(chat.get()));
        list.getChildAt(0).findViewById(R.id.tv_message_status).performClick();
        // rows is called on each poll so the row rebinds and its status can turn gone.
        waitFor(() -> {
            ChatFixture.rows(chat.get());
            return list.getChildAt(0).findViewById(R.id.tv_message_status).getVisibility() == View.GONE;
        });
        List<IMMessage> held = ChatFixture.imHistory(teamId);
        assertEquals(1, held.size());
        assertEquals(MsgStatusEnum.success, held.get(0).getStatus());
        // One item in the IM and in the list: the retry resends in place rather than adding a
        // copy.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aMessageFromTheMasterAppearsAndScrollsTheList() throws Exception {
        // 30 messages are already there before the chat opens, more than one screen of rows.
        for (int i = 1; i <= 30; i++) {
            Backstage.masterSays(teamId, orderId, "第" + i + "条");
        }
        open();
        final RecyclerView list = (RecyclerView) view(R.id.recyclerView);
        // "第30条" is the newest, so the first load is on screen before the new message comes.
        waitFor(() -> ChatFixture.rows(chat.get()).contains("第30条"));
        Backstage.masterSays(teamId, orderId, "请把出生时辰发给我");
        waitFor(() -> ChatFixture.rows(chat.get()).contains("请把出生时辰发给我"));
        LinearLayoutManager manager = (LinearLayoutManager) list.getLayoutManager();
        // The last visible position is the last item, so the new message scrolled the list to its
        // bottom.
        assertEquals(list.getAdapter().getItemCount() - 1, manager.findLastVisibleItemPosition());
        View last = list.getChildAt(list.getChildCount() - 1);
        // The left-hand portrait marks the row as the master's.
        assertEquals(View.VISIBLE, last.findViewById(R.id.iv_portrait_left).getVisibility());
    }
}
