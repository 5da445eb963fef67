/*
 * Measures and trims chat input text the way the input limit counts it. Null is taken as empty by
 * both helpers.
 */
package cn.lannenia.calculate.util;

/**
 * Text helpers for the chat input.
 */
public class ChatTextUtil {

    /**
     * The length of text in characters (code points), as counted against the input limit; 0 for
     * null.
     */
    public static int getTextLength(String text) {
        if (text == null) {
            return 0;
        }
        // Code points are counted so that a character outside the BMP counts once. "a😀" is 3 chars
        // but 2 here.
        return text.codePointCount(0, text.length());
    }

    /**
     * text without leading and trailing white space (full-width spaces included); "" for null.
     */
    public static String trimText(String text) {
        if (text == null) {
            return "";
        }
        int start = 0;
        int end = text.length();
        // The trim stops when start meets end, so a string of only blanks gives "".
        while (start < end && isBlank(text.charAt(start))) {
            start++;
        }
        while (end > start && isBlank(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isBlank(char c) {
        // isSpaceChar adds the Unicode space separators that isWhitespace leaves out, such as the
        // no-break space U+00A0, so those are trimmed too.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }
}
