/*
 * A SeekBar subclass that adds no behavior; its three constructors only forward to SeekBar, so it
 * can be named in layouts.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar2 extends SeekBar{
    public MySeekBar2(Context context, AttributeSet attrs,   int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySeekBar2(Context context) {
        super(context);
    }
}
