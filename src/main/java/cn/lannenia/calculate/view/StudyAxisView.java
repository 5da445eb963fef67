/*
 * Draws a vertical timeline. Each AxisData entry gets a dot on a left axis, a title line to its
 * right, and its content wrapped beneath the title with a StaticLayout; a line joins the first and
 * last dots. onMeasure takes the exact width, or a default capped by the parent, and then lays out
 * every entry's content at that width to find the height. onDraw stacks the entries again to paint
 * them, placing itemSpacing between each entry's bottom and the next entry's top. setStudyData
 * stores the list and asks for a new layout when the list is non-empty.
 */
package cn.lannenia.calculate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.lannenia.calculate.R;
import cn.lannenia.calculate.model.bean.AxisData;

import java.util.List;

public class StudyAxisView extends View {

    private int itemSpacing;//间隔

    private int dotRadius; //点半径

    private int textStartOffset;//文字偏移

    private Paint linePaint;// 圆画笔

    private TextPaint textPaint;//文本画笔

    private int contentTextSize, titleTextSize;//文本size

    private int dotColor, titleColor, contentColor;//颜色

    /**
     * lineOffset moves both the dots and the axis line down by the same amount.
     */
    private int lineWidth, lineOffset; //线的宽度和偏移

    private int defaultWidth;//默认宽度

    /**
     * measuredWidth is stored by onMeasure and read by measureHeight to wrap text. measuredHeight
     * holds the bottom of the last entry.
     */
    private int measuredHeight,measuredWidth;//测量的高度和宽度

    /**
     * A null or empty list measures to height 0 under non-exact specs and draws nothing.
     */
    private List<? extends AxisData> axisData;

