/*
 * Checks how Panel opens and closes under Robolectric, using a vertical LinearLayout that holds a
 * 300 by 100 content view and a 300 by 20 handle view. Each test calls setOpen, then advances the
 * main looper so any animation finishes. It then lays the panel out again and checks its state,
 * the listener events, its height and its scroll.
 */
package com.seltaren.ijinglelibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.seltaren.ijinglelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {

	/**
	 * Listener calls are recorded in order, so the tests can assert exactly which events fired.
	 */
	private final List<String> events = new ArrayList<String>();
	private Panel panel;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		panel = new Panel(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.addView(new View(context), new LinearLayout.LayoutParams(300, 100));
		View handle = new View(context);
		// The handle carries the panelHandle id; the tests expect its 20 pixels to be all that
		// remains when the panel is closed.
		handle.setId(R.id.panelHandle);
		panel.addView(handle, new LinearLayout.LayoutParams(300, 20));
		panel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(Panel p) {
				events.add("opened");
			}

			@Override
			public void onPanelClosed(Panel p) {
				events.add("closed");
			}
		});
		layout();
	}

	private void layout() {
		// Width is exact at 300 and height is unspecified, so the measured height follows the
		// panel's own content: 120 when open.
		panel.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		panel.layout(0, 0, 300, panel.getMeasuredHeight());
	}

	private void idle() {
		// One second of virtual time on the main looper is enough for the close animation to
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void animatedCloseReportsClosedWhenReadyAndLeavesTheHandleStrip() {
		// Passing true asks for an animation, so isOpen is already false while the state stays
		// ANIMATING and no event has fired yet.
		panel.setOpen(false, true);
		assertFalse(panel.isOpen());
		assertEquals(Panel.State.ANIMATING, panel.getState());
		assertTrue(events.isEmpty());

		idle();
		layout();
		assertEquals(Panel.State.READY, panel.getState());
		assertEquals(Arrays.asList("closed"), events);
		assertEquals(20, panel.getHeight());
		// Scrolled by the content's 100 pixels, the 20 high panel shows only the handle strip.
		assertEquals(100, panel.getScrollY());
	}

	@Test
	public void reopeningDuringTheCloseReportsOnlyOpened() {
		panel.setOpen(false, true);
		// A non-animated open during the close reports only opened, and idling afterwards adds no
		// closed event.
		panel.setOpen(true, false);
		assertEquals(Arrays.asList("opened"), events);
		assertEquals(Panel.State.READY, panel.getState());

		idle();
		layout();
		assertEquals(Arrays.asList("opened"), events);
		assertTrue(panel.isOpen());
		// 120 is the content plus the handle, with no scroll.
		assertEquals(120, panel.getHeight());
		assertEquals(0, panel.getScrollY());
	}
}
