/*
 * A popover built on QuickAction whose body is filled at run time. Each setter finds the body
 * LinearLayout in the root view from the superclass and appends either an inflated layout or a
 * white, scrollable TextView. The single-context constructor uses orientation 1 and
 * popover_layout, as the two-argument one does with the given orientation. Other methods change
 * the cancel button's visibility and the texts of the done and cancel buttons.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Constants;

public class MyPopOver extends QuickAction {

	private LayoutInflater mInflater;
	private Context mContext;

	public MyPopOver(Context context, int orientation, int resId) {
		super(context, orientation, resId);
		mContext = context;
	}

	public MyPopOver(Context context, int orientation) {
		super(context, orientation, R.layout.popover_layout);
		mContext = context;
	}

	public MyPopOver(Context context) {
		super(context, 1,R.layout.popover_layout);
		mContext = context;
	}
	
	@Override
	public void setContentView(int resId) {
		mInflater = LayoutInflater.from(mContext);
		// Inflated without a parent, then appended after any content already in the body.
		View view = mInflater.inflate(resId, null);
		View parent = super.getRootView();
		LinearLayout content = (LinearLayout) parent.findViewById(R.id.body);
		content.addView(view);
	}

	public void setContentView(String msg) {
		TextView text = new TextView(mContext);
		text.setText(msg);
		text.setPadding(50, 10, 50, 30);
		// Caps the text at half the screen height less 80 px and the width at screenWidth / 2.6,
		// e.g. 492 px on a 1280 px screen. Longer text scrolls vertically.
		text.setMaxHeight((Constants.screenHeight / 2)-80);
		text.setMaxWidth((int) (Constants.screenWidth / 2.6));
		text.setVerticalScrollBarEnabled(true);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		text.setTextColor(Color.WHITE);
		
		View parent = super.getRootView();
		LinearLayout content = (LinearLayout) parent.findViewById(R.id.body);
		content.addView(text);
	}
	
	public View addJingleImport(String msg, Drawable img) {
		TextView text = new TextView(mContext);
		text.setText(msg);
		text.setPadding(50, 10, 50, 30);
		text.setMaxHeight((Constants.screenHeight / 2)-80);
		text.setMaxWidth((int) (Constants.screenWidth / 2.6));
		// The image sits to the right of the text at its intrinsic size.
		text.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
		text.setVerticalScrollBarEnabled(true);
		text.setMovementMethod(ScrollingMovementMethod.getInstance());
		text.setTextColor(Color.WHITE);
		
		View parent = super.getRootView();
		LinearLayout content = (LinearLayout) parent.findViewById(R.id.body);
		content.addView(text);
		// Returned so the caller can keep a reference to this entry.
		return text;
	}

	public void setCancelVisibility(boolean bool) {
		View parent = super.getRootView();
		View cancel = parent.findViewById(R.id.cancel);
		// Invisible keeps the button's space in the layout, unlike gone.
		if(bool == false)
			cancel.setVisibility(View.INVISIBLE);
		else
			cancel.setVisibility(View.VISIBLE);
	}

	public void setDoneButtonText(String text) {
		View parent = super.getRootView();
		TextView done = (TextView) parent.findViewById(R.id.done);
		done.setText(text);
	}

	public void setCancelButtonText(String text) {
		View parent = super.getRootView();
		TextView done = (TextView) parent.findViewById(R.id.cancel);
		done.setText(text);
	}

}
