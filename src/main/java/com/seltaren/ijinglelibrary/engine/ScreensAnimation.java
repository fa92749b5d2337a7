/*
 * Switches the activity between three stacked screen views (main, settings, advanced settings) by
 * fading out the current view while the target fades in and scales, each over 400 ms. The views
 * are looked up once in the constructor, and the static isRunning flag blocks a new switch while
 * one is animating. The current screen is recorded as soon as animate is called, but the activity
 * is told through onScreenVisible only after the fade-in ends.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;

public class ScreensAnimation {
	private View				fromScreenView, toScreenView, view1, view2,
			view3;
	public static final int		ANIMATION_DURATION	= 400;
	private Animation			fadeIn, fadeOut;
	public boolean				mMainScreenVisible	= true;

	public int					mCurrentScreen		= SCREEN_MAIN;
	public static final int		SCREEN_MAIN			= 0;
	public static final int		SCREEN_SETTINGS		= 1;
	public static final int		SCREEN_ADV_SETTINGS	= 2;

	/**
	 * Static, so it is shared by every instance; it is set true when the fade-in starts and false
	 * when it ends.
	 */
	public static boolean		isRunning			= false;
	private ReloadMain			reloadMain;

	ijingleProMain	mActivity;

	public ScreensAnimation(Activity activity) {
		mActivity = (ijingleProMain) activity;
		fromScreenView = view1;
		toScreenView = view2;

		fadeIn = AnimationUtils
				.loadAnimation(activity, R.anim.fade_in_and_scale);
		fadeIn.setDuration(ANIMATION_DURATION);
		fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		fadeOut.setDuration(ANIMATION_DURATION);

		view1 = activity.findViewById(R.id.notelist);
		view2 = activity.findViewById(R.id.notelist2);

		// empty listener makes the view consume its clicks
		view2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		view2.setVisibility(View.INVISIBLE);

		// Advanced screen
		view3 = activity.findViewById(R.id.notelist3);
		view3.setVisibility(View.INVISIBLE);
		view3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Reload Main Screen
		reloadMain = new ReloadMain(activity);
	}

	public void animate(final int fromScreen, final int toScreen) {
		if (isRunning)
			return;

		// save current screen
		setCurrentScreen(toScreen);

		// pick the views for both screens
		switch (toScreen) {
		case SCREEN_MAIN:
			toScreenView = view1;
			break;

		case SCREEN_SETTINGS:
			toScreenView = view2;
			// Only the settings screen triggers this reset; main and advanced settings just pick
			// their view.
			reloadMain.resetPreviewData();
			break;
		case SCREEN_ADV_SETTINGS:
			toScreenView = view3;
			break;
		}

		// A screen value outside the three constants leaves the view chosen by the previous call
		// in place.
		switch (fromScreen) {
		case SCREEN_MAIN:
			fromScreenView = view1;
			break;

		case SCREEN_SETTINGS:
			fromScreenView = view2;
			break;

		case SCREEN_ADV_SETTINGS:
			fromScreenView = view3;
			break;
		}

		// Start animations
		fromScreenView.startAnimation(fadeOut);
		toScreenView.startAnimation(fadeIn);

		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				isRunning = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Example: animate(SCREEN_MAIN, SCREEN_SETTINGS) ends here with view1 GONE, view2
				// VISIBLE and onScreenVisible(1); GONE also takes the old view out of layout, not
				// just out of sight.
				isRunning = false;
				fromScreenView.setVisibility(View.GONE);
				toScreenView.setVisibility(View.VISIBLE);
				mActivity.onScreenVisible(toScreen);
			}
		});
	}

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	public void setCurrentScreen(int screen) {
		mCurrentScreen = screen;
	}

	public boolean isMainScreenVisible() {
		// Reads the recorded screen rather than any view state, so it turns false as soon as
		// animate starts leaving main.
		if (mCurrentScreen == SCREEN_MAIN)
			return true;
		else
			return false;
	}
}
