package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A knob: the stator image stays, the rotor image turns with the value. 0 % points 150 degrees
 * left of the top, 100 % 150 degrees right of it. Touching it turns the rotor to the finger and
 * reports the percentage through onRotate. Without images it draws plain circles.
 */
public class RoundKnobButton extends View {

	public interface RoundKnobButtonListener {
		/** newstate is true while the knob is held. */
		void onStateChange(boolean newstate, View v);

		void onRotate(int percentage, View v);
	}

	private static final float MAX_ANGLE = 150f;

	private Drawable mStator, mRotor;
	private int mWidth, mHeight;
	private float mAngle = -MAX_ANGLE;
	private RoundKnobButtonListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	@SuppressWarnings("deprecation")
	public RoundKnobButton(Context context, int statorResId, int rotorResId, int width, int height) {
		super(context);
		mStator = context.getResources().getDrawable(statorResId);
		mRotor = context.getResources().getDrawable(rotorResId);
		mWidth = width;
		mHeight = height;
	}

	public RoundKnobButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetListener(RoundKnobButtonListener listener) {
		mListener = listener;
	}

	/** Turns the rotor to percentage (0..100) without telling the listener. */
	public void setRotorPercentage(int percentage) {
		mAngle = percentage * 2 * MAX_ANGLE / 100 - MAX_ANGLE;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mWidth, widthMeasureSpec), resolveSize(mHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float cx = w / 2f, cy = h / 2f, r = Math.min(w, h) / 2f;
		if (mStator != null) {
			mStator.setBounds(0, 0, w, h);
			mStator.draw(canvas);
		} else {
			mPaint.setColor(Color.DKGRAY);
			canvas.drawCircle(cx, cy, r, mPaint);
		}
		canvas.save();
		canvas.rotate(mAngle, cx, cy);
		if (mRotor != null) {
			mRotor.setBounds(0, 0, w, h);
			mRotor.draw(canvas);
		} else {
			mPaint.setColor(Color.LTGRAY);
			canvas.drawCircle(cx, cy, r * 0.7f, mPaint);
		}
		// The mark that shows the value, as a plain rotor image does not show its turn.
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(Math.max(2f, r / 8));
		canvas.drawLine(cx, cy - r * 0.2f, cx, cy - r * 0.9f, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			if (mListener != null)
				mListener.onStateChange(true, this);
			rotateTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			rotateTo(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null)
				mListener.onStateChange(false, this);
			break;
		}
		return true;
	}

	private void rotateTo(float x, float y) {
		// Degrees clockwise from the top, -180..180; the dead zone at the bottom clamps to the ends.
		float angle = (float) Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		angle = Math.max(-MAX_ANGLE, Math.min(MAX_ANGLE, angle));
		int percentage = Math.round((angle + MAX_ANGLE) * 100 / (2 * MAX_ANGLE));
		setRotorPercentage(percentage);
		if (mListener != null)
			mListener.onRotate(percentage, this);
	}
}
