package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;

/**
 * A popover drawn inside the view tree. The body layout holds a title, done, cancel and the
 * R.id.body group that receives the content layout. The popover covers the group it is shown in;
 * its body sits next to a rect, on the rect's centre or in the middle. A touch outside the body
 * closes it unless setCloseOnRootTouch(false). Every close goes through dissmissPopover, which
 * tells the delegate.
 */
public class PopoverView extends RelativeLayout implements View.OnClickListener {

	public interface PopupListener {
		void onDone();

		void onCancel();
	}

	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);

		void popoverViewDidShow(PopoverView view);

		void popoverViewWillDismiss(PopoverView view);

		void popoverViewDidDismiss(PopoverView view);
	}

	/** Arrow direction that puts the body below the rect, whatever the room. */
	private static final int ARROW_UP = 1;
	private static final int ANIM_DURATION = 200;

	private View mPopoverView;
	private View mContentView;
	private TextView mTitle, mDone, mCancel;
	private PopupListener mListener;
	private PopoverViewDelegate mDelegate;
	private boolean mCloseOnRootTouch = true;
	private boolean mShowing = false;

	public PopoverView(Context context, int bodyLayout, int contentLayout) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		mPopoverView = inflater.inflate(bodyLayout, this, false);
		// Looked up before the content is added, whose own ids may repeat these.
		mTitle = (TextView) mPopoverView.findViewById(R.id.title);
		mDone = (TextView) mPopoverView.findViewById(R.id.done);
		mCancel = (TextView) mPopoverView.findViewById(R.id.cancel);
		mDone.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		// Done is only offered while a listener is set.
		mDone.setVisibility(View.GONE);
		ViewGroup body = (ViewGroup) mPopoverView.findViewById(R.id.body);
		mContentView = inflater.inflate(contentLayout, body, false);
		body.addView(mContentView);
		addView(mPopoverView);
	}

	/** Screen rect of the view, as the show methods take it. */
	public static Rect getFrameForView(View v) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		return new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
	}

	public void setContentSizeForViewInPopover(Point size) {
		ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
		lp.width = size.x;
		lp.height = size.y;
		mContentView.setLayoutParams(lp);
	}

	/** Shows the body next to rect (screen coordinates): below it for ARROW_UP, else where it fits. */
	public void showPopoverFromRectInViewGroup(ViewGroup parent, Rect rect, int arrowDirections,
			boolean animated) {
		show(parent, rect, arrowDirections, animated);
	}

	/** Shows the body centred on rect (screen coordinates). */
	public void showPopoverFromRectInCenter(ViewGroup parent, Rect rect, boolean animated) {
		show(parent, rect, 0, animated);
	}

	/** Shows the body in the middle of parent, with no anchor. */
	public void showPopoverFromRectInViewGroup(ViewGroup parent, boolean animated) {
		show(parent, null, 0, animated);
	}

	/** Layout params of the body when it is shown with no anchor. */
	protected RelativeLayout.LayoutParams getCentredParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}

	private void show(ViewGroup parent, Rect rect, int arrowDirections, boolean animated) {
		animate().cancel();
		// A fade-out cut short is finished as its end action would have done.
		if (getParent() != null && !mShowing)
			remove();
		if (mDelegate != null)
			mDelegate.popoverViewWillShow(this);
		// Only a frame or relative layout can hold a full-size overlay, so the nearest one up
		// the tree hosts it.
		ViewGroup host = parent;
		while (!(host instanceof FrameLayout || host instanceof RelativeLayout)
				|| host instanceof ScrollView || host instanceof HorizontalScrollView) {
			host = (ViewGroup) host.getParent();
		}
		if (rect == null) {
			mPopoverView.setLayoutParams(getCentredParams());
		} else {
			int[] hostLoc = new int[2];
			host.getLocationOnScreen(hostLoc);
			int hostW = host.getWidth() > 0 ? host.getWidth() : getResources().getDisplayMetrics().widthPixels;
			int hostH = host.getHeight() > 0 ? host.getHeight() : getResources().getDisplayMetrics().heightPixels;
			mPopoverView.measure(MeasureSpec.makeMeasureSpec(hostW, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(hostH, MeasureSpec.AT_MOST));
			int w = mPopoverView.getMeasuredWidth();
			int h = mPopoverView.getMeasuredHeight();
			Rect r = new Rect(rect);
			r.offset(-hostLoc[0], -hostLoc[1]);
			int x = r.centerX() - w / 2;
			int y;
			if (arrowDirections == 0) {
				y = r.centerY() - h / 2;
			} else if (arrowDirections != ARROW_UP && r.bottom + h > hostH && r.top - h >= 0) {
				y = r.top - h;
			} else {
				y = r.bottom;
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = Math.max(0, Math.min(x, hostW - w));
			lp.topMargin = Math.max(0, Math.min(y, hostH - h));
			mPopoverView.setLayoutParams(lp);
		}
		host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mShowing = true;
		if (animated) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					didShow();
				}
			});
		} else {
			setAlpha(1f);
			didShow();
		}
	}

	private void didShow() {
		if (mDelegate != null)
			mDelegate.popoverViewDidShow(this);
	}

	public void dissmissPopover(boolean animated) {
		if (!mShowing)
			return;
		mShowing = false;
		if (mDelegate != null)
			mDelegate.popoverViewWillDismiss(this);
		if (animated) {
			animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
				@Override
				public void run() {
					remove();
				}
			});
		} else {
			animate().cancel();
			remove();
		}
	}

	private void remove() {
		ViewGroup host = (ViewGroup) getParent();
		if (host != null)
			host.removeView(this);
		if (mDelegate != null)
			mDelegate.popoverViewDidDismiss(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && mCloseOnRootTouch) {
			int x = (int) event.getX(), y = (int) event.getY();
			if (x < mPopoverView.getLeft() || x >= mPopoverView.getRight()
					|| y < mPopoverView.getTop() || y >= mPopoverView.getBottom())
				dissmissPopover(true);
		}
		// The screen beneath gets no touches while the popover is up.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == mDone) {
			if (mListener != null)
				mListener.onDone();
		} else if (mListener != null) {
			mListener.onCancel();
		} else {
			dissmissPopover(true);
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setDone(String text) {
		mDone.setText(text);
	}

	public void setCancelText(String text) {
		mCancel.setText(text);
	}

	/** With null, Done is hidden and Cancel only dismisses. */
	public void setListener(PopupListener listener) {
		mListener = listener;
		mDone.setVisibility(listener != null ? View.VISIBLE : View.GONE);
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		mDelegate = delegate;
	}

	public void setCloseOnRootTouch(boolean close) {
		mCloseOnRootTouch = close;
	}

	/** The popover's own body (title, buttons and content), not the window's root. */
	@Override
	public View getRootView() {
		return mPopoverView;
	}

	public View getContentView() {
		return mContentView;
	}
}
