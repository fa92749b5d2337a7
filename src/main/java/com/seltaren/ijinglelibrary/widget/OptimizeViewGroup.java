/*
 * A ViewGroup that keeps a width, a height and three text sizes, each set through a plain setter.
 * Touch events that reach it are handed to its own onTouchEvent during interception and then go on
 * to the children unchanged.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class OptimizeViewGroup extends ViewGroup {

    /**
     * These defaults apply until the setters are called. The setters store values as given, with
     * no checks or unit conversion.
     */
    private int ViewGroupHeight = 150;
    private int ViewGroupWidht = 255;
    private int titleTextSize = 16;
    private int timeTextSize = 14;
    private int indicatorTextSize = 11;

    public OptimizeViewGroup(Context context) {
        super(context);
    }
    public OptimizeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptimizeViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }


    /**
     * Lets this group see every touch event while still passing it on to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The result of onTouchEvent is discarded, and returning false means the group never takes
        // over the gesture, so children keep receiving every event.
        onTouchEvent(ev);
        return false;
    }


    public void setViewWidth(int width){
        this.ViewGroupWidht = width;
    }

    public void setViewHeight(int height){
        this.ViewGroupHeight = height;
    }

    public void setTextTitleSize(int size){
        this.titleTextSize = size;
    }

    public void setTextTimeSize(int size){
        this.timeTextSize = size;
    }

    public void setTextIndicatorSize(int size){
        this.indicatorTextSize = size;
    }

    public void setTitle(String title){
    }

    public void setDurationText(String time){
    }

}
