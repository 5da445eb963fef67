/*
 * Shows DatePickerDialog on a plain activity and drives its year, month, day and hour wheels,
 * either with setCurrentItem or with a simulated finger drag. It then reads the labels shown and
 * the dialog's public selected fields. The constructor takes the activity, a flag that is true for
 * a solar date (isNormal), then year, month, day and hour. An hour of -1 shows the 未知 item.
 * Changing the year or month rebuilds the dependent wheels, and the item counts assert that.
 */
package cn.lannenia.calculate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.lannenia.calculate.AppState;
import cn.lannenia.calculate.R;
import cn.lannenia.calculate.view.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private Activity activity;

    @Before
    public void setUp() {
        AppState.fresh();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static WheelView wheel(DatePickerDialog dialog, int id) {
        return (WheelView) dialog.findViewById(id);
    }

    private static String shown(DatePickerDialog dialog, int id) {
        WheelView wheel = wheel(dialog, id);
        // Returns the label the adapter gives for the current index, which is what the user sees.
        return wheel.getAdapter().getItem(wheel.getCurrentItem());
    }

    /** Drags the wheel by a finger's move of dy pixels and lets it settle. */
    private static void drag(WheelView wheel, int dy) {
        // The drag is one down event, ten moves spread over 500 ms, then the lift at 1000 ms at
        // the final position. Idling the looper for a second lets the wheel finish scrolling
        // before the caller reads it.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + dy, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aSolarDateKeepsItsDayWithinTheMonthOfTheYearPicked() {
        DatePickerDialog dialog = new DatePickerDialog(activity, true, 2020, 2, 29, 7);
        dialog.show();
        assertEquals("2020", shown(dialog, R.id.wheel_year));
        assertEquals("2", shown(dialog, R.id.wheel_month));
        assertEquals(29, wheel(dialog, R.id.wheel_day).getAdapter().getItemsCount());
        assertEquals("29", shown(dialog, R.id.wheel_day));
        assertEquals("07时", shown(dialog, R.id.wheel_hour));

        // 2021 is no leap year: its February ends on the 28th.
        wheel(dialog, R.id.wheel_year).setCurrentItem(2021 - 1900);
        // The year wheel starts at 1900, so item 121 is 2021. The day wheel shrinks to 28 items
        // and the picked 29 is clamped to 28.
        assertEquals(28, wheel(dialog, R.id.wheel_day).getAdapter().getItemsCount());
        assertEquals("28", shown(dialog, R.id.wheel_day));
        // A finger drags the month wheel two rows up: April, with 30 days.
        drag(wheel(dialog, R.id.wheel_month), -80);
        // An 80-pixel upward drag must move the month wheel two rows, from 2 to 4.
        assertEquals("4", shown(dialog, R.id.wheel_month));
        assertEquals(30, wheel(dialog, R.id.wheel_day).getAdapter().getItemsCount());
        // Item 0 of the hour wheel is the no-hour entry, which is read back below as -1.
        wheel(dialog, R.id.wheel_hour).setCurrentItem(0);

        final boolean[] confirmed = new boolean[1];
        dialog.setPositiveButton("ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed[0] = true;
            }
        });
        // The OK button runs the listener and fills the selected fields. The day stays 28 although
        // April has 30, because the earlier clamp is not undone.
        dialog.findViewById(R.id.btn_date_ok).performClick();
        assertTrue(confirmed[0]);
        assertTrue(dialog.isNormal);
        assertEquals(2021, dialog.selectedYear);
        assertEquals(4, dialog.selectedMonth);
        assertEquals(28, dialog.selectedDay);
        assertEquals(-1, dialog.selectedHour);
    }

    @Test
    public void aLunarDateListsTheLeapMonthOfItsYear() {
        // Lunar 2020 has a leap fourth month (闰四月) after the fourth.
        DatePickerDialog dialog = new DatePickerDialog(activity, false, 2020, 4, 30, -1);
        // Lunar mode: fourth month, thirtieth day, no hour.
        dialog.show();
        assertEquals(13, wheel(dialog, R.id.wheel_month).getAdapter().getItemsCount());
        assertEquals("四月", shown(dialog, R.id.wheel_month));
        assertEquals("三十", shown(dialog, R.id.wheel_day));
        assertEquals("未知", shown(dialog, R.id.wheel_hour));

        // Item 4 is the leap month and gives selectedMonth 4; item 5, the regular fifth month,
        // gives 5.
        wheel(dialog, R.id.wheel_month).setCurrentItem(4);
        assertEquals("闰四月", shown(dialog, R.id.wheel_month));
        assertEquals(4, dialog.selectedMonth);
        wheel(dialog, R.id.wheel_month).setCurrentItem(5);
        assertEquals(5, dialog.selectedMonth);

        // 2021 has no leap month: twelve months, the fifth still picked.
        wheel(dialog, R.id.wheel_year).setCurrentItem(2021 - 1900);
        // In 2021 the leap month disappears, the fifth month stays selected by name, and the
        // dialog stays lunar.
        assertEquals(12, wheel(dialog, R.id.wheel_month).getAdapter().getItemsCount());
        assertEquals("五月", shown(dialog, R.id.wheel_month));
        assertFalse(dialog.isNormal);

        // Switching to solar reads the same numbers as a solar date: 2021-05-30.
        dialog.findViewById(R.id.tv_gongli).performClick();
        // tv_gongli switches to solar without converting the date: the lunar numbers 5 and 30 are
        // reused as May 30.
        assertTrue(dialog.isNormal);
        assertEquals("5", shown(dialog, R.id.wheel_month));
        assertEquals("30", shown(dialog, R.id.wheel_day));
        assertEquals(5, dialog.selectedMonth);
        assertEquals(30, dialog.selectedDay);
    }
}
