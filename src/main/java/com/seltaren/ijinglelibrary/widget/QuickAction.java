package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;

/**
 * A popup window anchored to a view. Its layout holds a title, the R.id.body group that receives
 * content, and optionally done, cancel and the arrow_up / arrow_down marks. With VERTICAL
 * orientation it opens below the anchor (above when there is no room), with HORIZONTAL beside it.
 * A touch outside or Back closes it.
 */
public class QuickAction {

	public interface PopupListener {
		void onDone();

		void onCancel();
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	private static final int HORIZONTAL = 0;

	private Context mContext;
	private PopupWindow mWindow;
	private View mRootView;
	private TextView mTitle;
	private View mDone, mCancel, mArrowUp, mArrowDown;
	private int mOrientation;
	private int mAnimStyle = 0;
	private PopupListener mListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context, int orientation, int layoutResId) {
		mContext = context;
		mOrientation = orientation;
		mRootView = LayoutInflater.from(context).inflate(layoutResId, null);
		// Looked up before any content is added, whose own ids may repeat these.
		mTitle = (TextView) mRootView.findViewById(R.id.title);
		mDone = mRootView.findViewById(R.id.done);
		mCancel = mRootView.findViewById(R.id.cancel);
		mArrowUp = mRootView.findViewById(R.id.arrow_up);
		mArrowDown = mRootView.findViewById(R.id.arrow_down);
		View.OnClickListener buttons = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener == null)
					dismiss();
				else if (v == mDone)
					mListener.onDone();
				else
					mListener.onCancel();
			}
		};
		if (mDone != null)
			mDone.setOnClickListener(buttons);
		if (mCancel != null)
			mCancel.setOnClickListener(buttons);

		mWindow = new PopupWindow(context);
		mWindow.setContentView(mRootView);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mDismissListener != null)
					mDismissListener.onDismiss();
			}
		});
	}

	public QuickAction(Context context, int orientation, int bodyLayout, int contentLayout) {
		this(context, orientation, bodyLayout);
		addContent(contentLayout);
	}

	/** Adds the layout to the body. */
	public void setContentView(int resId) {
		addContent(resId);
	}

	private void addContent(int resId) {
		ViewGroup body = (ViewGroup) mRootView.findViewById(R.id.body);
		body.addView(LayoutInflater.from(mContext).inflate(resId, body, false));
	}

	public View getRootView() {
		return mRootView;
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Any non-zero style fades the window in and out. */
	public void setAnimStyle(int animStyle) {
		mAnimStyle = animStyle;
	}

	public void setOnClickListeners(PopupListener listener) {
		mListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public void show(View anchor) {
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		boolean below = true;
		// Measured with one mark shown, as it will be when vertical.
		showArrows(mOrientation != HORIZONTAL, false);
		mRootView.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		int w = mRootView.getMeasuredWidth();
		int h = mRootView.getMeasuredHeight();
		int x, y;
		if (mOrientation == HORIZONTAL) {
			x = loc[0] + anchor.getWidth() + w <= dm.widthPixels ? loc[0] + anchor.getWidth() : loc[0] - w;
			y = loc[1] + anchor.getHeight() / 2 - h / 2;
		} else {
			x = loc[0] + anchor.getWidth() / 2 - w / 2;
			below = loc[1] + anchor.getHeight() + h <= dm.heightPixels || loc[1] - h < 0;
			y = below ? loc[1] + anchor.getHeight() : loc[1] - h;
		}
		x = Math.max(0, Math.min(x, dm.widthPixels - w));
		y = Math.max(0, Math.min(y, dm.heightPixels - h));
		if (mOrientation != HORIZONTAL) {
			// The mark points at the anchor's centre.
			View arrow = below ? mArrowUp : mArrowDown;
			showArrows(below, !below);
			if (arrow != null) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
				lp.leftMargin = Math.max(0, loc[0] + anchor.getWidth() / 2 - x - lp.width / 2);
				arrow.setLayoutParams(lp);
			}
		}
		applyAnimStyle();
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/** Shows the popup in the middle of the anchor's window. */
	public void showInCenter(View anchor) {
		showArrows(false, false);
		applyAnimStyle();
		mWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	private void showArrows(boolean up, boolean down) {
		if (mArrowUp != null)
			mArrowUp.setVisibility(up ? View.VISIBLE : View.GONE);
		if (mArrowDown != null)
			mArrowDown.setVisibility(down ? View.VISIBLE : View.GONE);
	}

	private void applyAnimStyle() {
		mWindow.setAnimationStyle(mAnimStyle != 0 ? android.R.style.Animation_Dialog : 0);
	}

	public void dismiss() {
		mWindow.dismiss();
	}
}
