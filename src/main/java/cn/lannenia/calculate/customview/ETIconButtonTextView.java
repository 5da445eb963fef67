/*
 * Image view that shows one of four drawables, chosen by an integer button type. The type comes
 * from the buttonType XML attribute or from a call to setButtonType. Both constructors end by
 * applying the stored type. The code-only constructor leaves it at 0.
 */
package cn.lannenia.calculate.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.lannenia.calculate.R;

/**
 * @描述 ETIconButtonTextView
 */

public class ETIconButtonTextView extends AppCompatImageView {
    /**
     * Set only by the XML constructor; setButtonType does not update it.
     */
    private int buttonType;

    public ETIconButtonTextView(Context context) {
        super(context);
        applyButtonType();
    }

    public ETIconButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ETIconButtonTextView);
        // The default 0 sets no image.
        buttonType = a.getInt(R.styleable.ETIconButtonTextView_buttonType, 0);
        // The TypedArray is recycled only after the value has been read from it.
        a.recycle();
        applyButtonType();
    }

    /**
     * Only 2, 4, 9 and 12 change the image. Any other value, for example 3, leaves the current
     * image as it is.
     */
    public void setButtonType(int buttonType) {
        switch (buttonType) {
            case 2:
                setImageResource(R.drawable.back_black);
                break;
            case 4:
                setImageResource(R.drawable.icon_home_xiangxiajiantou);
                break;
            case 9:
                setImageResource(R.drawable.icon_share);
                break;
            case 12:
                setImageResource(R.drawable.icon_close);
                break;
            default:
                break;
        }
    }

    private void applyButtonType() {
        setButtonType(buttonType);
    }
}
