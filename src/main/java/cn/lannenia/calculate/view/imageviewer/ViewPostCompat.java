/*
 * Hands the runnable to View.postOnAnimation, which runs it on the next animation frame.
 */
package cn.lannenia.calculate.view.imageviewer;

import android.view.View;

/**
 * Posts to the view's next animation frame (API 16 and above).
 */
public class ViewPostCompat {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
