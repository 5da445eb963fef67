/*
 * Hosts a SpringView with one plain child view as an activity's content and drives it with
 * synthetic drags. The listener's refresh and load-more calls are recorded in order. A
 * PullHeaderView header shows its state as text in tv_content, which the tests read after each
 * step. The activity is made visible so the views are laid out before touches arrive.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.view.pullrefreshview.widget.SpringView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullHeaderViewTest {

    private SpringView spring;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppState.fresh();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        spring = new SpringView(activity);
        spring.addView(new View(activity));
        activity.setContentView(spring);
        spring.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("loadMore");
            }
        });
        ShadowLooper.idleMainLooper();
    }

    /** A finger pulls the content by dy pixels (down when positive), stopping before it lifts. */
    private void pull(int dy, boolean lift) {
        // The finger starts at (100, 200) and moves in ten equal steps of dy/10 over 200 ms.
        // Without a lift, the gesture is left open so the state before release can be read.
        long t = SystemClock.uptimeMillis();
        spring.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int i = 1; i <= 10; i++) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 200 + dy * i / 10f, 0));
        }
        if (lift) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
            // One second of idle time lets the motion after release run to its end before the
            // caller checks.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    private String hint() {
        return ((TextView) spring.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void pullingPastTheHeaderRefreshesUntilFinished() {
        spring.setHeader(new PullHeaderView());
        ShadowLooper.idleMainLooper();
        assertEquals("下拉刷新", hint());

        // A 60-pixel pull is too short: no refresh starts and the hint returns to its initial
        // text.
        pull(60, true);
        assertEquals("下拉刷新", hint());
        assertEquals(0, calls.size());

        // A 300-pixel pull is far enough. The hint changes while the finger is still down, and a
        // release at y 500, where the last move ended, starts the refresh.
        pull(300, false);
        assertEquals("释放立即刷新", hint());
        spring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 500, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("正在刷新…", hint());
        assertEquals("[refresh]", calls.toString());

        // The hint keeps its refreshing text until finishRefresh is called.
        spring.finishRefresh();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("下拉刷新", hint());
    }

    @Test
    public void pullingUpAtTheBottomLoadsMoreOnlyWithTheFooterOn() {
        // finishRefresh is called with no refresh running, and the upward 300-pixel pull that
        // follows must still call onLoadMore exactly once.
        spring.finishRefresh();
        pull(-300, true);
        assertEquals("[loadMore]", calls.toString());

        // With the footer disabled, the same pull adds no call.
        spring.setEnableFooter(false);
        pull(-300, true);
        assertEquals("[loadMore]", calls.toString());
    }
}
