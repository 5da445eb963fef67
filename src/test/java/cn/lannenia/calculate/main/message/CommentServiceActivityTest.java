package cn.lannenia.calculate.main.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.Backstage;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;
import cn.lannenia.calculate.customview.StarViewBar;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CommentServiceActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private long orderId;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        server = TestServer.start();
        // This phone's login buys the order whose id the screen gets.
        JsonObject user = AppState.signedIn(server, "13800000011");
        orderId = Backstage.paidOrder(server, user, Backstage.MASTER_ITEM);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void threeStarMarksAndALabelEnableCommitWhichPostsTheCommentAndReturnsOk() throws Exception {
        Activity activity = open();
        View commit = activity.findViewById(R.id.tv_commit);
        // Disabled before any rating.
        assertFalse(commit.isEnabled());

        rate(activity, R.id.ll_answer_score, 5);
        rate(activity, R.id.ll_service_score, 4);
        rate(activity, R.id.ll_reply_speed, 3);
        // All three ratings without a label still leave it disabled.
        assertFalse(commit.isEnabled());
        // Position 1 is the label that shows up below as ["礼貌热情"].
        label(activity, 1).performClick();
        assertTrue(commit.isEnabled());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("说得很准，谢谢大师");

        commit.performClick();
        // Commit ends with the screen finishing, once the request has been answered.
        TestServer.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(orderId, shadowOf(activity).getResultIntent().getLongExtra("order_id", 0));
        // The master's comments are read without a token; the first entry is the one just posted.
        JsonObject comment = Backstage.call(server, "GET", "api/comments?uid=" + Backstage.MASTER_ID, null, null)
                .getAsJsonObject("data").getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("说得很准，谢谢大师", comment.get("content").getAsString());
        assertEquals("[\"礼貌热情\"]", comment.get("labels").toString());
        // The rows map by order: answer 5, service 4, speed 3 become ans_quality, service_attitude
        // and ans_speed.
        assertEquals("{\"ans_quality\":5,\"service_attitude\":4,\"ans_speed\":3}", comment.get("score").toString());
    }

    @Test
    public void aServerErrorIsShownAndTheScreenStays() throws Exception {
        // The first commit succeeds and finishes that screen; a second screen then opens on the
        // same order.
        commitFiveStars(open());
        Activity again = open();

        commitFiveStars(again);

        // The server refuses the second comment and its message shows as the latest toast.
        TestServer.waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // The progress is hidden again after the error, so the screen can be used once more.
        assertEquals(View.GONE, again.findViewById(R.id.progress).getVisibility());
    }

    private void commitFiveStars(Activity activity) throws Exception {
        rate(activity, R.id.ll_answer_score, 5);
        rate(activity, R.id.ll_service_score, 5);
        rate(activity, R.id.ll_reply_speed, 5);
        label(activity, 0).performClick();
        activity.findViewById(R.id.tv_commit).performClick();
        // Waits until the progress is gone, whether the request succeeded or not.
        TestServer.waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private Activity open() {
        Intent intent = new Intent(context, CommentServiceActivity.class).putExtra("order_id", orderId);
        // setup takes the screen through create and resume with the order id in its intent.
        return Robolectric.buildActivity(CommentServiceActivity.class, intent).setup().get();
    }

    /** Touches the row's star bar on its n-th star. */
    private static void rate(Activity activity, int row, int stars) {
        StarViewBar bar = (StarViewBar) activity.findViewById(row).findViewById(R.id.starView);
        // The touch lands in the middle of the n-th of five equal stars: a 500-pixel bar with 3
        // stars gives 500 × 2.5 / 5 = 250.
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        // The bar must hold exactly that many stars after the tap.
        assertEquals(stars, bar.getStarMark(), 0f);
    }

    private static View label(Activity activity, int position) {
        RecyclerView labels = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // The labels list is measured and laid out at 480 by 400 so it has view holders;
        // findViewHolderForAdapterPosition finds none before a layout.
        labels.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        labels.layout(0, 0, 480, 400);
        return labels.findViewHolderForAdapterPosition(position).itemView;
    }
}
