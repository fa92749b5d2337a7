/*
 * A Button that adds a custom "available" drawable state on top of the normal button states, so
 * that a state-list drawable can style the button by availability. The flag starts true and is
 * changed through setAvailable, which asks the view to rebuild its drawable state.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.seltaren.ijinglelibrary.R;

public class ButtonMultipleStates extends Button {

	// available
	private static final int[] STATE_AVAILABLE = { R.attr.state_available };

	/**
	 * Read by onCreateDrawableState each time the drawable state is rebuilt.
	 */
	private boolean available = true;

	public ButtonMultipleStates(Context context) {
		super(context);
	}

	public ButtonMultipleStates(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonMultipleStates(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/*******************************************************************
	 * Default code sample for creating STATES
	 *******************************************************************/
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		final int[] drawableState;
		if (available) {
			// Asks for one extra slot so mergeDrawableStates has room for STATE_AVAILABLE; without
			// it the merge would not fit into the returned array.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, STATE_AVAILABLE);
		} else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}

		return drawableState;

	}

	/*******************************************************************
	 * Setters and getters for our extra property
	 *******************************************************************/

	// use this to set our custom property and refresh state
	public void setAvailable(boolean available) {
		// Rebuilds only on a real change, so repeated calls with the same value cost nothing.
		if (this.available != available) {
			this.available = available;
			refreshDrawableState();
		}
	}

	// getters (used because available is private)
	public boolean isAvailable() {
		return available;
	}

}
