/*
 * Creates a new SimpleDateFormat on each call, so no formatter instance is shared between threads.
 */
package cn.lannenia.calculate.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats epoch milliseconds with a SimpleDateFormat pattern, in the device's time zone.
 */
public class DateFormatter {

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
