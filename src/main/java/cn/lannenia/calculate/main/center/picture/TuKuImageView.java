/*
 * Image view for one grid cell whose size is set from code. setCustomBitmapWidth stores the width
 * and asks for a new layout. onMeasure then ignores the parent's measure specs and reports a
 * square of that side.
 */
package cn.lannenia.calculate.main.center.picture;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * A cell of the picture grid. Once a width is given (the grid's column width), the cell is a
 * square of that width; until then it measures like a plain ImageView.
 */
public class TuKuImageView extends AppCompatImageView {

    private int customBitmapWidth = 0;

    public TuKuImageView(Context context) {
        super(context);
    }

    public TuKuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TuKuImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cell width in pixels. PictureLoader also decodes its thumbnails down to this width.
     */
    public void setCustomBitmapWidth(int width) {
        // Layout is requested only on a real change, so setting the same width again costs no
        // layout pass.
        if (customBitmapWidth != width) {
            customBitmapWidth = width;
            requestLayout();
        }
    }

    public int getCustomBitmapWidth() {
        return customBitmapWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero or a negative width falls back to the normal ImageView measure.
        if (customBitmapWidth > 0) {
            setMeasuredDimension(customBitmapWidth, customBitmapWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
