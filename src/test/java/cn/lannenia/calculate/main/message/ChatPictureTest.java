/*
 * Tests sending a picture from the "+" panel. The picker's result is faked with a 120 by 80 JPEG
 * written to the cache dir. The test then checks that the IM team holds one image whose size and
 * uploaded bytes match, and that its row either opens the viewer or, after a failed upload, sends
 * again from its status view. setUp logs the buyer in and opens the session; each test opens the
 * chat by team id before picking.
 */
package cn.lannenia.calculate.main.message;

import static cn.lannenia.calculate.TestServer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.main.center.SelectLocalPicturesActivity;
import cn.lannenia.calculate.main.message.attachment.ImageAttachment;
import cn.lannenia.calculate.view.imageviewer.ImageViewer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class ChatPictureTest {
    private ChatFixture fx;
    private ActivityController<MessageTeamActivityNew> chat;
    private String teamId;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        fx = new ChatFixture();
        teamId = fx.openSession(fx.paidOrder());
    }

    @After
    public void tearDown() {
        chat.pause().stop().destroy();
        fx.server.stop();
    }

    private void openChat() throws Exception {
        chat = fx.openChat(teamId);
    }

    /** Taps the picture action and lets the picker hand back a picture. */
    private File pickPicture() throws Exception {
        MessageTeamActivityNew activity = chat.get();
        ChatFixture.tapAction(activity, "图片");
        // The picture action must have started an activity for a result; that intent is checked to
        // be the local picture picker and is reused below to deliver the answer.
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectLocalPicturesActivity.class.getName(), picker.intent.getComponent().getClassName());

        File picture = new File(activity.getCacheDir(), "IMG_0001.jpg");
        // A blank 120 by 80 image, so assertSent can check those sizes on the attachment.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        ArrayList<Integer> orientations = new ArrayList<>();
        orientations.add(0);
        // Both lists hold one entry, index for index: the path and its orientation 0.
        Intent result = new Intent().putStringArrayListExtra("pictures", paths)
                .putIntegerArrayListExtra("orientation", orientations);
        // The result is delivered against the picker's own intent, so it reaches the chat as the
        // answer to that request.
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        return picture;
    }

    private void assertSent(File picture) throws Exception {
        // The IM history is queried again on each poll until the one picture is there.
        waitFor(() -> ChatFixture.imHistory(teamId).size() == 1);
        ImageAttachment image = (ImageAttachment) ChatFixture.imHistory(teamId).get(0).getAttachment();
        assertEquals(120, image.getWidth());
        assertEquals(80, image.getHeight());
        // The bytes the server stored at the attachment's URL must equal the local file, so the
        // upload sent the picture unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), fx.server.uploadedFile(image.getImageUrl()));
        // The placeholder shown while uploading gives way to the sent picture.
        RecyclerView list = chat.get().findViewById(R.id.recyclerView);
        // Exactly one row: the sent picture takes the placeholder's place rather than adding a
        // second row.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPickedPictureIsUploadedSentAndOpensInTheViewer() throws Exception {
        openChat();
        File picture = pickPicture();
        assertSent(picture);
        MessageTeamActivityNew activity = chat.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Lays the list out so its first row exists before it is tapped.
        ChatFixture.rows(activity);
        list.getChildAt(0).findViewById(R.id.img_msg).performClick();
        Intent viewer = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        String[] pics = viewer.getStringArrayExtra("pic_paths");
        // The viewer gets an array of paths and a position; the entry at that position must be the
        // local file's path.
        assertEquals(picture.getPath(), pics[viewer.getIntExtra("position", -1)]);
    }

    @Test
    public void aPictureThatFailedToUploadIsUploadedAgainFromItsRow() throws Exception {
        openChat();
        // The login has expired on the server: the image cert is refused.
        Backstage.call(fx.server, "POST", "api/auth/logout", fx.user.get("acctk").getAsString(),
                new FormBody.Builder().build());
        File picture = pickPicture();
        RecyclerView list = chat.get().findViewById(R.id.recyclerView);
        // rows is called on each poll so the list lays out and rebinds the row, letting its status
        // view turn visible.
        waitFor(() -> {
            ChatFixture.rows(chat.get());
            return list.getChildCount() == 1
                    && list.getChildAt(0).findViewById(R.id.tv_message_status).getVisibility() == View.VISIBLE;
        });
        // The failed upload sent nothing to the IM.
        assertEquals(0, ChatFixture.imHistory(teamId).size());

        // Logging in again gives the server a valid login and the IM a fresh one before the retry.
        fx.login(ChatFixture.USER_TEL);
        list.getChildAt(0).findViewById(R.id.tv_message_status).performClick();
        // The retry must send the same file, with its original bytes uploaded.
        assertSent(picture);
    }
}
