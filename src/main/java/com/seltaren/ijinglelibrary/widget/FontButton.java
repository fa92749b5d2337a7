/*
 * A Button whose paint typeface comes from Fonts.getFont, using an integer font code. The code
 * comes from the "font" styleable attribute in the attribute constructors and defaults to 100
 * otherwise. Every constructor ends in init, which applies the typeface once.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Fonts;

public class FontButton extends Button {

    // FIELDS ///////////////////////////////////////////////////////////////////////////////////////////
    private int mFont = 100; // Our default font

    public FontButton(Context context) {
        super(context);
        init();
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the attribute constructors read the font; the single-argument constructor applies
        // the default font.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.font);

        if (array != null) {
            // When the attribute is absent, the same default 100 is kept.
            mFont = array.getInt(R.styleable.font_font, 100);
            array.recycle();
        }

        init();
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.font);

        if (array != null) {
            mFont = array.getInt(R.styleable.font_font, 100);
            array.recycle();
        }

        init();
    }

    public void init() {
        // Runs after mFont is read, so the attribute value is applied rather than the default.
        setFont();
    }


    // SETTERS ////////////////////////////////////////////////////////////////////////////////////////

    public void setFont() {
        // Skipped in the layout editor, so the preview falls back to the normal typeface instead
        // of calling Fonts.
        if (!isInEditMode()) {
            // Sets the typeface on the paint directly. Changing mFont afterwards has no effect
            // until setFont runs again.
            this.getPaint().setTypeface(Fonts.getFont(mFont, getContext()));
        }
    }

}
