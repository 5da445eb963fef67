/*
 * Wraps ViewPager's two touch entry points so that an IllegalArgumentException from either is
 * swallowed and the event is reported as not handled, leaving the rest of the pager's behaviour
 * unchanged.
 */
package cn.lannenia.calculate.view.imageviewer;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable pages: a pinch on a page can hand the pager pointer indexes it no longer
 * tracks, which makes ViewPager throw IllegalArgumentException; such events are dropped here.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false lets the event go on to the child page instead of the pager taking
            // it.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False here reports the event as not consumed.
            return false;
        }
    }
}
