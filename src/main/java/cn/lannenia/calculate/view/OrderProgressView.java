/*
 * Splits the width into equal cells, one per step, and draws each step's dot at the cell centre
 * with its label below, joining neighbouring dots with a line. setProgress replaces the labels and
 * the reached count and triggers a remeasure and redraw. The height depends only on dot size, gap
 * and font, while the width comes from the parent.
 */
package cn.lannenia.calculate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.lannenia.calculate.R;

/**
 * Horizontal step bar: one dot per step with its label below, dots joined by a line. The first
 * {@code current} steps (and the line between them) are drawn in the theme colour, the rest grey.
 */
public class OrderProgressView extends View {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int doneColor;
    private final int todoColor;
    private String[] steps = new String[0];
    private int current;

    public OrderProgressView(Context context) {
        this(context, null);
    }

    public OrderProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        doneColor = ContextCompat.getColor(context, R.color.color_theme);
        todoColor = ContextCompat.getColor(context, R.color.color_999999);
        linePaint.setStrokeWidth(2 * density);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param steps   the step labels, left to right
     * @param current how many steps are reached (1 = the first step)
     */
    public void setProgress(String[] steps, int current) {
        // A null label array is stored as empty, which makes onDraw draw nothing.
        this.steps = steps == null ? new String[0] : steps;
        this.current = current;
        requestLayout();
        invalidate();
    }

    private float dotRadius() {
        return 5 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Height is the dot diameter (10dp), an 8dp gap and one text line; labels are not wrapped.
        int height = (int) Math.ceil(dotRadius() * 2 + 8 * density + (fm.descent - fm.ascent))
                + getPaddingTop() + getPaddingBottom();
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = steps.length;
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        // Example: 400px of inner width and four steps give 100px cells, with dots centred at 50,
        // 150, 250 and 350 past the left padding.
        float cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float radius = dotRadius();
        float dotY = getPaddingTop() + radius;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting the negative ascent puts the top of the label 8dp below the dot.
        float textY = dotY + radius + 8 * density - fm.ascent;
        for (int i = 0; i < count; i++) {
            float cx = left + cellWidth * i + cellWidth / 2f;
            // With current 2 of four steps, dots 0 and 1 and the line between them take the theme
            // colour, while the line into dot 2 and everything after it are grey; current 0 leaves
            // all grey.
            boolean done = i < current;
            if (i > 0) {
                float prevX = cx - cellWidth;
                linePaint.setColor(done ? doneColor : todoColor);
                // The segment is shortened by the radius at both ends so it meets the dot edges
                // instead of crossing the dots.
                canvas.drawLine(prevX + radius, dotY, cx - radius, dotY, linePaint);
            }
            linePaint.setColor(done ? doneColor : todoColor);
            canvas.drawCircle(cx, dotY, radius, linePaint);
            textPaint.setColor(done ? doneColor : todoColor);
            canvas.drawText(steps[i] == null ? "" : steps[i], cx, textY, textPaint);
        }
    }
}
