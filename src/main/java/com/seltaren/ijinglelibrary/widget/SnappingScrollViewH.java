package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * The horizontal column strip: its content's children are columns of equal width, and a release
 * or a fling always comes to rest on a column edge.
 */
public class SnappingScrollViewH extends HorizontalScrollView {

	private boolean mFlung;

	public SnappingScrollViewH(Context context) {
		super(context);
	}

	public SnappingScrollViewH(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The width of the first column, or of the strip when it has none yet. */
	private int getColumnWidth() {
		if (getChildAt(0) instanceof ViewGroup) {
			ViewGroup content = (ViewGroup) getChildAt(0);
			if (content.getChildCount() > 0 && content.getChildAt(0).getWidth() > 0)
				return content.getChildAt(0).getWidth();
		}
		return Math.max(1, getWidth());
	}

	/** The column nearest the left edge. */
	public int getCurrentPos() {
		int w = getColumnWidth();
		return (getScrollX() + w / 2) / w;
	}

	public void scrollToPos(int colPos) {
		smoothScrollTo(colPos * getColumnWidth(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		mFlung = false;
		boolean handled = super.onTouchEvent(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung)
			scrollToPos(getCurrentPos());
		return handled;
	}

	/** A fling moves on to the next column edge in its direction. */
	@Override
	public void fling(int velocityX) {
		mFlung = true;
		int w = getColumnWidth();
		int pos = getScrollX() / w + (velocityX > 0 ? 1 : 0);
		smoothScrollTo(pos * w, 0);
	}
}
