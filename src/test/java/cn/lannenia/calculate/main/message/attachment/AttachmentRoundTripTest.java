/*
 * Sends one message per custom attachment type into a team session of the in-process IM client,
 * adds one message received from the master, and loads the history back through
 * MessageHistoryLoader. Each attachment must come back with its class, its type and its field
 * values. setUp logs in as user-1 and registers the team with user-1 and master-9 as members, so
 * both the sent messages and the delivered one belong to the session.
 */
package cn.lannenia.calculate.main.message.attachment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import cn.lannenia.calculate.AppState;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentRoundTripTest {

    /**
     * The team id is used only for this test's session.
     */
    private static final String TEAM = "team-attachments";
    private Application app;

    @Before
    public void setUp() {
        AppState.fresh();
        app = RuntimeEnvironment.getApplication();
        NIMClient.getService(AuthService.class).login(new LoginInfo("user-1", "token"));
        // The team is registered after login, with an empty JSON description and both account ids.
        NIMClient.putTeam(TEAM, "{}", "user-1", "master-9");
    }

    /** The session's history as the chat loads it from the IM store, oldest first. */
    private List<IMMessage> history() {
        final List<IMMessage> loaded = new ArrayList<>();
        // Only constructing the loader starts the load; its callbacks run once the main looper is
        // idled below.
        new MessageHistoryLoader(false, TEAM, new MessageHistoryLoader.LoadCallback() {
            @Override
            public void onFailed(int code) {
                // Any failure code fails the test at once.
                throw new AssertionError("history failed: " + code);
            }

            @Override
            public void onMessages(List<IMMessage> messages, boolean done) {
                // Messages may arrive over more than one callback, so all of them are collected
                // and the done flag is ignored.
                loaded.addAll(messages);
            }
        });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return loaded;
    }

    @Test
    public void everyAttachmentComesBackFromTheStoreWithItsData() {
        OrderInfoAttachment order = new OrderInfoAttachment();
        order.setOrderId("o-1");
        order.setOrderTime("2024-05-01 10:00");
        order.setServiceType("八字详批");
        order.setRealName("李四");
        order.setSex(1);
        order.setBirthDate("1990-02-03");
        ImageAttachment image = new ImageAttachment();
        image.setPath("/sdcard/a.jpg");
        image.setImageUrl("http://img.example/a.jpg");
        image.setWidth(640);
        image.setHeight(480);
        AudioAttachment2 audio = new AudioAttachment2();
        audio.setPath("/sdcard/a.aac");
        audio.setAudioUrl("http://audio.example/a.aac");
        audio.setDuration(12500L);
        // A picture not uploaded yet has only its local path.
        ImageAttachment pending = new ImageAttachment();
        pending.setPath("/sdcard/b.jpg");
        // Four attachments carry data and four carry no fields; their order fixes the expected
        // order of the history.
        BaseAttachment[] sent = {order, image, audio, pending, new CompleteInfoAttachment(),
                new MasterApplyEndAttachment(), new MasterRefundEndAttachment(), new SessionEndAttachment()};
        for (BaseAttachment attachment : sent) {
            // Each attachment is wrapped in an order message for "o-1" with the same label and
            // sent.
            MessageUtils.sendMessage(MessageUtils.createOrderMessage(app, TEAM, "o-1", "订单信息", attachment), false);
        }
        // Idling here stores all eight sent messages before the delivered one, so it becomes
        // ninth.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // And one the master sends, received over the wire.
        NIMClient.deliver("master-9", MessageBuilder.createCustomMessage(TEAM, SessionTypeEnum.Team, "结束服务",
                new SessionEndAttachment()));

        List<IMMessage> messages = history();
        // 9 is the 8 sent messages plus the 1 delivered.
        assertEquals(9, messages.size());
        for (int i = 0; i < sent.length; i++) {
            BaseAttachment back = (BaseAttachment) messages.get(i).getAttachment();
            // Comparing both class and type means each type string must turn back into the same
            // attachment class when read from the store.
            assertEquals(sent[i].getClass(), back.getClass());
            assertEquals(sent[i].getType(), back.getType());
        }
        // Index 8 is the message delivered from master-9.
        assertTrue(messages.get(8).getAttachment() instanceof SessionEndAttachment);

        OrderInfoAttachment orderBack = (OrderInfoAttachment) messages.get(0).getAttachment();
        assertEquals("2024-05-01 10:00", orderBack.getOrderTime());
        assertEquals("八字详批", orderBack.getServiceType());
        assertEquals("李四", orderBack.getRealName());
        assertEquals(1, orderBack.getSex());
        assertEquals("1990-02-03", orderBack.getBirthDate());
        ImageAttachment imageBack = (ImageAttachment) messages.get(1).getAttachment();
        assertEquals("/sdcard/a.jpg", imageBack.getPath());
        assertEquals("http://img.example/a.jpg", imageBack.getImageUrl());
        assertEquals(640, imageBack.getWidth());
        assertEquals(480, imageBack.getHeight());
        AudioAttachment2 audioBack = (AudioAttachment2) messages.get(2).getAttachment();
        assertEquals("/sdcard/a.aac", audioBack.getPath());
        assertEquals("http://audio.example/a.aac", audioBack.getAudioUrl());
        assertEquals(12500L, audioBack.getDuration());
        ImageAttachment pendingBack = (ImageAttachment) messages.get(3).getAttachment();
        assertEquals("/sdcard/b.jpg", pendingBack.getPath());
        // A picture sent with only its path comes back with an empty URL rather than null; a null
        // would fail here with a NullPointerException.
        assertTrue(pendingBack.getImageUrl().isEmpty());
        // A fieldless attachment serializes to its MsgType with an empty MsgData object.
        assertEquals("{\"MsgType\":\"CompleteInfo\",\"MsgData\":{}}", messages.get(4).getAttachment().toJson(true));
    }
}
