/*
 * Opens ImageViewer through its static start() with three picture URLs on a local test server,
 * starting at position 1. It checks that the counter shows the one-based position over the total
 * and follows paging. It then checks that a single tap on a loaded photo finishes the activity
 * only once the double-tap timeout has passed. A server starts before each test and stops after
 * it, so the URLs only resolve during the test.
 */
package cn.lannenia.calculate.view.imageviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        AppState.fresh();
        // Serves the static/chat pictures that the viewer downloads.
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page view of the pager showing the item at position. */
    private static ViewGroup page(HackyViewPager pager, int position) {
        // Pages are matched by the position stored in their tag, because child index and page
        // position need not agree. Asking for a page that is not attached throws an
        // AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Integer.valueOf(position).equals(child.getTag())) {
                return (ViewGroup) child;
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void theGivenPicturesOpenAtThePositionWithACounterAndATapCloses() throws Exception {
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        String[] pictures = {server.getUrl() + "static/chat/a.png", server.getUrl() + "static/chat/b.png",
                server.getUrl() + "static/chat/c.png"};
        ImageViewer.start(chat, pictures, 1);
        // getNextStartedActivity returns the intent that start() fired, so the viewer is built
        // with start()'s extras.
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(chat).getNextStartedActivity())
                .setup().get();
        HackyViewPager pager = (HackyViewPager) viewer.findViewById(R.id.hackyViewPager);
        TextView count = (TextView) viewer.findViewById(R.id.textView_count);
        // The adapter is not yet set when setup returns, so the test polls for it before reading
        // the position.
        TestServer.waitFor(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getCurrentItem());
        // Position 1 of 3 shows as "2/3", so the counter is one-based.
        assertEquals("2/3", count.getText().toString());

        pager.setCurrentItem(2);
        // Idling the main looper delivers the page-change callback that rewrites the counter.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", count.getText().toString());

        View photo = page(pager, 2).getChildAt(0);
        // Waits until the image is downloaded and the PhotoView is laid out; otherwise its centre
        // would be (0, 0) and no drawable would take the tap.
        TestServer.waitFor(() -> ((PhotoView) photo).getDrawable() != null && photo.getWidth() > 0);
        long down = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f;
        float y = photo.getHeight() / 2f;
        // DOWN and UP 50 ms apart at the same centre point form one tap.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The tap is not acted on yet, because a single tap is only confirmed once no second tap
        // arrives in time.
        assertFalse(viewer.isFinishing());
        // Moves the clock 10 ms past the double-tap timeout, which confirms the single tap and
        // closes the viewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        assertTrue(viewer.isFinishing());
    }
}
