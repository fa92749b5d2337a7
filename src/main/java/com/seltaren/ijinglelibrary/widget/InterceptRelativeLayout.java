/*
 * A RelativeLayout that shows each event passing through onInterceptTouchEvent to an optional
 * OnTouchListener. The listener's return value is ignored, so the default interception decision
 * stands.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class InterceptRelativeLayout extends RelativeLayout {

	private View.OnTouchListener onTouchListener;

	public InterceptRelativeLayout(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	public InterceptRelativeLayout(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public InterceptRelativeLayout(Context context) {

		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (onTouchListener != null) {
			// The listener sees only the events the framework offers for interception, not those
			// sent straight to an intercepting child.
			onTouchListener.onTouch(this, ev);
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setInterceptListener(View.OnTouchListener listener) {

		onTouchListener = listener;
	}
}
