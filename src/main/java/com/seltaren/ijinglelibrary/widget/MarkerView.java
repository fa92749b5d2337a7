/*
 * A focusable image marker that forwards touch drags and D-pad keys to a MarkerListener, which
 * does the actual moving. The owner must call updatePosition with the marker's current x so that
 * touch-down can be tested against it. A touch starts a drag only if it lands within xTouchLimit
 * of that x, and only then are moves and the end reported. Key presses report left or right steps
 * whose speed grows while a key is held and resets on key up.
 */
package com.seltaren.ijinglelibrary.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.ImageSizeUtils;
import com.seltaren.ijinglelibrary.utils.Utils;

public class MarkerView extends ImageView {
	/**
	 * Drag start radius: 90 density-independent units in pixels, e.g. 180 px at density 2.
	 */
	private static final float xTouchLimit = 90 * Constants.getDensity();
	private boolean isPressed = false;
	private MarkerListener mListener;
	private float translatePosition = 0;
	private int mVelocity;

	public MarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		mVelocity = 0;
		mListener = null;
		init();
	}

	public void setListener(MarkerListener listener) {
		mListener = listener;
	}

	public interface MarkerListener {
		public void markerDraw();

		public void markerTouchStart(MarkerView marker, float pos);

		public void markerTouchMove(MarkerView marker, float pos);

		public void markerTouchEnd(MarkerView marker);

		public void markerLeft(MarkerView marker, int velocity);

		public void markerRight(MarkerView marker, int velocity);

		public void markerEnter(MarkerView marker);

		public void markerKeyUp();

		public void markerFocus(MarkerView marker);
	}

	public void init() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps the parent from taking over the gesture, so moves and the up event keep
			// arriving here.
			getParent().requestDisallowInterceptTouchEvent(true);
			requestFocus();
			float x = event.getX();
			// only start dragging when the touch is near the marker
			if(Math.abs(translatePosition-x)<xTouchLimit)
			{
				isPressed = true;
				// The raw screen x is reported, not the view-local x used for the hit test above.
				mListener.markerTouchStart(this, event.getRawX());			
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isPressed) {
				mListener.markerTouchMove(this, event.getRawX());
			}
			break;

		case MotionEvent.ACTION_UP:
			if (isPressed) {
				mListener.markerTouchEnd(this);
			}
			// Cleared on every up, so a later gesture reports moves only after a fresh hit on
			// down.
			isPressed = false;
			break;

		default:
			break;
		}
		// Returning true for every event keeps the view receiving the rest of the gesture even
		// when the touch missed the marker.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		if (gainFocus && mListener != null) {
			mListener.markerFocus(this);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(Utils.isAboveVersion(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !isInEditMode())
		{
			// Records the canvas's largest bitmap width in a shared static on each draw. This is
			// skipped in the layout editor and on platforms at or below the checked version.
			ImageSizeUtils.DEFAULT_MAX_BITMAP_DIMENSION = canvas.getMaximumBitmapWidth();
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// holding a key down speeds up the marker movement
		mVelocity++;
		// Integer division comes before the root: counts 1, 6 and 16 give sqrt(1), sqrt(4) and
		// sqrt(9), so speeds 1, 2 and 3.
		int speed = (int) Math.sqrt(mVelocity / 2 + 1);
		if (mListener != null) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				mListener.markerLeft(this, speed);
				return result;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				mListener.markerRight(this, speed);
				return result;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				mListener.markerEnter(this);
				return result;
			}
		}
		// Other keys, or any key when no listener is set, fall through to the default handling.
		result = super.onKeyDown(keyCode, event);
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		mVelocity = 0;
		if (mListener != null) {
			mListener.markerKeyUp();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void updatePosition(int pos) {
		translatePosition = pos;
	}

}
