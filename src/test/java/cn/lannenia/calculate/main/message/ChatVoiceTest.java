/*
 * Tests voice messages. Holding the record button records until release, then the file is uploaded
 * and an AudioAttachment2 is sent to the IM team; moving the finger 300 pixels up before release
 * cancels the recording. A master's voice whose file is missing on this device is downloaded when
 * its row shows, then plays on a tap. setUp grants the recording permission, reports storage as
 * mounted and gives every media source a 500 ms length before the login and session; open starts
 * the chat, switches the input bar to voice and lays the screen out so touches land on real
 * positions.
 */
package cn.lannenia.calculate.main.message;

import static cn.lannenia.calculate.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.message.attachment.AudioAttachment2;
import cn.lannenia.calculate.main.message.audio.MessageAudioManager;
import cn.lannenia.calculate.storage.StoragePaths;
import cn.lannenia.calculate.util.CommonUtil;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChatVoiceTest {
    private ChatFixture fx;
    private ActivityController<MessageTeamActivityNew> chat;
    private MessageTeamActivityNew activity;
    private long orderId;
    private String teamId;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        fx = new ChatFixture();
        // Granted up front so a press on the record button goes straight to recording.
        Shadows.shadowOf(fx.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Storage is reported as mounted for the recorded and fetched voice files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device decodes the tone played after a voice: half a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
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
        activity = chat.get();
        // Switches the input bar to voice; the layout after it gives the record button a size,
        // which touch needs.
        activity.findViewById(R.id.buttonAudioMessage).performClick();
        ChatFixture.layoutScreen(activity);
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due, which is how held
     * and played time pass in these tests.
     */
    private void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void aHeldRecordingIsUploadedAndSentOnRelease() throws Exception {
        open();
        Button record = activity.findViewById(R.id.audioRecord);
        ChatFixture.touch(record, MotionEvent.ACTION_DOWN, 0);
        // After a short moment the button shows the release label and the recording panel is
        // showing.
        idle(10);
        assertEquals(activity.getString(R.string.record_audio_end), record.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPlayAudio).getVisibility());
        // Held for 3000 ms, so the sent duration parses to 3.
        idle(3000);
        ChatFixture.touch(record, MotionEvent.ACTION_UP, 0);
        assertEquals(activity.getString(R.string.record_audio), record.getText().toString());

        waitFor(() -> ChatFixture.imHistory(teamId).size() == 1);
        AudioAttachment2 audio = (AudioAttachment2) ChatFixture.imHistory(teamId).get(0).getAttachment();
        assertEquals(3, CommonUtil.parseDuration(audio.getDuration()));
        // The bytes uploaded at the attachment's URL equal the recorded file at its local path.
        assertArrayEquals(Files.readAllBytes(new File(audio.getPath()).toPath()), fx.server.uploadedFile(audio.getAudioUrl()));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The row shows the duration as "3".
        assertTrue(ChatFixture.rows(activity).contains(activity.getString(R.string.audio_duration, "3")));
    }

    @Test
    public void aRecordingReleasedFarAboveIsCancelled() throws Exception {
        open();
        Button record = activity.findViewById(R.id.audioRecord);
        ChatFixture.touch(record, MotionEvent.ACTION_DOWN, 0);
        idle(2000);
        // 300 pixels up while still pressed shows the cancel tip.
        ChatFixture.touch(record, MotionEvent.ACTION_MOVE, -300);
        assertEquals(activity.getString(R.string.recording_cancel_tip),
                ((TextView) activity.findViewById(R.id.timer_tip)).getText().toString());
        // Released at the same height, the recording is dropped; the second of idling lets the
        // panel close.
        ChatFixture.touch(record, MotionEvent.ACTION_UP, -300);
        idle(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPlayAudio).getVisibility());
        assertEquals(0, ChatFixture.imHistory(teamId).size());
        // Nothing reached the IM and no row was added.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void aVoiceFromTheMasterIsFetchedThenPlays() throws Exception {
        // The master's device recorded two seconds and put them on the upload host.
        String url = fx.uploadAudio(new byte[4000]);
        // The path names a file on the master's device, which is not here, so this device must
        // fetch the voice by its URL; 2000 ms shows as "2".
        AudioAttachment2 voice = new AudioAttachment2();
        voice.setAudioUrl(url);
        voice.setPath("/storage/master-device/voice.aac");
        voice.setDuration(2000);
        Backstage.masterSends(orderId,
                MessageBuilder.createCustomMessage(teamId, SessionTypeEnum.Team, "语音", voice));
        // The expected local copy is the part of the URL after the last '/' inside voiceDir; it is
        // deleted first so it can appear only through a fresh download.
        File fetched = new File(StoragePaths.voiceDir, url.substring(url.lastIndexOf('/') + 1));
        fetched.delete();
        open();
        waitFor(() -> ChatFixture.rows(activity).contains(activity.getString(R.string.audio_duration, "2")));

        // Showing the row fetches the voice missing on this device; a tap then plays it.
        waitFor(() -> fetched.length() == 4000);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.message_item_body).performClick();
        MessageAudioManager player = MessageAudioManager.getInstance(activity);
        // 600 ms after the tap the player is playing and the row's unread mark is gone.
        idle(600);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_audio_unread).getVisibility());
        idle(2500);
        // By 3100 ms after the tap playback has stopped.
        assertFalse(player.isPlaying());
    }
}
