/*
 * A RelativeLayout that sets an empty click listener on itself in every constructor, so taps
 * landing on it are consumed there.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class NoInterationRelativeLayout extends RelativeLayout {

    public NoInterationRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NoInterationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoInterationRelativeLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Setting a click listener also marks the layout clickable, and that is what makes it take the
     * touch rather than pass it on.
     */
    public void init(){
        // consumes clicks so they don't reach the views underneath
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


}
