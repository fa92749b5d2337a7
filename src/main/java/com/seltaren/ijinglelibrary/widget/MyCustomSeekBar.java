package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that reports a double tap to its MyGestureListener. The second tap of a double tap
 * does not also move the thumb.
 */
public class MyCustomSeekBar extends SeekBar {

	public interface MyGestureListener {
		void onDoubleTap(SeekBar seekbar, float xPos, float yPos);
	}

	private MyGestureListener mGestureListener;
	private GestureDetector mGestureDetector;
	private boolean mDoubleTapping = false;

	public MyCustomSeekBar(Context context) {
		super(context);
		init(context);
	}

	public MyCustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyCustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mGestureListener == null)
					return false;
				mDoubleTapping = true;
				mGestureListener.onDoubleTap(MyCustomSeekBar.this, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setGestureListener(MyGestureListener listener) {
		mGestureListener = listener;
	}

	/** Feeds the detector; true while the event belongs to the second tap of a double tap. */
	protected boolean handleDoubleTap(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		if (!mDoubleTapping)
			return false;
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			mDoubleTapping = false;
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && handleDoubleTap(event))
			return true;
		return super.onTouchEvent(event);
	}
}
