package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shades the loop band of a player's progress bar, between the x positions of the loop start
 * and end markers.
 */
public class ProgressOverlayView extends View {

	private static final int BAND_COLOR = 0x66FFA000;

	private float mFirst, mSecond;
	private Paint mPaint = new Paint();

	public ProgressOverlayView(Context context) {
		super(context);
	}

	public ProgressOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFirstPoint(float x) {
		mFirst = x;
		postInvalidate();
	}

	public void setSecondPoint(float x) {
		mSecond = x;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(BAND_COLOR);
		canvas.drawRect(Math.min(mFirst, mSecond), 0, Math.max(mFirst, mSecond), getHeight(), mPaint);
	}
}
