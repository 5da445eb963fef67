/*
 * Builds a four-wheel date dialog whose public selected* fields and isNormal are its result, read
 * by the caller from its button listeners. The constructor clamps the initial values, fills the
 * year and hour wheels, then refreshMonthAndDay rebuilds the month and day wheels for the current
 * calendar. Each wheel listener writes its field and, for year and month, rebuilds the wheels
 * below it. The updating flag fences those rebuilds so the dialog's own setAdapter and
 * setCurrentItem calls are not read back as user picks.
 */
package cn.lannenia.calculate.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.util.LunarLeapMonth;
import cn.lannenia.calculate.view.wheel.ArrayWheelAdapter;
import cn.lannenia.calculate.view.wheel.NumericWheelAdapter;
import cn.lannenia.calculate.view.wheel.OnWheelChangedListener;
import cn.lannenia.calculate.view.wheel.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Birth date picker: year, month, day and hour wheels, with a switch between the solar (公历)
 * and the lunar (农历) calendar. The selected* fields always hold the wheels' values: month 1-12
 * (a lunar leap month counts as its month), hour -1 for unknown. isNormal is true for solar.
 */
public class DatePickerDialog extends Dialog {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    public int selectedYear;
    public int selectedMonth;
    public int selectedDay;
    public int selectedHour;
    public boolean isNormal;

    private final TextView titleView;
    private final TextView gongliView;
    private final TextView nongliView;
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final WheelView hourWheel;
    private final Button positiveButton;
    private final Button negativeButton;
    private final String[] lunarDays;
    /** Set while the dialog itself rebuilds wheels, so their change events are not taken as picks. */
    private boolean updating;

