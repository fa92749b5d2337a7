/*
 * A RelativeLayout that slides itself up by a given distance and back with a 400 ms animation,
 * driven through move with a FadersInterface callback. move records the request and ignores it if
 * the last slide started less than FADER_ANIM_DURATION ago. Otherwise it slides up, slides back or
 * tells the listener to cancel, depending on isUp and showFader. While the upward slide runs,
 * moving is true and isLocked reports it; translateListener clears it when the animation ends or
 * is cancelled.
 */
package com.seltaren.ijinglelibrary.widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.FadersInterface;

public class MutableRelativeLayout extends RelativeLayout {
	private boolean move = false;
	private float moveDistance = 0;

	private float firstYPos;
	private int playerHeight = 100;
	private int posToAnim = 100;
	private Animation slide_up;
	private boolean isUp = false;
	public static final int FADER_ANIM_DURATION = 400;
	private FadersInterface listener;
	private boolean moving = false;
	/**
	 * 0 makes the first time difference large, so the first move is never throttled.
	 */
	long lastAnimationTime = 0;

	/** clears the moving flag once the Y translation animation finishes */
	public Animator.AnimatorListener translateListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			return;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			return;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			moving = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			moving = false;
		}
	};

	public MutableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MutableRelativeLayout(Context context) {
		super(context);
		init(context);

	}

	public MutableRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context mContext) {
		slide_up = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
		// Makes slide_up hold its final state when it ends.
		slide_up.setFillAfter(true);
	}

	public void move(FadersInterface listener, int playerH, int posToAnim,
			boolean showFader) {
		move = true;
		playerHeight = playerH;
		this.posToAnim = posToAnim;
		this.listener = listener;
		// The parameters above are stored even when this throttle returns early: a call 150 ms
		// after a slide started does nothing more.
		if (System.currentTimeMillis() - lastAnimationTime < FADER_ANIM_DURATION)
			return;
		// Only a change of state animates: up with showFader false slides back, and down with
		// showFader true slides up. A request matching the current state only calls
		// cancelAnimation.
		if (isUp && !showFader) {
			listener.onBack();
			animateBack();
		} else if (!isUp && showFader) {
			listener.onActionUp();
			myAnimation();
		} else {
			listener.cancelAnimation();
		}
	}

	private void myAnimation() {
		if (!isUp) {
			moving = true;
			isUp = true;
			this.animate().setDuration(400L);
			// A negative Y translation moves the layout up by posToAnim pixels from its resting
			// place.
			this.animate().translationY(-posToAnim);
			this.animate().setListener(translateListener);
			// This timestamp feeds the throttle in move.
			lastAnimationTime = System.currentTimeMillis();
		}
	}

	public void animateBack() {
		isUp = false;
		this.animate().setDuration(400L);
		this.animate().translationY(0);
		lastAnimationTime = System.currentTimeMillis();
	}

	public void translate(float f) {
		this.animate().setDuration(0);
		// Zero duration shifts the y position by f at once, relative to where it is now.
		this.animate().yBy(f);
	}

	public boolean getFaderState() {
		return isUp;
	}

	public boolean isLocked() {
		return moving;
	}

}
