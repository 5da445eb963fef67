/*
 * Checks that StudyAxisView's measured height covers everything it draws. The view is rendered
 * with native graphics into a bitmap three times its measured height. The lowest non-transparent
 * row must fall inside the measured height. The second item's content grows one word at a time, so
 * at a 500px width its line wrapping, and with it the drawn height, keeps changing. An empty list
 * must measure to zero height.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.model.bean.AxisData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

/**
 * Native graphics mode makes draw() write real pixels that getPixels can read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyAxisViewTest {

    @Before
    public void setUp() {
        AppState.fresh();
    }

    /**
     * An AxisData that only returns the given title and content.
     */
    private static AxisData item(final String title, final String content) {
        return new AxisData() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public CharSequence getContent() {
                return content;
            }
        };
    }

    /** The lowest row holding any drawn pixel, drawing past the view's own bounds. */
    private static int lowestDrawnRow(View view) {
        // Three times the measured height, so drawing that spills below the view's bounds still
        // lands in the bitmap and can be caught.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight() * 3, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Scans pixels from the end. Index i lies in row i / width; for example, with width 500, i
        // = 1234 is row 2.
        for (int i = pixels.length - 1; i >= 0; i--) {
            if (pixels[i] != 0) {
                return i / bitmap.getWidth();
            }
        }
        // -1 means nothing was drawn, which the assertion treats as a failure because it requires
        // lowest > 0.
        return -1;
    }

    @Test
    public void itsMeasuredHeightHoldsEverythingItDraws() {
        StudyAxisView view = new StudyAxisView(Robolectric.buildActivity(Activity.class).setup().get());
        String content = "";
        // Each pass adds one "studied " to the content, giving 1 to 20 words, so the wrap point
        // crosses line breaks at different word counts.
        for (int words = 1; words <= 20; words++) {
            content += "studied ";
            view.setStudyData(Arrays.asList(item("2001-2005", "Opened a studio."), item("2006", content)));
            // Exact width and unspecified height, so the view decides its own height from its
            // content.
            view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            int lowest = lowestDrawnRow(view);
            // Something must be drawn (row > 0), and nothing may be drawn at or below the measured
            // height.
            assertTrue(words + " words: drawn to row " + lowest + " of " + view.getMeasuredHeight(),
                    lowest > 0 && lowest < view.getMeasuredHeight());
        }
    }

    @Test
    public void noItemsMeasureToNoHeight() {
        StudyAxisView view = new StudyAxisView(Robolectric.buildActivity(Activity.class).setup().get());
        // With no items, the view must measure to 0 height, not just padding or a minimum.
        view.setStudyData(Collections.<AxisData>emptyList());
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, view.getMeasuredHeight());
    }
}
