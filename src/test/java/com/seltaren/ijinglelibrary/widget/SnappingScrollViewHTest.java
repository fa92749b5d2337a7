package com.seltaren.ijinglelibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SnappingScrollViewHTest {

	private SnappingScrollViewH strip;

	/** Lets the scroll run out, as drawing frames would. */
	private void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			strip.computeScroll();
		}
	}

	private void tap() {
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
		settle();
	}

	/** Five columns of 100 px in a 200 px strip. */
	@Test
	public void releaseAndFlingComeToRestOnColumnEdges() {
		Context context = RuntimeEnvironment.getApplication();
		strip = new SnappingScrollViewH(context);
		LinearLayout columns = new LinearLayout(context);
		for (int i = 0; i < 5; i++)
			columns.addView(new View(context), new LinearLayout.LayoutParams(100, 100));
		strip.addView(columns);
		strip.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		strip.layout(0, 0, 200, 100);

		strip.scrollTo(130, 0);
		assertEquals(1, strip.getCurrentPos());
		tap();
		assertEquals(100, strip.getScrollX());

		strip.scrollTo(160, 0);
		assertEquals(2, strip.getCurrentPos());
		tap();
		assertEquals(200, strip.getScrollX());

		strip.scrollTo(230, 0);
		strip.fling(1000);
		settle();
		assertEquals(300, strip.getScrollX());

		strip.scrollTo(230, 0);
		strip.fling(-1000);
		settle();
		assertEquals(200, strip.getScrollX());
	}
}
