/*
 * Asks for a size based on a 16dp default star and 4dp gaps, then at draw time fits five equal
 * square stars into the space it actually got. Each star is drawn whole in the off colour, and the
 * on colour is clipped over the part of the mark that falls on that star. starSize is shared by
 * onDraw and onTouchEvent, so a touch maps onto the same geometry that was drawn. setStarMark
 * clamps the mark and redraws, and the touch path goes through it before telling the listener.
 */
package cn.lannenia.calculate.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.lannenia.calculate.R;

/**
 * Five-star rating bar. The mark (0 to 5) may be fractional for display; a touch sets whole stars
 * (1 to 5) and tells the listener. Touch is on unless turned off.
 */
public class StarViewBar extends View {

    public interface OnStarChangeListener {
        void onStarChanged(StarViewBar starViewBar, float starMark);
    }

    private static final int STAR_COUNT = 5;

    private float starMark;
    private boolean touchEnable = true;
    private OnStarChangeListener starChangeListener;

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int defaultStarSize;
    private final int starSpacing;

    public StarViewBar(Context context) {
        this(context, null);
    }

    public StarViewBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarViewBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // dp to px rounded to nearest: at density 2.0 the default star is 32 px and the gap 8 px.
        defaultStarSize = (int) (16 * density + 0.5f);
        starSpacing = (int) (4 * density + 0.5f);
        onPaint.setColor(context.getResources().getColor(R.color.cv_star_on));
        offPaint.setColor(context.getResources().getColor(R.color.cv_star_off));
    }

    public float getStarMark() {
        return starMark;
    }

    public void setStarMark(float mark) {
        // Clamps to 0..5: 7 becomes 5 and -1 becomes 0.
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public void setTouchEnable(boolean enable) {
        touchEnable = enable;
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        starChangeListener = listener;
    }

    private int starSize() {
        // Width share per star: with 200 px of content width and 8 px gaps, (200 - 32) / 5 = 33
        // px; the smaller of this and the content height keeps the stars square.
        int byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - starSpacing * (STAR_COUNT - 1)) / STAR_COUNT;
        int byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The share goes negative when padding exceeds the view, so it is clamped to 0 and callers
        // can test size <= 0.
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted size is five default stars plus four gaps plus padding; resolveSize lets the
        // parent's spec cap or replace it.
        int width = defaultStarSize * STAR_COUNT + starSpacing * (STAR_COUNT - 1) + getPaddingLeft() + getPaddingRight();
        int height = defaultStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = starSize();
        // Nothing is drawn before layout or when padding leaves no room.
        if (size <= 0) {
            return;
        }
        // Centres the row vertically when the view is taller than one star.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + starSpacing);
            buildStar(left, top, size);
            canvas.drawPath(starPath, offPaint);
            // Part of this star that is on: with mark 3.4, stars 0 to 2 get 1, star 3 gets 0.4 and
            // star 4 gets 0.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            if (fill > 0f) {
                canvas.save();
                // The clip covers the left fill fraction of the star's box, so a partial star is
                // lit from the left; save and restore keep the clip from reaching the next star.
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, onPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Builds a five-pointed star into the shared starPath. Ten points, 36 degrees apart and
     * starting straight up at 90 degrees, alternate between the outer radius (half the size) and
     * an inner radius of 0.45 times that.
     */
    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.45f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 2 + k * Math.PI / 5;
            float radius = (k % 2 == 0) ? outer : inner;
            float px = cx + (float) (radius * Math.cos(angle));
            // Subtracted because canvas y grows downward, so the 90 degree point is the top tip.
            float py = cy - (float) (radius * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable) {
            // A disabled bar falls back to View's own touch handling and leaves the mark
            // unchanged.
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int size = starSize();
                float x = event.getX() - getPaddingLeft();
                // Maps x to a 1-based star by the star-plus-gap pitch: with 33 px stars and 8 px
                // gaps, x = 90 gives 90 / 41 = 2, so star 3. A touch far left of the padding gives
                // 0 or less and is clamped to 1 below; with no size known the mark goes to 5.
                int stars = size <= 0 ? STAR_COUNT : (int) (x / (size + starSpacing)) + 1;
                stars = Math.max(1, Math.min(STAR_COUNT, stars));
                // The whole-star value is compared with the float mark, so the listener fires only
                // when the touched star differs from the current mark, not on every MOVE.
                if (stars != starMark) {
                    setStarMark(stars);
                    if (starChangeListener != null) {
                        starChangeListener.onStarChanged(this, starMark);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture, so dragging across
                    // the bar keeps changing the mark.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            default:
                // Other actions are consumed too, so the event stream stays with this view.
                return true;
        }
    }
}
