package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The phone form of PopoverView: with no anchor the body spans the group's width, less a margin,
 * and is centred vertically.
 */
public class PopoverViewPhone extends PopoverView {

	private static final int MARGIN_DP = 10;

	public PopoverViewPhone(Context context, int bodyLayout, int contentLayout) {
		super(context, bodyLayout, contentLayout);
		getContentView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected RelativeLayout.LayoutParams getCentredParams() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
		lp.setMargins(margin, margin, margin, margin);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		return lp;
	}
}
