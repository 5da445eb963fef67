/*
 * Draws a red count badge that sizes itself from its text: getText turns num into a label or null,
 * onMeasure picks a dot or a pill size from it, and onDraw draws the matching shape. setNum asks
 * for both a new layout and a redraw because the size changes with the label.
 */
package cn.lannenia.calculate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Red badge. With a count above zero it shows the count ("99+" past 99) in white; otherwise it is
 * a plain red dot.
 */
public class CustomCircleView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private int num;

    public CustomCircleView(Context context) {
        this(context, null);
    }

    public CustomCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(0xFFF23C3C);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setNum(int num) {
        this.num = num;
        // A layout pass is needed because going from 9 to 10, or from a count to zero, changes the
        // measured width.
        requestLayout();
        invalidate();
    }

    private String getText() {
        if (num <= 0) {
            return null;
        }
        return num > 99 ? "99+" : String.valueOf(num);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        String text = getText();
        int width;
        int height;
        if (text == null) {
            width = height = (int) (8 * density + 0.5f);
        } else {
            height = (int) (16 * density + 0.5f);
            // The pill is never narrower than it is tall, so a single digit gives a circle; longer
            // labels add 4dp on each side of the text width.
            width = Math.max(height, (int) (textPaint.measureText(text) + 8 * density + 0.5f));
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        String text = getText();
        if (text == null) {
            // The parent may not give a square, so the dot uses the smaller side and stays round.
            float radius = Math.min(right - left, bottom - top) / 2f;
            canvas.drawCircle((left + right) / 2f, (top + bottom) / 2f, radius, circlePaint);
            return;
        }
        rect.set(left, top, right, bottom);
        // A corner radius of half the height gives fully rounded ends.
        float radius = (bottom - top) / 2f;
        canvas.drawRoundRect(rect, radius, radius, circlePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // down until the glyphs sit centred vertically.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, (left + right) / 2f, baseline, textPaint);
    }
}
