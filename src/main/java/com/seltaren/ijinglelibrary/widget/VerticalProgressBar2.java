package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A vertical level meter: the progress fills the bar from the bottom.
 */
public class VerticalProgressBar2 extends ProgressBar {

	private static final int BACK_COLOR = 0xFF333333;
	private static final int LEVEL_COLOR = 0xFF3CC85A;

	private Paint mPaint = new Paint();

	public VerticalProgressBar2(Context context) {
		this(context, null);
	}

	public VerticalProgressBar2(Context context, AttributeSet attrs) {
		// The horizontal style makes it determinate, so setProgress takes effect.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	/** Sets the level at once and redraws; callable from any thread. */
	public void setProgressManual(int progress) {
		setProgress(progress);
		postInvalidate();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		mPaint.setColor(BACK_COLOR);
		canvas.drawRect(0, 0, w, h, mPaint);
		mPaint.setColor(LEVEL_COLOR);
		canvas.drawRect(0, h - (float) h * getProgress() / Math.max(1, getMax()), w, h, mPaint);
	}
}
