/*
 * Keeps currentItem as the selected index and scrollingOffset as the shift of the drawing within
 * one item. Drags feed doScroll directly; flings and the final settle run a Scroller, whose steps
 * computeScroll passes to doScroll. doScroll turns whole item heights of offset into a new current
 * item and stops at both ends. justify then moves the remaining offset to the nearest item, and
 * changeItem notifies the listeners on each change of index.
 */
package cn.lannenia.calculate.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the adapter's items around the current one, which sits between
 * two lines in the middle. Dragging or flinging moves through the items and settles on the
 * nearest one; every change of the current item is passed to the changing listeners.
 */
public class WheelView extends View {

    /**
     * Rows counted into the measured height; onDraw draws one extra row on each side to fill
     * partial rows during a scroll.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int CENTER_COLOR = 0xFF333333;
    private static final int ITEM_COLOR = 0xFFAAAAAA;
    private static final int LINE_COLOR = 0xFFDDDDDD;

    private WheelAdapter adapter;
    private int currentItem;
    private String label;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    /**
     * 40 dp per row, rounded.
     */
    private final int itemHeight;
    private final float density;

    /** Pixels the items are moved down from their resting place while dragging or settling. */
    private int scrollingOffset;
    /**
     * Last Scroller y already passed to doScroll; reset to 0 before each Scroller run, since every
     * run starts at 0.
     */
    private int lastScrollY;
    /**
     * True from a fling until justify; keeps ACTION_UP from settling while the fling runs.
     */
    private boolean flinging;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        float textSize = 16 * getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(textSize * 0.8f);
        labelPaint.setColor(CENTER_COLOR);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(Math.max(1, density));
        itemHeight = (int) (40 * density + 0.5f);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a fling or a settle in progress so the finger takes over.
                scroller.forceFinished(true);
                flinging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Negated so the items follow the finger: a drag down gives a positive delta.
                doScroll((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                flinging = true;
                // Flings from 0 with no real bound; computeScroll turns its positions into
                // doScroll deltas.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                invalidate();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        scrollingOffset = 0;
        int count = getItemsCount();
        // A shorter adapter pulls the current item back to the last one, which notifies the
        // listeners.
        if (count > 0 && currentItem >= count) {
            changeItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index (kept within the items) the current item at once.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Clamped into range: with 10 items, 12 becomes 9 and -1 becomes 0.
        index = Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeItem(index);
        invalidate();
    }

    /**
     * Text drawn right of the current item, such as a unit.
     */
    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeItem(int index) {
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy, so a listener may add listeners without disturbing the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Whole item heights in the offset become steps back through the items: with 40 px rows,
        // item 5 and an offset of 95, steps is 2, the item becomes 3 and 15 px remain.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        // Steps are cut so pos stays in range: from item 1, a 100 px drag gives 2 steps, cut to 1,
        // and the 60 px left over are dropped at item 0.
        if (pos < 0) {
            steps = currentItem;
            pos = 0;
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        // At either end the items stop: no moving past the first or the last one.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        changeItem(pos);
        invalidate();
    }

    private void justify() {
        flinging = false;
        if (scrollingOffset == 0) {
            return;
        }
        int distance;
        // Past half a row it goes on to the neighbor, otherwise back: with 40 px rows, an offset
        // of 25 travels 15 more, which doScroll turns into one step and 0 px.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            distance = (scrollingOffset > 0 ? itemHeight : -itemHeight) - scrollingOffset;
        } else {
            distance = -scrollingOffset;
        }
        lastScrollY = 0;
        // A 200 ms settle, driven by computeScroll through doScroll.
        scroller.startScroll(0, 0, 0, distance, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            // A finished run settles; justify's own run ends the same way and stops there once the
            // offset is 0.
            if (scroller.isFinished()) {
                justify();
            } else {
                invalidate();
            }
        } else if (flinging) {
            justify();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // gestureDetector runs first, so a fling on this ACTION_UP has already set flinging and is
        // not cut short.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
            justify();
        }
        // ACTION_UP counts as handled even when the detector reports otherwise.
        return handled || action == MotionEvent.ACTION_UP;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        int count = getItemsCount();
        for (int i = 0; i < count; i++) {
            String item = adapter.getItem(i);
            if (item != null) {
                maxWidth = Math.max(maxWidth, itemPaint.measureText(item));
            }
        }
        if (label != null) {
            // The label width is added on both sides, so the centered item keeps its place with
            // the label drawn to its right.
            maxWidth += labelPaint.measureText(label) * 2 + 4 * density;
        }
        int width = (int) Math.ceil(maxWidth + 16 * density) + getPaddingLeft() + getPaddingRight();
        // Five rows tall; resolveSize lets the parent's spec override either size.
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // Shift from a row's center to the baseline that centers the text vertically.
        float textShift = -(fm.ascent + fm.descent) / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) {
                continue;
            }
            String item = adapter.getItem(index);
            if (item == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollingOffset;
            // The row within half a row of the middle is drawn in the center color and gets the
            // label.
            boolean center = Math.abs(y - centerY) < itemHeight / 2f;
            itemPaint.setColor(center ? CENTER_COLOR : ITEM_COLOR);
            canvas.drawText(item, centerX, y + textShift, itemPaint);
            if (center && label != null) {
                // The label starts 2 dp right of the item's text, which is drawn centered on
                // centerX.
                float labelX = centerX + itemPaint.measureText(item) / 2f + 2 * density;
                canvas.drawText(label, labelX, y + textShift, labelPaint);
            }
        }
    }
}
