/*
 * Turns the base seek bar on its side by measuring with swapped specs, drawing its own track, fill
 * and thumb, and replacing the touch handling. A touch maps its y position to progress between two
 * thumb insets, and onDraw maps progress back to the same y, so the thumb lands under the finger.
 * The listener set here is wrapped, so progress changes made during a touch reach it as user
 * changes.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A vertical fader: the minimum at the bottom, the maximum at the top. Touch sets the value and
 * reports it with fromUser true; a double tap goes to the MyGestureListener.
 */
public class VerticalSeekBar2 extends MyCustomSeekBar {

	private static final int TRACK_COLOR = 0xFF555555;
	private static final int FILL_COLOR = 0xFF2E9BD6;

	private OnSeekBarChangeListener mListener;
	private boolean mTouching = false;
	private Paint mPaint = new Paint();

	public VerticalSeekBar2(Context context) {
		super(context);
	}

	public VerticalSeekBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
		// trackTouch moves the value through setProgress, which the base class reports as not from
		// the user, so the wrapper reports fromUser as true while mTouching; null clears both
		// listeners.
		super.setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mListener.onProgressChanged(seekBar, progress, fromUser || mTouching);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mListener.onStartTrackingTouch(seekBar);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mListener.onStopTrackingTouch(seekBar);
			}
		});
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The bar is measured as if it were horizontal, then the measured width and height are
		// swapped, so its length comes from the height spec.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	/** Half the thumb's height; the track runs between these insets. */
	private float thumbHalf() {
		// Eight dp, but never more than half the width; e.g. at density 2 and width 40 it is
		// min(20, 16) = 16.
		return Math.min(getWidth() / 2f, 8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float t = thumbHalf();
		float top = t, bottom = getHeight() - t, cx = getWidth() / 2f;
		// Example: height 216, t 8, max 100, progress 25 gives top 8, bottom 208 and level 208 -
		// 200 * 25 / 100 = 158. Math.max keeps a max of 0 from dividing by zero.
		float level = bottom - (bottom - top) * getProgress() / Math.max(1, getMax());
		float trackHalf = Math.max(2f, getWidth() / 12f);
		mPaint.setColor(TRACK_COLOR);
		canvas.drawRect(cx - trackHalf, top, cx + trackHalf, bottom, mPaint);
		mPaint.setColor(FILL_COLOR);
		canvas.drawRect(cx - trackHalf, level, cx + trackHalf, bottom, mPaint);
		mPaint.setColor(isPressed() ? Color.LTGRAY : Color.WHITE);
		canvas.drawRect(0, level - t, getWidth(), level + t, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		if (handleDoubleTap(event))
			return true;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops a scrolling parent from taking the drag away once it has begun.
			getParent().requestDisallowInterceptTouchEvent(true);
			setPressed(true);
			mTouching = true;
			if (mListener != null)
				mListener.onStartTrackingTouch(this);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel keeps the last tracked value; only a real lift sets the value from the
			// release point.
			if (event.getActionMasked() == MotionEvent.ACTION_UP)
				trackTouch(event);
			mTouching = false;
			setPressed(false);
			if (mListener != null)
				mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		float t = thumbHalf();
		float span = getHeight() - 2 * t;
		// This inverts the mapping in onDraw. Example: height 216, t 8, y 58 gives (208 - 58) /
		// 200 = 0.75, so progress 75 of 100. The clamp stops drags past either end at 0 or 1.
		float fraction = span > 0 ? (getHeight() - t - event.getY()) / span : 0;
		fraction = Math.max(0f, Math.min(1f, fraction));
		setProgress(Math.round(fraction * getMax()));
		invalidate();
	}
}
