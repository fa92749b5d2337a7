package com.seltaren.ijinglelibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.seltaren.ijinglelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every way out of a popover reaches its delegate, as ColumnsPresetsPhone's one-popup flag needs. */
@RunWith(RobolectricTestRunner.class)
public class PopoverViewTest {

	private static final List<String> DISMISSED = Arrays.asList("willDismiss", "didDismiss");

	private final List<String> calls = new ArrayList<String>();
	private FrameLayout parent;
	private PopoverView popover;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		parent = new FrameLayout(activity);
		activity.setContentView(parent);
		popover = new PopoverView(activity, R.layout.popup_body_action0, android.R.layout.simple_list_item_1);
		popover.setContentSizeForViewInPopover(new Point(100, 50));
		popover.showPopoverFromRectInViewGroup(parent, false);
		popover.setDelegate(new PopoverView.PopoverViewDelegate() {
			@Override
			public void popoverViewWillShow(PopoverView view) {
			}

			@Override
			public void popoverViewDidShow(PopoverView view) {
			}

			@Override
			public void popoverViewWillDismiss(PopoverView view) {
				calls.add("willDismiss");
			}

			@Override
			public void popoverViewDidDismiss(PopoverView view) {
				calls.add("didDismiss");
			}
		});
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void touch(float x, float y) {
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	@Test
	public void cancelWithNoListenerDismisses() {
		popover.setListener(null);
		popover.getRootView().findViewById(R.id.cancel).performClick();
		idle();
		assertEquals(DISMISSED, calls);
		assertNull(popover.getParent());
	}

	@Test
	public void doneThatDismissesAtOnceTellsTheDelegateAtOnce() {
		popover.setListener(new PopoverView.PopupListener() {
			@Override
			public void onDone() {
				popover.dissmissPopover(false);
			}

			@Override
			public void onCancel() {
			}
		});
		popover.getRootView().findViewById(R.id.done).performClick();
		assertEquals(DISMISSED, calls);
		assertNull(popover.getParent());
	}

	@Test
	public void showingAgainDuringTheFadeOutShowsItAtFullAlpha() {
		popover.dissmissPopover(true);
		popover.showPopoverFromRectInViewGroup(parent, false);
		idle();
		assertEquals(DISMISSED, calls);
		assertSame(parent, popover.getParent());
		assertEquals(1f, popover.getAlpha(), 0f);
	}

	@Test
	public void aTouchOutsideTheBodyDismissesUnlessTurnedOff() {
		View body = popover.getRootView();
		touch(body.getLeft() + body.getWidth() / 2f, body.getTop() + body.getHeight() / 2f);
		popover.setCloseOnRootTouch(false);
		touch(1, 1);
		assertEquals(0, calls.size());
		assertSame(parent, popover.getParent());

		popover.setCloseOnRootTouch(true);
		touch(1, 1);
		assertEquals(DISMISSED, calls);
		assertNull(popover.getParent());
	}
}
