/*
 * Exercises the actions in MessageTeamActivityNew, the team chat between a user and a master about
 * a paid order. ChatFixture supplies the server, the paid order, the session, logins and the chat
 * screen. open() creates the session once and reopens the chat as whoever is logged in. Each
 * action is checked three ways: the local IM history through imHistory, the server's history
 * through serverHistory, and the screen, such as the hidden bottom bar or started activities. The
 * last test sends the order card and resends it after the profile changes.
 */
package cn.lannenia.calculate.main.message;

import static cn.lannenia.calculate.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.event.UserInfoChangedEvent;
import cn.lannenia.calculate.main.center.UserCenterActivity;
import cn.lannenia.calculate.main.message.attachment.BaseAttachment;
import cn.lannenia.calculate.main.message.attachment.OrderInfoAttachment;
import cn.lannenia.calculate.util.UserManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {
    /**
     * Owns the server, which tearDown stops.
     */
    private ChatFixture fx;
    /**
     * Only one chat screen is open at a time. Every test sets it, since tearDown destroys it
     * unconditionally.
     */
    private ActivityController<MessageTeamActivityNew> chat;
    /**
     * The paid order created in setUp, which every session and card refers to.
     */
    private long orderId;
    /**
     * Null until the session is first opened. It is then reused, so the same team's history is
     * seen after switching logins.
     */
    private String teamId;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        fx = new ChatFixture();
        orderId = fx.paidOrder();
    }

    @After
    public void tearDown() {
        chat.pause().stop().destroy();
        fx.server.stop();
    }

    /** Opens the chat from the message centre as whoever is logged in, once the session is known. */
    private MessageTeamActivityNew open() throws Exception {
        // The session is created only once. Later opens reopen the same team as another account.
        if (teamId == null) {
            teamId = fx.openSession(orderId);
        }
        if (chat != null) {
            // The previous chat screen is destroyed before another is opened, so two never run
            // side by side.
            chat.pause().stop().destroy();
        }
        chat = fx.openChat(teamId);
        // What the chat closed before started is no concern here.
        Shadows.shadowOf(chat.get()).clearNextStartedActivities();
        return chat.get();
    }

    private static String titles(GridView actions) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            // Joins the titles with commas, for example "a,b" for two actions, which the tests
            // compare as one string.
            sb.append(i > 0 ? "," : "").append(ChatFixture.title(actions, i));
        }
        return sb.toString();
    }

    /** The team's last IM message is a card of this type that was sent, not marked failed. */
    private void assertLastCardSent(String type) {
        // Assumes the history is not empty. A card still sending or failed would not have the
        // success status.
        List<IMMessage> messages = ChatFixture.imHistory(teamId);
        IMMessage last = messages.get(messages.size() - 1);
        assertEquals(type, ((BaseAttachment) last.getAttachment()).getType());
        assertEquals(MsgStatusEnum.success, last.getStatus());
    }

    /** The last message of the server's history: its MsgType and MsgData. */
    private JsonObject lastServerMessage() throws Exception {
        JsonArray history = fx.serverHistory(teamId);
        // Each server history entry keeps its message as a JSON string in "body", which is parsed
        // again to reach MsgType and MsgData.
        String body = history.get(history.size() - 1).getAsJsonObject().get("body").getAsString();
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private void confirm() {
        // Confirms the most recently shown dialog, so it must follow the action that opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_positive).performClick();
    }

    private View bottomBar() {
        return chat.get().findViewById(R.id.messageActivityBottomLayout);
    }

    @Test
    public void theUserAndTheMasterAreOfferedTheirOwnActions() throws Exception {
        MessageTeamActivityNew activity = open();
        // The user gets only two actions and neither quick replies nor the order info link.
        assertEquals("图片,结束服务", titles(ChatFixture.openActions(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonQuickReply).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_more).getVisibility());

        fx.login(Backstage.MASTER_TEL);
        activity = open();
        // The master gets four actions, and the more link opens the order info for this team.
        assertEquals("图片,完善资料,申请结束,退款并结束", titles(ChatFixture.openActions(activity)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonQuickReply).getVisibility());
        activity.findViewById(R.id.tv_more).performClick();
        Intent orderInfo = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MasterOrderInfoActivity.class.getName(), orderInfo.getComponent().getClassName());
        assertEquals(teamId, orderInfo.getStringExtra("team_id"));
    }

    @Test
    public void theMasterRefundsWithAReasonAndTheSessionEnds() throws Exception {
        fx.login(Backstage.MASTER_TEL);
        MessageTeamActivityNew activity = open();
        ChatFixture.tapAction(activity, "退款并结束");
        // Picks the reason option with view id 2. The refund_reason asserted below is the text
        // tied to that option.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        confirm();
        // The bottom bar hides once the session has ended, and only then is the card checked as
        // sent.
        waitFor(() -> bottomBar().getVisibility() == View.GONE);
        assertLastCardSent("MasterRefundEnd");
        JsonObject ended = lastServerMessage();
        assertEquals("MasterRefundEnd", ended.get("MsgType").getAsString());
        assertEquals("对解答不满意", ended.getAsJsonObject("MsgData").get("refund_reason").getAsString());
        assertTrue(ChatFixture.rows(activity).contains(activity.getString(R.string.message_refund_end_text)));
    }

    @Test
    public void theUserEndsTheServiceAndIsAskedForAComment() throws Exception {
        MessageTeamActivityNew activity = open();
        ChatFixture.tapAction(activity, "结束服务");
        confirm();
        // The comment screen is started on confirm, before the end card has finished sending.
        Intent comment = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentServiceActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(orderId, comment.getLongExtra("order_id", 0));
        waitFor(() -> bottomBar().getVisibility() == View.GONE);
        assertLastCardSent("SessionEnd");
        assertEquals("SessionEnd", lastServerMessage().get("MsgType").getAsString());
        assertTrue(ChatFixture.rows(activity).contains(activity.getString(R.string.message_session_end_text)));
    }

    @Test
    public void theMastersCardsActOnTheUsersSide() throws Exception {
        fx.login(Backstage.MASTER_TEL);
        MessageTeamActivityNew activity = open();
        ChatFixture.tapAction(activity, "完善资料");
        ChatFixture.tapAction(activity, "申请结束");
        // The master's two cards, profile request and end request, must both reach the IM history
        // before the user opens the chat.
        waitFor(() -> ChatFixture.imHistory(teamId).size() == 2);

        fx.login(ChatFixture.USER_TEL);
        activity = open();
        waitFor(() -> ((RecyclerView) chat.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        ChatFixture.rows(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Row 0 is the profile request card and row 1 the end request card, in the order the
        // master sent them.
        list.getChildAt(0).findViewById(R.id.tv_complete).performClick();
        Intent profile = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("isFromCompleteInfo", false));

        // Continuing sends a plain text message that carries the order id in its remote extension.
        list.getChildAt(1).findViewById(R.id.tv_continue).performClick();
        waitFor(() -> ChatFixture.imHistory(teamId).size() == 3);
        IMMessage more = ChatFixture.imHistory(teamId).get(2);
        assertEquals("继续提问", more.getContent());
        assertEquals(String.valueOf(orderId), more.getRemoteExtension().get("order_id"));

        ChatFixture.rows(activity);
        // The end button on the master's request ends the session after a confirm, the same way as
        // the user's own end action.
        list.getChildAt(1).findViewById(R.id.tv_end).performClick();
        confirm();
        Intent comment = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(orderId, comment.getLongExtra("order_id", 0));
        waitFor(() -> bottomBar().getVisibility() == View.GONE);
        assertEquals("SessionEnd", lastServerMessage().get("MsgType").getAsString());
    }

    @Test
    public void theOrderCardLeadsToTheProfileAndIsSentAgainOnceItIsComplete() throws Exception {
        // Starts the chat for the order directly, so the order card is sent as the first row.
        // teamId is read afterwards, once the session exists.
        chat = fx.startChat("", Backstage.MASTER_ID, orderId);
        MessageTeamActivityNew activity = chat.get();
        waitFor(() -> ChatFixture.rows(activity).contains("订单号：" + orderId));
        teamId = fx.openSession(orderId);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.ll_supply).performClick();
        Intent profile = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), profile.getComponent().getClassName());

        // The profile screen saves the real name and birthday and tells that the info changed.
        UserManager user = UserManager.getInstance(activity);
        user.setRealName("李明");
        user.setBirthday("1990-05-06");
        user.setBirthTime("08:30");
        EventBus.getDefault().post(new UserInfoChangedEvent());
        waitFor(() -> ChatFixture.imHistory(teamId).size() == 2);
        OrderInfoAttachment card = (OrderInfoAttachment) ChatFixture.imHistory(teamId).get(1).getAttachment();
        assertEquals("李明", card.getRealName());
        assertEquals("八字精批", card.getServiceType());
        // The birth date holds the year and ends with the birth hour, here 8 from "08:30".
        assertTrue(card.getBirthDate(), card.getBirthDate().contains("1990") && card.getBirthDate().endsWith("08时"));
        assertTrue(ChatFixture.rows(activity).contains("真实姓名：李明"));
    }
}
