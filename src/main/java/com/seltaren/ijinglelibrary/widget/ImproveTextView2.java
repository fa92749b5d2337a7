package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Text view which sets its width based on its text, padding and left/right icons
 */

public class ImproveTextView2 extends TextView {

    public ImproveTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImproveTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImproveTextView2(Context context) {
        super(context);
    }

    // width is recalculated from the text and the left/right compound drawables
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        String defaultString = this.getText().toString();
        float width = getPaint().measureText(defaultString) + getPaddingLeft() + getPaddingRight();
        // The array is ordered left, top, right, bottom, so only indices 0 and 2 add width.
        // Compound drawable padding is not counted.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables[0] != null) {
            width = width + drawables[0].getIntrinsicWidth();
        }
        if (drawables[2] != null) {
            width = width + drawables[2].getIntrinsicWidth();
        }
        // For example, text 100 + padding 20 + left icon 24 = 144, plus 144/36 = 4, gives 148.
        width = width + (width / 36);
        // Overwrites whatever width the caller set in params.
        params.width = (int) (width);
        super.setLayoutParams(params);
    }


}
