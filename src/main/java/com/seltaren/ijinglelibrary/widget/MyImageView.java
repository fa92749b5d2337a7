/*
 * An ImageView that draws its drawable shifted to a horizontal position and labels it as a loop
 * start or loop end marker. The constructors that take attributes read loop_type and draw_text
 * from the LoopIndicator styleable. The plain constructor keeps a start marker with text.
 * setIndicatorPos moves the marker and redraws; setIndicator must be called after the image
 * changes, since the drawable is captured at construction.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Constants;

public class MyImageView extends ImageView{
    private Drawable m_indicator = null;
    public int positionX;
    private int loopType = 0;
    private boolean drawText = true;
    Paint paint = new Paint();

    private static final int typeStart = 0;
    private static final int typeEnd = 1;

    public MyImageView(Context context) {
        super(context);
        m_indicator = this.getDrawable();
        paint.setColor(Color.BLACK);
        paint.setTextSize(context.getResources().getDimension(R.dimen.loopIndTextSize));
        paint.setLinearText(true);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_indicator = this.getDrawable();
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.LoopIndicator);
        loopType = a.getInt(R.styleable.LoopIndicator_loop_type, typeStart);
        drawText = a.getBoolean(R.styleable.LoopIndicator_draw_text, true);
        a.recycle();
        paint.setColor(Color.BLACK);
        paint.setTextSize(context.getResources().getDimension(R.dimen.loopIndTextSize));
        paint.setLinearText(true);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_indicator = this.getDrawable();
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.LoopIndicator, defStyle, 0);
        loopType = a.getInt(R.styleable.LoopIndicator_loop_type, typeStart);
        drawText = a.getBoolean(R.styleable.LoopIndicator_draw_text, true);
        a.recycle();
        paint.setColor(Color.BLACK);
        paint.setTextSize(context.getResources().getDimension(R.dimen.loopIndTextSize));
        paint.setLinearText(true);
    }

    public void setIndicatorPos(int position){
        float xcenter = 0;
        // xcenter is 0, so positionX equals position.
        positionX = (int) (position + xcenter);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The top padding is applied to y, and the drawable's own bounds are used unchanged.
        canvas.translate(positionX, this.getPaddingTop());
        if(m_indicator != null)
            m_indicator.draw(canvas);
        int textWidth;
        // Both labels sit just below the drawable, with the baseline at its intrinsic height plus
        // the text size. Types other than start and end draw no label.
        switch(loopType){
            case typeStart:
                paint.setColor(Color.parseColor("#fabf0f"));
                // start label is drawn to the left of the indicator
                textWidth = (int) (paint.measureText("LOOP START") + (3 * Constants.density));
                // A 90 px wide label at density 2 gives textWidth 96, so the text ends 6 px left
                // of the marker.
                if(drawText)
                    canvas.drawText("LOOP START", -textWidth, (m_indicator != null ? m_indicator.getIntrinsicHeight() : 0)+paint.getTextSize(), paint);
                break;
            case typeEnd:
                paint.setColor(Color.parseColor("#ff0000"));
                // The end label starts 2 density units to the right of the marker.
                if(drawText)
                    canvas.drawText("LOOP END", 2 * Constants.density, (m_indicator != null ? m_indicator.getIntrinsicHeight() : 0)+paint.getTextSize(), paint);
                break;
        }
        canvas.restore();
        // Drawn after restore, so it uses the view's own coordinates at positionX with baseline 0,
        // in the color chosen above.
        canvas.drawText("end", positionX, 0, paint);


    }

    public void setIndicator() {
        m_indicator=this.getDrawable();
    }

}
