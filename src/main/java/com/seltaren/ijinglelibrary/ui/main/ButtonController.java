/*
 * Wires the main screen's header controls for both phone and tablet layouts: the settings and
 * search buttons, four second-touch options and four transition choices. The constructor looks up
 * all views and picks a search manager by device type. initListeners and initTrasitions then
 * attach handlers that only pass an option code to the abstract setTouchOption, setselectedPos and
 * showPopUp, which subclasses implement. The global fade duration is edited through changeFadeTime
 * and displayed through onFadeTimeChanged.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.ScreensAnimation;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.MyPopOver;
import com.seltaren.ijinglelibrary.widget.QuickAction;

public abstract class ButtonController {
	protected ImageButton stop_play, loop, fade;
	protected ImageView c_fade, hard, none, t_fade;
	protected Activity mActivity;
	private ijingleProMain mainActivity;
	private PlayersListManager listener;
	public ScreensAnimation animation;
	private View settings;
	protected View pause_play;
	private SearchManager searchManager;

	/**
	 * mActivity must be an ijingleProMain or this cast throws; goToSettings uses its settings
	 * field.
	 */
	public ButtonController(Activity mActivity, PlayersListManager l) {
		this.mActivity = mActivity;
		this.mainActivity = (ijingleProMain) mActivity;
		this.listener = l;
	
		settings = mActivity.findViewById(R.id.settings_button);
		animation = new ScreensAnimation(mActivity);
		if (UserUtils.isTablet) {
			searchManager = new SearchManagerTablet(mActivity);
		} else {
			searchManager = new SearchManagerPhone(mActivity);
		}
		
		stop_play = (ImageButton) mActivity.findViewById(R.id.stop_play_button);
		// stop/play and none start selected as the default touch option and transition.
		stop_play.setSelected(true);
		
		pause_play = mActivity.findViewById(R.id.pause_play_button);
		loop = (ImageButton) mActivity.findViewById(R.id.loop_button);
		fade = (ImageButton) mActivity.findViewById(R.id.fade_button);
		
		none = (ImageView) mActivity.findViewById(R.id.none_button);
		none.setSelected(true);
		hard = (ImageView) mActivity.findViewById(R.id.hard_button);
		c_fade = (ImageView) mActivity.findViewById(R.id.c_fade_button);
		t_fade = (ImageView) mActivity.findViewById(R.id.t_fade_button);
	}

	/**
	 * Needs the views found in the constructor. In the pro version search opens the list;
	 * otherwise the button is dimmed to half opacity and opens an upgrade popover instead.
	 */
	public void initListeners() {
		settings.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToSettings(-1);
			}
		});
		
		View search = mActivity.findViewById(R.id.search_btn);
		if (Purchases.isProVersion()) {
			search.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchManager.showSearchList();
				}
			});
			
		} else {
			search.setAlpha(0.5f);
			search.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					showSearchWarning(v);
				}
			});
		}
		
		// Touch option codes: 4 pause/play, 0 stop/play, 1 loop, 2 fade.
		pause_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				setTouchOption(4);	
			}
		});
		stop_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				setTouchOption(0);	
			}
		});

		loop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				setTouchOption(1);	
			}
		});
		fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setTouchOption(2);
			}
		});
		
		fade.setOnLongClickListener( new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed, so Android may still deliver
				// the click when the press ends.
				showPopUp(3, fade);
				return false;
			}
		});
	}
	
	/**
	 * Transition codes: 0 none, 1 hard, 2 cross fade, 3 fade. Long-pressing t_fade or c_fade calls
	 * showPopUp with 0 or 1.
	 */
	public void initTrasitions() { 
		none.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				setselectedPos(0);	
			}
		});
		
		hard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				setselectedPos(1);	
			}
		});

		c_fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				setselectedPos(2);	
			}
		});

		t_fade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setselectedPos(3);
			}
		});
		
		t_fade.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopUp(0, t_fade);
				return false;
			}
		});
		
		c_fade.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPopUp(1, c_fade);
				return false;
			}
		});
		
	}
	
	protected void changeFadeTime(int increaseVal) {
		// Clamps to 500–5000 ms, e.g. 4800 + 500 gives 5000 and 500 − 500 stays 500; the result is
		// then persisted.
		PlayerVolManager.DEFAULT_FADE_DURATION = Math.min(Math.max(PlayerVolManager.DEFAULT_FADE_DURATION + increaseVal, 500), 5000);
		
		SavePref.setFadeOutTime(PlayerVolManager.DEFAULT_FADE_DURATION);

	}
	
	protected void onFadeTimeChanged(TextView textView) {
		// Shows milliseconds as seconds, e.g. 1500 becomes "1.5s".
		float val = (float) PlayerVolManager.DEFAULT_FADE_DURATION / 1000.f;
		textView.setText(val + "s");
	}
	
	/**
	 * Players are stopped first for non-pro users. A tab ≥ 0 opens that settings tab; −1, as from
	 * the settings button, opens the shop screen for non-pro users and otherwise leaves the tab
	 * unchanged. The screen animation runs in every case.
	 */
	public void goToSettings(int tab) {
		if (!Purchases.isProVersion()) {
			listener.stopAllPlayers();
		}
		if (tab >= 0) {
			mainActivity.settings.showTab(tab);
		} else if (!Purchases.isProVersion()) {
			mainActivity.settings.showShopScreen();
		}
		animation.animate(0, 1);
	}
	
	private void showSearchWarning(View anchor) {
		// Go PRO passes a package name to Utils.goToApp; both buttons dismiss the popover.
		final MyPopOver quickAction = new MyPopOver(mActivity, 1);
		quickAction.setAnimStyle(5);
		quickAction.setTitle("Search");
		quickAction.show(anchor);
    	quickAction.setDoneButtonText("Go PRO");
    	quickAction.setCancelButtonText("Close");
    	quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			
			@Override
			public void onDone() {
				Utils.goToApp(mActivity, "com.seltaren.ijingle");
				quickAction.dismiss();
			}
			
			@Override
			public void onCancel() {
				quickAction.dismiss();
			}
		});
    	quickAction.setContentView(mActivity.getString(R.string.search_warning));	
	}

	public SearchManager getSearchManager() {
		return searchManager;
	}

	public void setSearchManager(SearchManager searchManager) {
		this.searchManager = searchManager;
	}

	public abstract void setTouchOption(int touchOption);
	
	public abstract void setselectedPos(int selectedPos);
	
	protected abstract void showPopUp(int selectedPos, View anchor);
	
	
}
