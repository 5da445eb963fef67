/*
 * Checks how ETADLayout and ExposureTracker report to PeacockManager, which keeps the events in
 * memory to read back. A tracked click carries the content id, module, index, position, arguments
 * and click mark that were set on the layout. Dispatching exposure over a laid-out tree gives one
 * "view" event per ad per window, and an ad under a parent tagged "none" is skipped. A rounded
 * ETADLayout measured and laid out again at a smaller size clips its drawing to the new size.
 */
package cn.lannenia.common.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvilix.sdk.ADEventBean;
import cn.fenvilix.sdk.PeacockManager;
import cn.lannenia.calculate.AppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private Activity activity;
    private PeacockManager sdk;

    @Before
    public void setUp() {
        AppState.fresh();
        // A visible activity with window focus, so its views count as on screen.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().visible();
        controller.windowFocusChanged(true);
        activity = controller.get();
        sdk = PeacockManager.getInstance(activity, StatisticsConfig.exitPageDir);
    }

    private ETADLayout addAd(FrameLayout root, int contentId) {
        ETADLayout ad = new ETADLayout(activity);
        // Content id, module 7 and index 2 become the event's c_id, md and index.
        ad.setTrackInfo(contentId, 7, 2);
        // Mark, position and JSON become c_m, pos and args.
        ad.setPosInfo("mark", "3", "{\"a\":1}");
        root.addView(ad, new FrameLayout.LayoutParams(200, 100));
        return ad;
    }

    @Test
    public void aClickReachesTheAdSdkWithItsIdsAndPosition() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        addAd(root, 12).trackClick();

        List<ADEventBean> events = sdk.getAdEvents();
        assertEquals(1, events.size());
        ADEventBean click = events.get(0);
        assertEquals("click", click.type);
        assertEquals(12, click.c_id);
        assertEquals(7, click.md);
        assertEquals(2, click.index);
        assertEquals("3", click.pos);
        assertEquals("{\"a\":1}", click.args);
        assertEquals("mark", click.c_m);
    }

    @Test
    public void anExposureIsSentOnceInItsWindowAndSkipsHiddenAds() {
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        addAd(root, 12);
        FrameLayout hidden = new FrameLayout(activity);
        // The "none" tag keeps ad 13 out of exposure, even though it is laid out on screen.
        hidden.setTag("none");
        addAd(hidden, 13);
        root.addView(hidden);
        // Plain ints as measure specs have mode bits 0, which means UNSPECIFIED with sizes 1080
        // and 1920.
        root.measure(1080, 1920);
        root.layout(0, 0, 1080, 1920);

        // The range 0..1920 covers the whole root. The second identical call adds nothing, because
        // each ad is exposed once.
        ExposureTracker.dispatchExposure(root, 0, 1920);
        ExposureTracker.dispatchExposure(root, 0, 1920);

        List<ADEventBean> events = sdk.getAdEvents();
        assertEquals(1, events.size());
        assertEquals("view", events.get(0).type);
        assertEquals(12, events.get(0).c_id);
        assertEquals("3", events.get(0).pos);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRoundAdLaidOutAgainClipsToItsNewSize() {
        ETADLayout ad = new ETADLayout(activity);
        // A 20px corner radius makes the corners of the layout transparent.
        ad.setRoundLayoutRadius(20);
        ad.setBackgroundColor(Color.RED);
        // Measured and laid out at 200, then at 100, so the clip must follow the latest size, not
        // the first.
        for (int size : new int[]{200, 100}) {
            int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            ad.measure(spec, spec);
            ad.layout(0, 0, size, size);
        }
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        ad.draw(new Canvas(bitmap));
        // The centre is inside the rounded rectangle. Pixel (99, 99) is about 27.6px from the
        // corner arc's centre at (80, 80), more than the radius of 20, so it is clipped. It would
        // still be red if the clip had kept the 200px size.
        assertEquals(Color.RED, bitmap.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(99, 99));
    }
}
