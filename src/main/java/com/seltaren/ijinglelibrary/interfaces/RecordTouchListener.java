/*
 * Forwards the down, move and up MotionEvents of a record touch gesture.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.view.MotionEvent;

public interface RecordTouchListener {
    public void onDown(MotionEvent ev);

    public void onMove(MotionEvent ev);

    public void onUp(MotionEvent ev);
}
