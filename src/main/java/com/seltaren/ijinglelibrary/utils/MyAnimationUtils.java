package com.seltaren.ijinglelibrary.utils;

import android.view.View;

/**
 * Alpha fades for overlays and labels. A fade-in makes the view VISIBLE at once; a fade-out hides
 * it (GONE unless told otherwise) when the fade ends. A new fade cancels the one still running on
 * the view, so a late fade-out never hides a view that was shown again.
 */
public class MyAnimationUtils {

	public static void fadeInView(View view, int duration) {
		fadeInView(view, duration, 0);
	}

	public static void fadeInView(View view, int duration, int startDelay) {
		view.animate().cancel();
		view.setAlpha(0f);
		view.setVisibility(View.VISIBLE);
		view.animate().alpha(1f).setDuration(duration).setStartDelay(startDelay);
	}

	public static void fadeOutView(View view, int duration) {
		fadeOutView(view, duration, View.GONE);
	}

	public static void fadeOutView(final View view, int duration, final int endVisibility) {
		view.animate().cancel();
		view.animate().alpha(0f).setDuration(duration).setStartDelay(0).withEndAction(new Runnable() {

			@Override
			public void run() {
				view.setVisibility(endVisibility);
				view.setAlpha(1f);
			}
		});
	}
}
