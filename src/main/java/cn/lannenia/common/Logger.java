/*
 * Joins any values into one line and writes it to the Android debug log under a fixed tag.
 */
package cn.lannenia.common;

import android.util.Log;

/**
 * Debug log of the app: the given values, joined with spaces, at debug level.
 */
public class Logger {

    private static final String TAG = "Calculate";

    public static void log(Object... values) {
        // A null array passed as the whole varargs logs nothing, while a null element inside the
        // array is written as "null".
        if (values == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // A space is added only between values, never before the first one.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.valueOf(value));
        }
        Log.d(TAG, sb.toString());
    }
}
