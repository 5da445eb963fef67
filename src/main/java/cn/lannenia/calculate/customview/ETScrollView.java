/*
 * Forwards each scroll change to a single optional listener, after ScrollView's own handling.
 * Setting a new listener replaces the old one, and null stops the calls.
 */
package cn.lannenia.calculate.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener.
 */
public class ETScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    private ScrollListener scrollListener;

    public ETScrollView(Context context) {
        super(context);
    }

    public ETScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // x and y are the new scroll offsets and oldx and oldy the previous ones, all in pixels.
        if (scrollListener != null) {
            scrollListener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
