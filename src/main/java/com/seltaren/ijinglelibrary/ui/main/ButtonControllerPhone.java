/*
 * Phone header controller: the touch-option and transition choices live in two small layouts
 * inside a collapsible top Panel, each opened from its own button. The panel opens and closes on a
 * tap of its handle or a vertical swipe over the header. setTouchOption and setselectedPos keep
 * one view of each group selected, update TouchSettings or TransitionSettings, save the choice
 * with SavePref and put the matching icon on the group's button before hiding its layout. Only one
 * layout is shown at a time, only while the panel is open and READY, and both hide when the panel
 * closes.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.TouchSettings;
import com.seltaren.ijinglelibrary.engine.TransitionSettings;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.widget.InterceptRelativeLayout;
import com.seltaren.ijinglelibrary.widget.Panel;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;

public class ButtonControllerPhone extends ButtonController {
	private static final int ANIM_DURATION = 50;
	/**
	 * Drag scaled by screen density before a swipe counts; at density 2 this is 30 px.
	 */
	private static final float MIN_SWIPE_DISTANCE = 15f * Constants.getDensity();
	private InterceptRelativeLayout header;
	private ImageView  mSecTouchBtn, mTrasitionBtn;
	private View panelHandler, mSecTouchLayout, mTransitionLayout;
	private Panel panel;
	/**
	 * One listener serves the panel's intercept hook and the header's intercept and touch hooks,
	 * so a swipe works wherever it starts. Raw screen coordinates keep the down and move positions
	 * comparable when events arrive through different views.
	 */
	private OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		private float initX = 0f, initY = 0f;
		private boolean executed = false;

		@Override
	    public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initX = event.getRawX();
						initY = event.getRawY();
							break;
						
					case MotionEvent.ACTION_MOVE:
						// Each move is measured against the down position: more than
						// MIN_SWIPE_DISTANCE down opens a closed panel and as much up closes an
						// open one. At 30 px, a 40 px drag down opens it and 20 px does nothing.
						// The isOpen checks stop repeated toggles during one drag.
						float y = event.getRawY();
						Log.d("IJIGLE", String.valueOf(y - initY));
						if (!executed) {
							if ( (y - initY) > MIN_SWIPE_DISTANCE) {
								if (!panel.isOpen()) {
									panel.setOpen(true, true);
									showPanel();
								}
							}else if ( (y - initY) < -MIN_SWIPE_DISTANCE) {
								if (panel.isOpen()) {
									panel.setOpen(false, true);
									closePanel();
								}
							}
						}
						break;
				}
	        // Returning true consumes every event, including ACTION_DOWN, so the following move
	        // events keep arriving here.
	        return true;
	    }
	};

	public ButtonControllerPhone(Activity mActivity, PlayersListManager l) {
		super(mActivity, l);
		
		header = (InterceptRelativeLayout) mActivity.findViewById(R.id.general_header);
		// header must already be found, since setPanelGestureDetection attaches the swipe listener
		// to it.
		setPanelGestureDetection(mActivity);		
		
		panelHandler = mActivity.findViewById(R.id.panelHandler2);
		// The handle is selected while the panel is closed, as closePanel leaves it; here that
		// follows the saved header state.
		if (!SavePref.getHeaderState()) panelHandler.setSelected(true);
		
		mSecTouchLayout = mActivity.findViewById(R.id.sec_touch_layout);
		mTransitionLayout = mActivity.findViewById(R.id.trasition_layout);
    	
    	mSecTouchBtn = (ImageView) mActivity.findViewById(R.id.sec_touch_change);
    	mTrasitionBtn = (ImageView) mActivity.findViewById(R.id.transition_change);
	}
	
	@Override
	public void initListeners() {
		super.initListeners();
		
		
		panelHandler.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going through showPanel or closePanel keeps the handle's selected state and the
				// sub-layouts in step with the panel.
				if (panel.isOpen()) {
					closePanel(); 
				}
				else  {
					showPanel();
				}
			}
		});
		
		mTrasitionBtn.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isTransitionLayoutVisible()) {
					hideTransitionLayout();
				} else {
					showTransitionLayout();
				}
			}
		});
		
		mSecTouchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSecTouchLayoutVisible()) {
					hideSecTouchLayout();
				}
				else {
					showSecTouchLayout();
				}
			}
		});
	
	}
	
	/**
	 * Codes 0–3 leave exactly one transition view selected. Any other code changes no view but is
	 * still saved. An open transition layout is hidden once a choice is made.
	 */
	@Override
	public void setselectedPos(int selectedPos) {
		switch (selectedPos) {
		case 0:
			none.setSelected(true);
			hard.setSelected(false);
			c_fade.setSelected(false);
			t_fade.setSelected(false);
			TransitionSettings.setSelectedOption(TransitionSettings.none);
			mTrasitionBtn.setImageResource(R.drawable.transition_none_on);
			break;
		case 1:
			hard.setSelected(true);
			none.setSelected(false);
			c_fade.setSelected(false);
			t_fade.setSelected(false);
			TransitionSettings.setSelectedOption(TransitionSettings.hard);
			mTrasitionBtn.setImageResource(R.drawable.transition_hard_on);
			break;
		case 2:
			none.setSelected(false);
			hard.setSelected(false);
			c_fade.setSelected(true);
			t_fade.setSelected(false);
			TransitionSettings.setSelectedOption(TransitionSettings.crossFade);
			mTrasitionBtn.setImageResource(R.drawable.transition_cross_on);
			break;
		case 3:
			none.setSelected(false);
			hard.setSelected(false);
			c_fade.setSelected(false);
			t_fade.setSelected(true);
			TransitionSettings.setSelectedOption(TransitionSettings.fade);
			mTrasitionBtn.setImageResource(R.drawable.transition_fade_on);
			break;
		}
		SavePref.saveTransition(selectedPos);
		if (isTransitionLayoutVisible()) hideTransitionLayout();
	}

	/**
	 * Codes match ButtonController.initListeners. Only one of the four buttons stays selected, and
	 * the code is saved before the layout closes.
	 */
	@Override
	public void setTouchOption(int touchOption) {
		switch (touchOption) {
		case 4:
			loop.setSelected(false);
			fade.setSelected(false);
			stop_play.setSelected(false);
			pause_play.setSelected(true);
			TouchSettings.setOption(TouchSettings.pause);
			mSecTouchBtn.setImageResource(R.drawable.sec_touch_pause_play_on);
			break;
		case 0:
			loop.setSelected(false);
			fade.setSelected(false);
			stop_play.setSelected(true);
			pause_play.setSelected(false);
			TouchSettings.setOption(TouchSettings.stop_play);
			mSecTouchBtn.setImageResource(R.drawable.sec_touch_stop_play_on);
			break;
		case 1:
			loop.setSelected(true);
			fade.setSelected(false);
			stop_play.setSelected(false);
			pause_play.setSelected(false);
			TouchSettings.setOption(TouchSettings.loop);
			mSecTouchBtn.setImageResource(R.drawable.sec_touch_loop_on);
			break;
		case 2:
			loop.setSelected(false);
			fade.setSelected(true);
			stop_play.setSelected(false);
			pause_play.setSelected(false);
			TouchSettings.setOption(TouchSettings.fade);
			mSecTouchBtn.setImageResource(R.drawable.sec_touch_fade_out_on);
			break;
		}
		SavePref.saveTouchOption(touchOption);
		if (isSecTouchLayoutVisible()) hideSecTouchLayout();
	}
	
	private void setPanelGestureDetection(Activity activity) { 
		panel = (Panel) mActivity.findViewById(R.id.topPanel);
		panel.setOnTouchInterceptListener(onTouchListener);
		header.setInterceptListener(onTouchListener);
    	header.setOnTouchListener(onTouchListener);
	}


	private void showPanel() {
		panel.setOpen(true, true);
		panelHandler.setSelected(false);
	}
	
	/**
	 * Hides whichever sub-layout is open so neither stays visible over the collapsed panel.
	 */
	private void closePanel() {
		panel.setOpen(false, true);
		if (isSecTouchLayoutVisible()) { hideSecTouchLayout(); }
		if (isTransitionLayoutVisible()) { hideTransitionLayout(); }
		panelHandler.setSelected(true);
	}
	
	private void showTransitionLayout() {
		// Does nothing while the panel is closed or not READY; the other layout is hidden first so
		// only one is open.
		if (!panel.isOpen()) return;
		
		if (panel.getState() == Panel.State.READY) {
			if (isSecTouchLayoutVisible()) {
				hideSecTouchLayout();
			}
		
			MyAnimationUtils.fadeInView(mTransitionLayout, ANIM_DURATION);
			mTrasitionBtn.setSelected(true);
		}
	}
	
	private void hideTransitionLayout() {
		MyAnimationUtils.fadeOutView(mTransitionLayout, ANIM_DURATION);
		mTrasitionBtn.setSelected(false);
	}
	
	private boolean isTransitionLayoutVisible() {
		// The layout's view visibility is what decides whether it counts as open.
		return mTransitionLayout.getVisibility() == View.VISIBLE;
	}
	
	private void showSecTouchLayout() {
		// Same rules as showTransitionLayout, with the two layouts swapped.
		if (!panel.isOpen()) return;

		if (panel.getState() == Panel.State.READY) {
			if (isTransitionLayoutVisible()) {
				hideTransitionLayout();
			}

			MyAnimationUtils.fadeInView(mSecTouchLayout, ANIM_DURATION);
			mSecTouchBtn.setSelected(true);
		}
	}
	
	private void hideSecTouchLayout() {
		MyAnimationUtils.fadeOutView(mSecTouchLayout, ANIM_DURATION);
		mSecTouchBtn.setSelected(false);
	}
	
	private boolean isSecTouchLayoutVisible() {
		return mSecTouchLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens the fade-time popover over the main layout. Minus and plus step the duration by 500 ms
	 * within changeFadeTime's bounds and refresh the label.
	 */
	@Override
	protected void showPopUp(int selectedPos, View anchor) {
		final PopoverViewPhone popover = new PopoverViewPhone(mActivity, R.layout.popup_body_action0, R.layout.popup_global_fade_time);
		
		ViewGroup parent = (ViewGroup) mActivity.findViewById(R.id.iJingleMain);
		popover.showPopoverFromRectInViewGroup(parent, true);
		popover.setTitle("Fade Time");
		
		View root = popover.getRootView();
		
		final TextView time = (TextView) root.findViewById(R.id.textView1);
		time.setText(PlayerVolManager.DEFAULT_FADE_DURATION + "s");
		// Replaces the text with the seconds form, e.g. 2000 ms shows as "2.0s".
		onFadeTimeChanged(time);
		
		final View minus = root.findViewById(R.id.imageView1);
		final View add = root.findViewById(R.id.imageView2);
		
		minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFadeTime(-500);
				onFadeTimeChanged(time);
			}
		});
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeFadeTime(500);
				onFadeTimeChanged(time);
			}
		});
		
	}
}
