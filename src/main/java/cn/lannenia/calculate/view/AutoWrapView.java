/*
 * Arranges children in wrapping rows. onMeasure walks the visible children once to find the widest
 * row and the summed row heights, and onLayout walks them again with the same fit test to place
 * them at the sizes measured in that pass. GONE children take no space in either pass.
 */
package cn.lannenia.calculate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, each at its own size, and starts a new row when the next
 * child does not fit. Children are spaced by a fixed gap in both directions.
 */
public class AutoWrapView extends ViewGroup {

    private final int horizontalSpacing;
    private final int verticalSpacing;

    public AutoWrapView(Context context) {
        this(context, null);
    }

    public AutoWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The gaps are 8dp and 6dp rounded to pixels; at density 1.5, 12.5 becomes 12 and 9.5
        // becomes 9.
        horizontalSpacing = (int) (8 * density + 0.5f);
        verticalSpacing = (int) (6 * density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width no row ever wraps, because the limit stays at
        // Integer.MAX_VALUE.
        int innerMax = maxWidth == Integer.MAX_VALUE
                ? Integer.MAX_VALUE : maxWidth - getPaddingLeft() - getPaddingRight();

        int rowWidth = 0;
        int rowHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        boolean firstRow = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row wraps only when it already holds a child, so a child wider than the limit
            // still gets a row of its own. Example: with limit 100 and gap 8, widths 50 and 40 fit
            // as 98, and a third child of 30 would need 136, so it starts a new row.
            if (rowWidth > 0 && rowWidth + horizontalSpacing + w > innerMax) {
                // The vertical gap is added before every row except the first.
                usedHeight += rowHeight + (firstRow ? 0 : verticalSpacing);
                firstRow = false;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += (rowWidth > 0 ? horizontalSpacing : 0) + w;
            rowHeight = Math.max(rowHeight, h);
            usedWidth = Math.max(usedWidth, rowWidth);
        }
        // Closes the last row, which the loop never adds itself; with no visible children the
        // height is just the padding.
        if (rowWidth > 0) {
            usedHeight += rowHeight + (firstRow ? 0 : verticalSpacing);
        }
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = (r - l) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same test as in onMeasure: x already includes the gap after the previous child, so x
            // + w > right matches rowWidth + gap + w > limit.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
