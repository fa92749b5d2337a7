package com.seltaren.ijinglelibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.seltaren.ijinglelibrary.R;

/**
 * The collapsible header, a LinearLayout. Open, it shows all its children. Closed, it shrinks to
 * the strip of its handle (the descendant R.id.panelHandle, else R.id.panelHandler2; with none it
 * shrinks to nothing), scrolled into view. Tapping the handle toggles it. The children keep their
 * own size and visibility.
 */
public class Panel extends LinearLayout {

	public enum State {
		READY, ANIMATING
	}

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private static final int DURATION = 300;

	private boolean mOpen = true;
	private State mState = State.READY;
	/** 0 = open, 1 = closed. */
	private float mFraction = 0f;
	private ValueAnimator mAnimator;
	private Interpolator mInterpolator;
	private OnPanelListener mListener;
	private View.OnTouchListener mInterceptListener;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View handle = getHandle();
		if (handle != null) {
			handle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setOpen(!mOpen, true);
				}
			});
		}
	}

	private View getHandle() {
		View handle = findViewById(R.id.panelHandle);
		return handle != null ? handle : findViewById(R.id.panelHandler2);
	}

	public boolean isOpen() {
		return mOpen;
	}

	public State getState() {
		return mState;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		mListener = listener;
	}

	/** The listener sees every touch that reaches interception; interception itself is unchanged. */
	public void setOnTouchInterceptListener(View.OnTouchListener listener) {
		mInterceptListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mInterceptListener != null)
			mInterceptListener.onTouch(this, ev);
		return super.onInterceptTouchEvent(ev);
	}

	/** Opens or closes; the listener hears of each change once it is complete. */
	public void setOpen(boolean open, boolean animate) {
		if (open == mOpen)
			return;
		mOpen = open;
		float target = open ? 0f : 1f;
		if (mAnimator != null) {
			ValueAnimator old = mAnimator;
			mAnimator = null;
			old.cancel();
		}
		if (!animate || getHeight() == 0) {
			mFraction = target;
			mState = State.READY;
			requestLayout();
			notifyListener();
			return;
		}
		mState = State.ANIMATING;
		final ValueAnimator animator = ValueAnimator.ofFloat(mFraction, target);
		animator.setDuration(DURATION);
		if (mInterpolator != null)
			animator.setInterpolator(mInterpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFraction = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mAnimator != animator)
					return;
				mAnimator = null;
				mState = State.READY;
				notifyListener();
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void notifyListener() {
		if (mListener == null)
			return;
		if (mOpen)
			mListener.onPanelOpened(this);
		else
			mListener.onPanelClosed(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mFraction > 0f) {
			View handle = getHandle();
			int closed = handle != null ? handle.getMeasuredHeight() : 0;
			int open = getMeasuredHeight();
			setMeasuredDimension(getMeasuredWidth(), Math.round(open + (closed - open) * mFraction));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Scrolls the handle's strip towards the top as the panel closes.
		int top = 0;
		View handle = getHandle();
		if (handle != null) {
			for (View v = handle; v != this; v = (View) v.getParent())
				top += v.getTop();
		}
		setScrollY(Math.round(top * mFraction));
	}
}