    public DatePickerDialog(Context context, boolean normal, int year, int month, int day, int hour) {
        super(context, R.style.no_background_dialog);
        setContentView(R.layout.dialog_date_picker);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleView = (TextView) findViewById(R.id.tv_date_title);
        gongliView = (TextView) findViewById(R.id.tv_gongli);
        nongliView = (TextView) findViewById(R.id.tv_nongli);
        yearWheel = (WheelView) findViewById(R.id.wheel_year);
        monthWheel = (WheelView) findViewById(R.id.wheel_month);
        dayWheel = (WheelView) findViewById(R.id.wheel_day);
        hourWheel = (WheelView) findViewById(R.id.wheel_hour);
        positiveButton = (Button) findViewById(R.id.btn_date_ok);
        negativeButton = (Button) findViewById(R.id.btn_date_cancel);
        lunarDays = context.getResources().getStringArray(R.array.lunar_days);

        isNormal = normal;
        // Inputs are clamped: year 1850 becomes 1900, month 0 becomes 1, hour 30 becomes 23. The
        // day only gets a lower bound here; refreshDays caps it at the length of the chosen month.
        selectedYear = Math.max(START_YEAR, Math.min(END_YEAR, year));
        selectedMonth = Math.max(1, Math.min(12, month));
        selectedDay = Math.max(1, day);
        selectedHour = Math.max(-1, Math.min(23, hour));

        updating = true;
        yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        yearWheel.setLabel(context.getString(R.string.date_year));
        yearWheel.setCurrentItem(selectedYear - START_YEAR);
        // Index 0 is the unknown entry and index h + 1 is hour h, so an hour of -1 selects index 0
        // and the hour listener subtracts 1 to map back.
        String[] hours = new String[25];
        hours[0] = context.getString(R.string.unknown);
        for (int h = 0; h < 24; h++) {
            hours[h + 1] = String.format("%02d", h) + context.getString(R.string.shijian_shi);
        }
        hourWheel.setAdapter(new ArrayWheelAdapter<String>(hours));
        hourWheel.setCurrentItem(selectedHour + 1);
        // Cleared before refreshMonthAndDay, which sets and clears the flag itself; it is a plain
        // boolean rather than a counter, so nested fences would end each other early.
        updating = false;
        refreshMonthAndDay();
        refreshCalendarTabs();

        // Listeners are attached only after the initial values are in place, so the setup above
        // fires none of them.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                if (updating) return;
                selectedYear = START_YEAR + newValue;
                // Lunar month names depend on the year (leap month), solar day counts too.
                refreshMonthAndDay();
            }
        });
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                if (updating) return;
                // In solar mode the index is the month minus one; in lunar mode it runs over the
                // year's month-name list, which can include a leap month, so lunarMonthAt converts
                // it back to 1-12.
                selectedMonth = isNormal ? newValue + 1 : lunarMonthAt(selectedYear, newValue);
                refreshDays();
            }
        });
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                if (updating) return;
                selectedDay = newValue + 1;
            }
        });
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                if (updating) return;
                selectedHour = newValue - 1;
            }
        });
        gongliView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCalendar(true);
            }
        });
        nongliView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCalendar(false);
            }
        });
    }

    private void setCalendar(boolean normal) {
        // Choosing the calendar already shown does nothing, so no wheel is rebuilt.
        if (isNormal == normal) {
            return;
        }
        // The numbers picked stay; they are read in the other calendar.
        isNormal = normal;
        refreshCalendarTabs();
        refreshMonthAndDay();
    }

    private void refreshCalendarTabs() {
        int selected = ContextCompat.getColor(getContext(), R.color.color_theme);
        int normal = ContextCompat.getColor(getContext(), R.color.color_999999);
        gongliView.setTextColor(isNormal ? selected : normal);
        nongliView.setTextColor(isNormal ? normal : selected);
    }

    private void refreshMonthAndDay() {
        updating = true;
        if (isNormal) {
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setLabel(getContext().getString(R.string.date_month));
            monthWheel.setCurrentItem(selectedMonth - 1);
        } else {
            monthWheel.setAdapter(new ArrayWheelAdapter<String>(LunarLeapMonth.getMonthNames(selectedYear)));
            monthWheel.setLabel(null);
            monthWheel.setCurrentItem(LunarLeapMonth.adjustMonth(selectedYear, selectedMonth, 0));
        }
        updating = false;
        refreshDays();
    }

    private void refreshDays() {
        updating = true;
        int days;
        if (isNormal) {
            // GregorianCalendar months start at 0, hence selectedMonth - 1; February gives 29 days
            // for 2000 and 28 for 1900.
            days = new GregorianCalendar(selectedYear, selectedMonth - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
            dayWheel.setAdapter(new NumericWheelAdapter(1, days));
            dayWheel.setLabel(getContext().getString(R.string.date_day));
        } else {
            // Every lunar month offers all entries of the lunar_days resource, whatever the month.
            days = lunarDays.length;
            dayWheel.setAdapter(new ArrayWheelAdapter<String>(lunarDays));
            dayWheel.setLabel(null);
        }
        // Keeps the day inside the new range: a stored 31 becomes 29 on switching to February
        // 2000, and the wheel is moved to match.
        selectedDay = Math.min(selectedDay, days);
        dayWheel.setCurrentItem(selectedDay - 1);
        updating = false;
    }

    /**
     * Lunar month (1-12) shown at index of the year's month list; a leap month gives its month.
     */
    private static int lunarMonthAt(int year, int index) {
        // Scans months 1 to 12 and returns the first whose adjustMonth index, with a last argument
        // of 0 or of 1, equals the wheel index; when none matches, index plus one is clamped to
        // 1-12, so index 12 gives 12.
        for (int month = 1; month <= 12; month++) {
            if (LunarLeapMonth.adjustMonth(year, month, 0) == index
                    || LunarLeapMonth.adjustMonth(year, month, 1) == index) {
                return month;
            }
        }
        return Math.max(1, Math.min(12, index + 1));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Goes to the layout's own title view rather than to Dialog.setTitle.
        titleView.setText(title);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        // The dialog adds no behaviour of its own to either button, so the caller's listener reads
        // the selected* fields and dismisses the dialog.
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }
}
