/*
 * Replaces LinearLayout's measuring and layout with its own single pass, so orientation, gravity
 * and weights are not used. onMeasure measures the children at their natural width and stores in
 * fitCount how many fit. onLayout places only those and collapses the rest to zero size, so it
 * relies on the fitCount from the latest onMeasure.
 */
package cn.lannenia.calculate.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One-line row of tags: children are placed left to right, vertically centered, and the first
 * child that does not fit whole ends the row; it and the children after it are not shown.
 */
public class LinearCropSingleLayout extends LinearLayout {

    /** How many children (from the first) fit in the row at the last measure. */
    private int fitCount;

    public LinearCropSingleLayout(Context context) {
        super(context);
    }

    public LinearCropSingleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearCropSingleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, each child gets its natural width instead of being squeezed to fit.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int used = 0;
        int maxHeight = 0;
        fitCount = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // A gone child among the leading ones keeps the count in step with the index, so
                // the i >= fitCount test in onLayout still lines up.
                if (fitCount == i) {
                    fitCount++;
                }
                continue;
            }
            measureChildWithMargins(child, childWidthSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            // Example: with 100px available and children 40, 50 and 30 wide, 40 and then 90 fit,
            // 90 + 30 > 100 stops the loop, and fitCount is 2. With no width limit, every child
            // fits.
            if (widthMode != MeasureSpec.UNSPECIFIED && used + childWidth > available) {
                break;
            }
            used += childWidth;
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            fitCount = i + 1;
        }
        // The width is the sum of the fitting children plus padding, then capped or forced by the
        // parent's spec.
        int width = resolveSize(used + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(Math.max(maxHeight + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int innerTop = getPaddingTop();
        int innerHeight = (b - t) - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i >= fitCount) {
                // Does not fit: laid out empty, so it is not drawn.
                child.layout(0, 0, 0, 0);
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Centres the child and its margins in the inner height: with an inner height of 40, a
            // child 20 high and no margins, top is paddingTop + 10.
            int top = innerTop + (innerHeight - h - lp.topMargin - lp.bottomMargin) / 2 + lp.topMargin;
            x += lp.leftMargin;
            child.layout(x, top, x + w, top + h);
            x += w + lp.rightMargin;
        }
    }
}