    {
        // Instance initializers run after the View superclass constructor and before each
        // constructor body, so initPaint sees these paints and colors.
        itemSpacing = getResources().getDimensionPixelSize(R.dimen.dimen_24);
        dotRadius = getResources().getDimensionPixelOffset(R.dimen.dimen_5);
        textStartOffset = getResources().getDimensionPixelSize(R.dimen.dimen_12);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint();
        titleTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_12);
        contentTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_14);
        defaultWidth = getResources().getDimensionPixelSize(R.dimen.dimen_200);
        dotColor = ContextCompat.getColor(getContext(), R.color.color_d5edff);
        titleColor = ContextCompat.getColor(getContext(), R.color.color_91999f);
        contentColor = ContextCompat.getColor(getContext(), R.color.color_494949);
        lineWidth = getResources().getDimensionPixelSize(R.dimen.dimen_1);
        lineOffset = getResources().getDimensionPixelSize(R.dimen.dimen_2);
    }

    public StudyAxisView(Context context) {
        super(context);
        initPaint();
    }

    public StudyAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public StudyAxisView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * For example, with a defaultWidth of 400 px and a parent allowing at most 300 px, the result
     * is 300; with the same default and UNSPECIFIED, the result is 400.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //精确值模式
            result = specSize;
        } else {
            //默认宽度
            result = defaultWidth;
            // Falls back to defaultWidth as the width, capped by the parent's limit under AT_MOST.
            // UNSPECIFIED keeps defaultWidth.
            if (specMode == MeasureSpec.AT_MOST) {//最大值模式，此时result要选择一个较小值了
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void initPaint() {
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        linePaint.setColor(dotColor);
    }

    /**
     * Entries are placed top-down from the top padding. Each dot is centered dotRadius in from the
     * left padding, at top + dotRadius + lineOffset, and the text begins textStartOffset to the
     * right of the dot's center.
     */
    private void drawAxis(Canvas canvas) {
        if (axisData == null) {
            return;
        }
        if (axisData.size() == 0){
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float contentHeight = 0;
        for (int i = 0; i < axisData.size(); i++) {
            AxisData data = axisData.get(i);
            if (i != 0) {
                // The next top is the previous top plus the spacing plus the previous entry's
                // height. For example, top 10, spacing 24 and height 50 give 84.
                top = (int) (top + (itemSpacing + contentHeight));
            }
            canvas.drawCircle(left + dotRadius, top + dotRadius + lineOffset, dotRadius, linePaint);
            int textStartX = left + dotRadius + textStartOffset;
            //绘制圆上面的文字
            textPaint.setColor(titleColor);
            textPaint.setTextSize(titleTextSize);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Subtracting the negative ascent puts the baseline so the title's ascent starts at
            // top.
            float textStartY = top - fm.ascent;//文字的基线开始畫
            canvas.drawText(data.getTitle(), textStartX, textStartY, textPaint);

            float titleTextHeight = fm.descent - fm.ascent;
            //绘制圆下面的文字
            textPaint.setColor(contentColor);
            textPaint.setTextSize(contentTextSize);

            CharSequence text = data.getContent();

            // Content wraps within the measured width minus the right padding minus the text
            // start.
            int staticLayoutWidth = (getMeasuredWidth() - getPaddingRight()) - textStartX;
            StaticLayout staticLayout;
            // Uses StaticLayout.Builder on API 23 and later, and otherwise the older constructor
            // with the same alignment, spacing multiplier 1.0, extra spacing 0 and include
            // padding.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, staticLayoutWidth);
                builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                builder.setIncludePad(true);
                staticLayout = builder.build();
            } else {
                staticLayout = new StaticLayout(text, textPaint, staticLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            }
            // The layout draws at its own origin, so the canvas is moved under the title and
            // restored before the next entry.
            canvas.save();
            canvas.translate(textStartX, top + titleTextHeight);
            staticLayout.draw(canvas);
            canvas.restore();
            //整个内容高度
            contentHeight = titleTextHeight + staticLayout.getHeight();
        }
        //画线
        if (top != getPaddingTop()) {
            linePaint.setStrokeWidth(lineWidth);
            canvas.drawLine(left + dotRadius, getPaddingTop() + lineOffset, left + dotRadius, top + lineOffset, linePaint);
        }

    }

    /**
     * EXACTLY returns the spec size at once. Otherwise the stacking mirrors drawAxis, but the
     * title height here is bottom minus top of the content text size metrics. The result is the
     * ceiling of the last entry's bottom plus the bottom padding.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //精确值模式
            result = specSize;
            return result;
        }
        if (axisData == null) {
            return 0;
        }
        if (axisData.size() == 0){
            return 0;
        }
        int top = getPaddingTop();
        textPaint.setTextSize(contentTextSize);
        float contentHeight = 0;
        for (int i = 0; i < axisData.size(); i++) {
            if (i != 0) {
                top = (int) (top + (itemSpacing + contentHeight));
            }
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            float titleTextHeight = fm.bottom - fm.top;
            //圆下面的文字
            AxisData data = axisData.get(i);
            CharSequence text = data.getContent();

            // Reads the measuredWidth field, so measureWidth must run before this in onMeasure.
            int staticLayoutWidth = (measuredWidth - getPaddingRight()) - (getPaddingLeft() + dotRadius + textStartOffset);
            StaticLayout staticLayout;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, staticLayoutWidth);
                builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                builder.setIncludePad(true);
                staticLayout = builder.build();
            } else {
                staticLayout = new StaticLayout(text, textPaint, staticLayoutWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            }
            //整个内容高度
            contentHeight = titleTextHeight + staticLayout.getHeight();
            // Overwritten on each pass; only the last entry's bottom is kept.
            measuredHeight = (int) Math.ceil(top + contentHeight);
        }

        return measuredHeight + getPaddingBottom();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawAxis(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is stored first because measureHeight wraps text at that width.
        measuredWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measureHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    public void setStudyData(List<? extends AxisData> textList) {
        this.axisData = textList;
        // A null or empty list is stored without a new layout, so the view keeps its last size
        // until something else remeasures it.
        if (axisData != null && axisData.size() > 0) {
            requestLayout();//重新測量
        }
    }
}
