/*
 * Stateless static helpers used across the screens. They cover pixel sizes, toasts, the soft
 * keyboard, phone number checks, IM login data, price and date formats, label chip styles and the
 * exposure reporting for ads in lists. Where no context is passed, the helpers use the
 * MainApplication instance. The formats take their texts from string resources, except the lunar
 * day names, which are built here from two small character tables.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.etouch.ecalendar.nongliManager.CnNongLiManager;
import cn.lannenia.calculate.MainApplication;
import cn.lannenia.calculate.R;
import cn.lannenia.common.DensityUtil;
import cn.lannenia.common.statistics.ExposureTracker;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: sizes, toasts, the keyboard, text formats and label
 * styles.
 */
public class CommonUtil {

    /**
     * The whole string must match: a 1 followed by exactly ten digits, with no spaces, + or
     * country code.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    /**
     * These are the palette setLabelStyle cycles through, with the index taken modulo its length.
     */
    private static final int[] LABEL_COLORS = {R.color.label_color_1, R.color.label_color_2,
            R.color.label_color_3, R.color.label_color_4};

    /**
     * This is the tens part of a lunar day name, indexed by day / 10, from day 1 up to 29.
     */
    private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    // ---- sizes ----

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // If the system dimension cannot be found, the height is 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }

    // ---- feedback ----

    public static void showToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        // The application context is used, so the toast does not hold on to the calling activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textRes) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), textRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text of textRes in the error colour, for EditText.setError.
     */
    public static CharSequence getErrorText(Context context, int textRes) {
        String text = context.getString(textRes);
        SpannableString error = new SpannableString(text);
        // The span covers the whole text, so all of it takes the error colour.
        error.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.error_text)),
                0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return error;
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        // The number is trimmed first, so " 13800000000 " still counts.
        return phone != null && PHONE_NUMBER.matcher(phone.trim()).matches();
    }

    // ---- keyboard ----

    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // The view gets focus first, because the soft input is shown for the focused view.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard of the given window, whichever view has the focus.
     */
    public static void hideSoftInput(Context context, Window window) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || window == null) {
            return;
        }
        View focus = window.getCurrentFocus();
        // The decor view has the same window token, so the keyboard is hidden even when nothing
        // has focus.
        View target = focus != null ? focus : window.getDecorView();
        imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    // ---- storage ----

    public static boolean isSdCardAvailable(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // ---- IM ----

    /**
     * The stored IM account and token to log into the IM service with, or null when either is
     * missing (not logged in).
     */
    public static LoginInfo getLoginInfo(Context context) {
        UserManager userManager = UserManager.getInstance(context);
        String account = userManager.getImAccid();
        String token = userManager.getImToken();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            return null;
        }
        return new LoginInfo(account, token);
    }

    // ---- formats ----

    /**
     * An amount in cents as yuan with two decimals, followed by suffix, e.g. 1999 → "¥19.99".
     */
    public static String formatPrice(long cents, String suffix) {
        // Locale.US keeps the decimal point a dot whatever the device language. For example, 1999
        // / 100.0 gives 19.99, which formats as "19.99". A null suffix is passed as "".
        String yuan = String.format(Locale.US, "%.2f", cents / 100.0);
        return MainApplication.getInstance().getString(R.string.price_format, yuan, suffix == null ? "" : suffix);
    }

    /**
     * A birthday for display. month is 1-12. A solar date gives e.g. "1990年3月5日"; a lunar one
     * "1990年三月初五".
     */
    public static String formatBirthday(Context context, int year, int month, int day, boolean solar) {
        if (solar) {
            return context.getString(R.string.birthday_solar_format, year, month, day);
        }
        // A month outside 1-12 is shown as its number, not looked up.
        String monthName = month >= 1 && month <= 12 ? CnNongLiManager.lunarMonth[month - 1] : String.valueOf(month);
        return context.getString(R.string.birthday_lunar_format, year, monthName, lunarDayName(day));
    }

    private static String lunarDayName(int day) {
        // Outside 1-30 the day is shown as a plain number.
        if (day < 1 || day > 30) {
            return String.valueOf(day);
        }
        // Days 10, 20 and 30 are spelled out because day % 10 - 1 would be -1 for them.
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        // For example, day 5 gives "初" + "五", day 15 gives "十" + "五" and day 21 gives "廿" + "一".
        return LUNAR_DAY_TENS[day / 10] + LUNAR_DAY_UNITS[day % 10 - 1];
    }

    /**
     * value with at least two digits, e.g. 7 → "07".
     */
    public static String formatTwoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    /**
     * How long ago timeMillis was: "刚刚", "N分钟前", "N小时前", else the date.
     */
    public static String formatTime(long timeMillis) {
        Context context = MainApplication.getInstance();
        // A time in the future gives a negative diff, which falls into the "just now" case.
        long diff = System.currentTimeMillis() - timeMillis;
        if (diff < 60 * 1000L) {
            return context.getString(R.string.time_just_now);
        }
        if (diff < 60 * 60 * 1000L) {
            // Integer division rounds down. For example, 150,000 ms is 2.5 minutes and shows as 2.
            return context.getString(R.string.time_minutes_ago, (int) (diff / (60 * 1000L)));
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return context.getString(R.string.time_hours_ago, (int) (diff / (60 * 60 * 1000L)));
        }
        // From 24 hours on, the date is shown in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * An audio duration in milliseconds as whole seconds, rounded.
     */
    public static long parseDuration(long millis) {
        // 1500 ms rounds to 2 s, and 1499 ms rounds to 1 s.
        return Math.round(millis / 1000.0);
    }

    // ---- styles ----

    /**
     * Styles a label chip: the colours go round a small palette by index.
     */
    public static void setLabelStyle(TextView textView, int index) {
        if (textView == null) {
            return;
        }
        Context context = textView.getContext();
        // abs lets negative indexes reuse the palette. For example, index 5 or -5 gives 5 % 4 = 1,
        // the second colour.
        int color = ContextCompat.getColor(context, LABEL_COLORS[Math.abs(index) % LABEL_COLORS.length]);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dp2px(context, 3));
        // The stroke is at least 1 px, so a 0.5dp border that rounds to 0 on a low-density screen
        // still shows.
        background.setStroke(Math.max(1, DensityUtil.dp2px(context, 0.5f)), color);
        textView.setTextColor(color);
        // A new drawable is made on each call, so chips never share one background object.
        textView.setBackground(background);
        int h = DensityUtil.dp2px(context, 5);
        int v = DensityUtil.dp2px(context, 1);
        textView.setPadding(h, v, h, v);
    }

    // ---- exposure statistics ----

    /**
     * Reports exposure of the ad layouts that are on screen inside the list's visible band.
     */
    public static void checkVisibleItems(RecyclerView recyclerView) {
        // A hidden list has nothing on screen, so nothing is reported.
        if (recyclerView == null || !recyclerView.isShown()) {
            return;
        }
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        int top = location[1];
        int bottom = top + recyclerView.getHeight();
        // The band is cut at the screen's bottom edge when the screen height is known, that is
        // above 0. A list that runs off screen then reports only what can be seen.
        if (MainApplication.screenHeight > 0 && bottom > MainApplication.screenHeight) {
            bottom = MainApplication.screenHeight;
        }
        ExposureTracker.dispatchExposure(recyclerView, top, bottom);
    }
}
