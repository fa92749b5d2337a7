/*
 * An ImageView that places a marker at a point on a timeline, mapping a position against a
 * duration onto the progress bar's width. The first drawable comes from the view's own image, the
 * second defaults to loop_end2, and either can be replaced through the setters. onDraw shows the
 * first marker, or the second once the first would cross the right end of the width.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerConst;

public class MyImageView2 extends ImageView {
    private Drawable m_indicator = null;
    private Drawable sec_ind = null;
    public int positionX;
    private int width_ind = 0;
    private int height_ind;
    private int width;

    public MyImageView2(Context context) {
        super(context);
        init();
    }

    public MyImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyImageView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The view must already hold a drawable here, since its intrinsic size is read. width_ind and
     * height_ind keep this size even if the setters later swap drawables.
     */
    private void init(){
        if (m_indicator == null) {
            m_indicator = this.getDrawable();
        }
        width_ind = m_indicator.getIntrinsicWidth();
        height_ind = m_indicator.getIntrinsicHeight();
        // The drawing span is the shared progress width minus the indicator padding.
        width = PlayerConst.getInstance().getProgressWidth() - ProgressIndicator.indPadding;
        sec_ind = getResources().getDrawable(R.drawable.loop_end2);
    }

    public int setIndicatorPos(int position, int duration){
            // Linear mapping: width 1000, duration 60000 and position 30000 give x 500.
            final double temp = ((double) width / duration) * position;
            Log.d("temp val", String.valueOf(temp));
            positionX = (int) temp;
            // Uses postInvalidate, so this may be called off the UI thread.
            this.postInvalidate();
        return positionX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            canvas.save();
            // near the right edge the second image is drawn instead
            if((positionX + width_ind) > width && sec_ind != null){
                setImageDrawable(sec_ind);
                // Shifted left by six sevenths of the first marker's width, e.g. 60 px for a 70 px
                // marker, so it hangs to the left of the position.
                canvas.translate((positionX - (width_ind - (width_ind / 7))), 0);
                sec_ind.draw(canvas);
            } else if(m_indicator != null){
                setImageDrawable(m_indicator);
                // The shift is one seventh of the width plus 1 px, e.g. 11 px for a 70 px marker.
                canvas.translate((positionX - (width_ind / 7) - 1), 0);
                m_indicator.draw(canvas);
            }
            canvas.restore();
        } catch(IllegalStateException e){
            Log.e("MyImageView2 IligalStateException", e.toString());
        }
    }

    public void setSecImg(int sec_ind) {
        this.sec_ind = getResources().getDrawable(sec_ind);
    }

    public void setSecImg(Drawable sec_ind) {
        this.sec_ind = sec_ind;
    }

    public void setFirstIndicator(Drawable drawable) {
        this.m_indicator= drawable;
    }

    public void setFirstIndicator(int drawable) {
        this.m_indicator= getResources().getDrawable(drawable);
    }
}
