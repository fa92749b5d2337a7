/*
 * A FontTextView whose layout width is forced to fit its current text. Each setLayoutParams call
 * measures the text, then adds 10 dp of padding and a further 1/36 of that sum. For example, 350
 * px of text at density 2 gives 370, then about 380 px.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.seltaren.ijinglelibrary.utils.Constants;

/**
 * Text view which sets its width according to its text width + padding
 */

public class ImproveTextView extends FontTextView {

    public ImproveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImproveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImproveTextView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {

        // Uses the text present at the time of the call. Later text changes do not resize the view
        // until setLayoutParams is called again.
        String defaultString = this.getText().toString();

        float width = getPaint().measureText(defaultString);
        float padding = 10 * Constants.density;
        width = width + padding;
        width = width + (width / 36);
        // The cast truncates, so 380.28 becomes 380.
        params.width = (int) (width);

        super.setLayoutParams(params);

    }

}
