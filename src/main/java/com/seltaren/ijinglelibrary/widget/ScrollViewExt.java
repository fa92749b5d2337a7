/*
 * Subclasses HorizontalScrollView so a single listener hears each change of scroll offset. The
 * override lets the framework finish its own handling first, then passes on the new and old
 * offsets, with the view itself as the source.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll change to its ScrollViewListener.
 */
public class ScrollViewExt extends HorizontalScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(ScrollViewExt v, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener mListener;

	public ScrollViewExt(Context context) {
		super(context);
	}

	public ScrollViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// With no listener set, scrolling works as usual and nothing is reported; a later set
		// replaces the one held, as only one is kept.
		if (mListener != null)
			mListener.onScrollChanged(this, x, y, oldx, oldy);
	}
}
