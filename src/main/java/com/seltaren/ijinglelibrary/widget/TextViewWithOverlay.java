package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Fonts;

/**
 * A TextView that can draw a bitmap over its text; the bitmap is scaled to the view's size once
 * the view first gets a non-empty frame.
 */
public class TextViewWithOverlay extends TextView {
    private Bitmap overlayBmp, temp;
    private boolean showOverlay = false;
    private boolean scaleHeightToMatchOverlay = false;

    private float ratio = 1;
    private int mFont = 0x64;

    /**
     * This constructor skips init, so no overlay is loaded; only the default font is applied.
     */
    public TextViewWithOverlay(Context context) { super(context); setFont(); }

    public TextViewWithOverlay(Context context, AttributeSet attrs){
        super(context,attrs);
        init(attrs);
    }

    public TextViewWithOverlay(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(attrs);
    }

    public void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithOverlay);
        if (a != null) {
            int res = a.getResourceId(R.styleable.TextViewWithOverlay_overlay_image, 0);
            temp = BitmapFactory.decodeResource(getResources(), res);
            scaleHeightToMatchOverlay = a.getBoolean(R.styleable.TextViewWithOverlay_scale_height, false);
            a.recycle();
        }

        a = getContext().obtainStyledAttributes(attrs, R.styleable.font);
        if (a != null) {
            mFont = a.getInt(R.styleable.font_font, 0x64);
            a.recycle();
        }

        if (temp != null) {
            // The ratio is height over width. For example, a 200x100 overlay gives 0.5, so a
            // 400px-wide view measures 200px tall.
            ratio = (float) temp.getHeight()/(float) temp.getWidth();
        }
        else {
            //If the overlay hasn't been defined we shouldn't stretch anything
            scaleHeightToMatchOverlay = false;
        }

        setFont();
    }

    public void setFont(){
        // Skips the Fonts lookup while the view is shown in the layout editor.
        if (!isInEditMode()) {
            Typeface font = Fonts.getFont(mFont, getContext());
            getPaint().setTypeface(font);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showOverlay && overlayBmp != null) canvas.drawBitmap(overlayBmp, 0, 0, null);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The overlay is scaled only once, to the first non-empty frame size, and the source is
        // then recycled. Later size changes keep that first scaled copy.
        if (temp != null && getWidth() > 0 && getHeight() > 0) {
            overlayBmp = Bitmap.createScaledBitmap(temp, getWidth(), getHeight(), true);
            temp.recycle();
            temp = null;
        }
        return changed;
    }

    public void toggle() {
        showOverlay = !showOverlay;
        invalidate();
    }

    public void setOverlayVisible(boolean showing) {
        showOverlay = showing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scaleHeightToMatchOverlay) {
            try {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                // The height follows the available width only; the height spec is ignored.
                int calculatedHeight = (int) (width * ratio);
                setMeasuredDimension(width, calculatedHeight);
            } catch (Exception ex) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
