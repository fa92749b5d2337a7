package com.seltaren.ijinglelibrary.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoundKnobButtonTest {

	/**
	 * 0 % sits 150 degrees left of the top and 100 % 150 degrees right of it. The listener snaps
	 * like the pan knob, by setRotorPercentage inside onRotate, which must not report again.
	 */
	@Test
	public void aTurnReportsItsPercentageOnce() {
		Context context = RuntimeEnvironment.getApplication();
		final RoundKnobButton knob = new RoundKnobButton(context, android.R.drawable.ic_media_play,
				android.R.drawable.ic_media_pause, 100, 100);
		FrameLayout parent = new FrameLayout(context);
		parent.addView(knob);
		parent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		parent.layout(0, 0, 100, 100);
		final List<Integer> reported = new ArrayList<Integer>();
		knob.SetListener(new RoundKnobButton.RoundKnobButtonListener() {
			@Override
			public void onStateChange(boolean newstate, View v) {
			}

			@Override
			public void onRotate(int percentage, View v) {
				reported.add(percentage);
				((RoundKnobButton) v).setRotorPercentage(50);
			}
		});

		float[][] points = { { 100, 50 }, { 50, 0 }, { 0, 50 }, { 40, 99 } };
		for (float[] p : points) {
			knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
			knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
		}
		assertEquals(Arrays.asList(80, 50, 20, 0), reported);
	}
}
