/*
 * Static helpers that drive a loading overlay found by view ID in the given activity's layout:
 * show it with a message, hide it, query its visibility, and control its progress bar, percentage
 * text and cancel button. No state is kept here; each call looks the views up again, so the
 * activity's layout must contain them.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;

public class AppLoading {
	public static void show(String msg, Activity activity) {
		View loadingScreen = activity.findViewById(R.id.loading_screen);
		TextView messageTv = (TextView) loadingScreen
				.findViewById(R.id.loading_screen_message);
		messageTv.setText(msg);
		loadingScreen.setVisibility(View.VISIBLE);
	}

	public static void hide(Activity activity) {
		View loadingScreen = activity.findViewById(R.id.loading_screen);
		// Hides the cancel button and drops its click handler before the overlay goes away, so a
		// later show starts without one.
		setCancel(activity, View.INVISIBLE).setOnClickListener(null);
		loadingScreen.setVisibility(View.GONE);
	}

	public static boolean isVisible(Activity activity) {
		View loadingScreen = activity.findViewById(R.id.loading_screen);
		// Only VISIBLE counts; INVISIBLE and GONE both return false.
		return (loadingScreen.getVisibility() == View.VISIBLE);
	}

	public static final int MAX_PROGRESS = 100;

	public static void setProgress(Activity activity, int progress) {
		// Only the upper end is limited: 130 becomes 100 and shows "100%", while a negative value
		// passes through unchanged.
		progress = Math.min(MAX_PROGRESS, progress);
		TextView textProgress = (TextView) activity
				.findViewById(R.id.loading_screen_progress);
		ProgressBar progressBar = (ProgressBar) activity
				.findViewById(R.id.loading_screen_progressBar);
		textProgress.setText(progress + "%");
		progressBar.setProgress(progress);
	}

	public static void showProgress(Activity activity, boolean visible) {
		TextView textProgress = (TextView) activity
				.findViewById(R.id.loading_screen_progress);
		ProgressBar progressBar = (ProgressBar) activity
				.findViewById(R.id.loading_screen_progressBar);

		// Each branch acts only on a change of state, so repeated calls with the same flag do
		// nothing; the text view's visibility stands for both views.
		if (visible && textProgress.getVisibility() != View.VISIBLE) {
			MyAnimationUtils.fadeInView(textProgress, 0);
			MyAnimationUtils.fadeInView(progressBar, 0);
		} else if (textProgress.getVisibility() == View.VISIBLE && !visible) {
			textProgress.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the button so callers can attach a click handler in the same expression.
	 */
	public static View setCancel(Activity activity, int visibility) {
		View cancel = activity.findViewById(R.id.loading_screen_cancel);
		cancel.setVisibility(visibility);
		return cancel;
	}
}
