/*
 * Runs a tab bar whose tabs are the first children of tab_layout, each holding an on view at child
 * 0 and an off view at child 1. Clicking a tab, or calling showTab, cross-fades the tab icons and
 * slides the shared selection indicator from the old position to the new one. It also swaps in the
 * content view the listener supplies for the new position, then reports the change. current_pos
 * holds the old position until the switch finishes, so the helpers must run before it is updated.
 */
package com.seltaren.ijinglelibrary.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.TabChangesInterface;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utils;

public class TabControlers {
	/**
	 * Static, so it is shared by all instances and readable through getTabsHeight.
	 */
	private static float tab_height = 0;
	public static final int ANIM_DURATION = 400;
	public static final int JINGLE_SHOP_TAB = 4;
	TabChangesInterface listener;
	private Activity mActivity;
	private int current_pos = 0;
	private View tab_selected;
	private RelativeLayout[] tabs;
	/**
	 * One shared fade-out animation. It is started on the newly selected tab's off view, and its
	 * end listener, replaced on each switch, hides the previous tab.
	 */
	private Animation fade_out;
	private TranslateAnimation tab_anim;
	ViewGroup tab_layout;
	View mView;
	private int mTabsNr;

	public TabControlers(Activity mActivity, TabChangesInterface tabChangesListener, View view, int tabsNr) {
		listener = tabChangesListener;
		this.mActivity = mActivity;
		mTabsNr = tabsNr;
		tabs = new RelativeLayout[mTabsNr];
		mView = view;
		tab_layout = (ViewGroup) mView.findViewById(R.id.tab_layout);
		tab_selected = mView.findViewById(R.id.slide_tab);
		fade_out = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
		fade_out.setFillAfter(true);
		if (UserUtils.isTablet) {
			tab_height = mActivity.getResources().getDimension(R.dimen.tabs_tab_size);
		} else {
			// Phones fit six square tabs across the screen after a 14 dp margin. At 1080 px wide
			// and density 3 that is (1080 - 42) / 6 = 173 px, which is also used as the indicator
			// width.
			tab_height = (Constants.screenWidth - (14 * Constants.getDensity())) / 6.0f;
			tab_selected.getLayoutParams().width = (int) tab_height;
		}

	}

	public void initTabs() {
		int temp = tabs.length;
		for (int i = 0; i < temp; i++) {
			final RelativeLayout view = tabs[i] = (RelativeLayout) tab_layout.getChildAt(i);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = (int) tab_height;
			params.width = (int) tab_height;
			view.setLayoutParams(params);
			// The view id is set to the tab index so the click listener can pass it on as the
			// position.
			view.setId(i);
			// On Amazon the shop tab is hidden, and animSelectedTab accounts for the gap.
			if (Utils.isAmazon() && i == JINGLE_SHOP_TAB) {
				view.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startAnimation((RelativeLayout) v, v.getId());
				}
			});
		}
		setSelected(tabs[0], 0);
	}

	public void startAnimation(RelativeLayout mLayout, final int pos) {
		if (current_pos != pos) {
			mLayout.setSelected(true);
			View on = mLayout.getChildAt(0);
			View off = mLayout.getChildAt(1);
			on.setVisibility(View.VISIBLE);
			Handler h = new Handler();
			// The new content fades in 30 ms after the tab icons start changing.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					View cont = listener.getContentView(pos);
					Animation myAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
					cont.setVisibility(View.VISIBLE);
					cont.startAnimation(myAnimation);

				}
			}, 30);
			off.startAnimation(fade_out);
			// animSelectedTab and fadeOut both read current_pos as the previous tab, so it is
			// updated only after them.
			animSelectedTab(pos);
			fadeOut(pos);
			current_pos = pos;
			listener.onTabChange(pos, false);
		}
	}

	public void animSelectedTab(final int pos) {
		if (Utils.isAmazon()) {
			// With the shop tab gone, later tabs shift one slot back, so positions are capped at
			// JINGLE_SHOP_TAB; tab 5 is drawn in slot 4.
			int min = Math.min(JINGLE_SHOP_TAB, pos);
			if (UserUtils.isTablet) {
				tab_anim = new TranslateAnimation(0, 0, Math.min(JINGLE_SHOP_TAB, current_pos) * tab_height, min * tab_height);
			} else {
				tab_anim = new TranslateAnimation(Math.min(JINGLE_SHOP_TAB, current_pos) * tab_height, min * tab_height, 0, 0);
			}
		} else {
			if (UserUtils.isTablet) {
				tab_anim = new TranslateAnimation(0, 0, current_pos * tab_height, pos * tab_height);
			} else {
				// On phones the indicator slides horizontally: with a 173 px tab, going from tab 1
				// to tab 3 moves it from 173 to 519 px. Tablets move it vertically.
				tab_anim = new TranslateAnimation(current_pos * tab_height, pos * tab_height, 0, 0);
			}
		}
		tab_anim.setInterpolator(new DecelerateInterpolator());
		tab_anim.setDuration(ANIM_DURATION);
		// Fill-after keeps the indicator at the new tab when the animation ends.
		tab_anim.setFillAfter(true);
		tab_selected.startAnimation(tab_anim);

	}

	public void fadeOut(int pos) {
		final View on, cont;
		tabs[current_pos].setSelected(false);
		View off = tabs[current_pos].getChildAt(1);
		Animation fade_in = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
		fade_in.setFillAfter(true);
		Animation anim1 = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
		off.startAnimation(fade_in);

		on = tabs[current_pos].getChildAt(0);
		on.startAnimation(anim1);
		Log.d("selected tab position", Integer.toString(current_pos));

		cont = listener.getContentView(current_pos);

		Animation mAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

		cont.startAnimation(mAnimation);

		// hide every tab and content that is neither the new nor the previous one
		for (int i = 0; i < tabs.length; i++) {
			if (i == pos || i == current_pos)
				continue;
			View on_other = tabs[i].getChildAt(0);
			on_other.setVisibility(View.INVISIBLE);
			View cont_other = listener.getContentView(i);
			cont_other.setVisibility(View.INVISIBLE);
		}

		// The old tab's on view and content are only faded, not filled after, so they are hidden
		// when the shared fade_out ends.
		fade_out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				on.setVisibility(View.INVISIBLE);

				cont.setVisibility(View.INVISIBLE);
			}
		});

	}

	/**
	 * Selects a position without any animation or listener callback, leaving the previously
	 * selected tab as it was.
	 */
	public void setCurentPos(int pos) {
		current_pos = pos;
		tabs[pos].setSelected(true);
	}

	public int getCurrentPos() {
		return current_pos;
	}

	/**
	 * Immediate selection used for the first tab in initTabs: the content does not slide or fade,
	 * and the listener is not notified.
	 */
	public void setSelected(RelativeLayout mLayout, int pos) {

		mLayout.setSelected(true);
		View on = mLayout.getChildAt(0);
		View off = mLayout.getChildAt(1);
		on.setVisibility(View.VISIBLE);

		off.startAnimation(fade_out);

		current_pos = pos;
		View current_content = listener.getContentView(pos);

		current_content.setVisibility(View.VISIBLE);

	}

	public RelativeLayout getTabContent(int position) {
		return tabs[position];
	}

	public static float getTabsHeight() {
		return tab_height;
	}

	/**
	 * Goes through the same animated path as a click, so asking for the current tab does nothing.
	 */
	public void showTab(int pos) {
		final RelativeLayout mLayout = tabs[pos];
		startAnimation(mLayout, pos);
	}
}
