/*
 * A TextView that applies a typeface from Fonts.getFont, chosen by an integer font code. The code
 * is read from the "font" styleable attribute, with 100 as the default. Each constructor calls
 * init, and init calls setFont, which also records in fontApplied whether the paint ended up with
 * the requested typeface.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Fonts;

public class FontTextView extends TextView {

    // FIELDS ///////////////////////////////////////////////////////////////////////////////////////////
    private int mFont = 100; // Our default font
    /**
     * Only ever set to true, never reset. It stays false in the layout editor because setFont
     * skips its work there.
     */
    private boolean fontApplied = false;


    public FontTextView(Context context) {
        super(context);
        // Like FontButton, the single-argument constructor also applies the default font.
        init();
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.font);

        if (array != null) {
            mFont = array.getInt(R.styleable.font_font, 100);
            array.recycle();
        }

        init();
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.font);

        if (array != null) {
            mFont = array.getInt(R.styleable.font_font, 100);
            array.recycle();
        }

        init();
    }

    public void init() {
        setFont();
    }


    // SETTERS ////////////////////////////////////////////////////////////////////////////////////////

    public void setFont() {
        if (!isInEditMode()) {
            Typeface myFont = Fonts.getFont(mFont, getContext());
            // Paint.setTypeface returns the typeface it was given. That result is compared by its
            // string form to decide whether the font took effect.
            Typeface appliedFont = this.getPaint().setTypeface(myFont);

            if (myFont.toString().equals(appliedFont.toString())) {
                fontApplied = true;
            }
        }
    }

    public boolean isFontApplied() {
        return fontApplied;
    }
}
