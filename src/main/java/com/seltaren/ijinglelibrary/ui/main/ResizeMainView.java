/*
 * Sizes the main screen's header buttons, preset strips and player columns from the stored screen
 * width and height, with separate rules for tablets and phones. resizePresetsViews also stores the
 * computed preset height, player-column height and column width in public static fields, which
 * hold their defaults until it runs. For phones, resizeMainHeaderViews hands the header to
 * resizePhoneVersionViews.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.UserUtils;

/**
 * This class is resize visual elements from MainActivity screen according to
 * devices screen height and width
 */

public class ResizeMainView {

	public static int MAIN_PRESET_HEIGHT = 150;
	public static int MAIN_PLAYERS_COLUMN_HEIGHT = 1000;
	public static int COLUMN_WIDTH = 200;

	public static void resizeMainHeaderViews(ViewGroup mGroup) {
		if (!UserUtils.isTablet) {
			resizePhoneVersionViews(mGroup);
		} else {
			// Tablet header buttons are capped at fixed fractions of screen width; at 1280 px
			// wide, settings gets 72, the transition buttons 80, search 62 and stop-all 65.
			int settingsMaxWidth = (int) (Constants.screenWidth / 17.77);
			int secTouchMaxWidth = (int) (Constants.screenWidth / 16.0F);
			int searchMainMaxWidth = (int) (Constants.screenWidth / 20.64);
			int stopAllMaxWidth = (int) (Constants.screenWidth / 19.59);
			ImageView mImageView = (ImageView) mGroup.findViewById(R.id.settings_button);
			mImageView.setMaxWidth(settingsMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.search_btn);
			mImageView.setMaxWidth(searchMainMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.t_fade_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.c_fade_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.hard_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.none_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.stop_play_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.fade_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.loop_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.pause_play_button);
			mImageView.setMaxWidth(secTouchMaxWidth);
			mImageView = (ImageView) mGroup.findViewById(R.id.stop_all);
			mImageView.setMaxWidth(stopAllMaxWidth);
		}
	}

	public static void resizePresetsViews(ViewGroup mGroup) {
		if(UserUtils.isTablet){
            // The tablet preset strip takes 19.35% of screen height, e.g. 154 px of 800, and the
            // player columns get what remains after it and the studio clocks dimension.
            MAIN_PRESET_HEIGHT = (int) (Constants.screenHeight * 19.35 / 100);
            MAIN_PLAYERS_COLUMN_HEIGHT = (int)(Constants.screenHeight - MAIN_PRESET_HEIGHT - mGroup.getContext().getResources().getDimension(R.dimen.studio_clocks_height));
        } else {
            // On phones the preset height comes from a dimension resource, and the columns take
            // the height left after it and the header.
            MAIN_PRESET_HEIGHT = (int)mGroup.getContext().getResources().getDimension(R.dimen.main_presets_height);
            MAIN_PLAYERS_COLUMN_HEIGHT = (int)(Constants.screenHeight - MAIN_PRESET_HEIGHT- mGroup.getContext().getResources().getDimension(R.dimen.header_height));
        }

		// Integer division, so any remainder pixels of the screen width fall outside the columns.
		COLUMN_WIDTH = Constants.screenWidth / PlayersListManager.NR_VISIBLE_COLUMNS;
		Log.e("resize main view","column width is "+COLUMN_WIDTH+" because screen width is "+Constants.screenWidth);

		// On tablets the header takes the preset strip's height so the two line up.
		if(UserUtils.isTablet) {
			// Adjust Preset Height to Header
			View mView = mGroup.findViewById(R.id.main_header);
			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();

			rlParams.height = MAIN_PRESET_HEIGHT;
			mView.setLayoutParams(rlParams);
		}

		// Adjust Actual Column Preset Height
		ViewGroup mvgColumns = (ViewGroup) mGroup.findViewById(R.id.main_columns);
		// Each child of main_columns is one column; it gets COLUMN_WIDTH and a left margin of
		// COLUMN_WIDTH*i, placing columns side by side, e.g. with width 200 the third column
		// starts at 400.
		for (int i = 0; i < mvgColumns.getChildCount(); i++) {
			ViewGroup mRoot = (ViewGroup) mvgColumns.getChildAt(i);
			View mView = mRoot.findViewById(R.id.presets);
			if(UserUtils.isTablet) {
				RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
				rlParams.height = MAIN_PRESET_HEIGHT;
				mView.setLayoutParams(rlParams);
			}
			// empty listener consumes clicks on the presets view
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// sets width of column
			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) mRoot.getLayoutParams();
			rlParams.width = COLUMN_WIDTH;
			rlParams.setMargins(COLUMN_WIDTH*i, rlParams.topMargin, rlParams.rightMargin, rlParams.bottomMargin);
		}
	}

	public static void resizePhoneVersionViews(ViewGroup mGroup) {
		// Phone settings, panel handle and search buttons are capped at screen width / 6.5 and the
		// two mode buttons are set to a quarter of it; at 720 px that is 110 and 180.
		int btnSettBtnW = (int) (Constants.screenWidth / 6.5);
		int btnSettBtnW2 = Constants.screenWidth / 4;
		ImageView mImageView = (ImageView) mGroup.findViewById(R.id.settings_button);
		mImageView.setMaxWidth(btnSettBtnW);
		mImageView = (ImageView) mGroup.findViewById(R.id.panelHandler2);
		mImageView.setMaxWidth(btnSettBtnW);
		mImageView = (ImageView) mGroup.findViewById(R.id.search_btn);
		mImageView.setMaxWidth(btnSettBtnW);

		mImageView = (ImageView) mGroup.findViewById(R.id.transition_change);
		mImageView.getLayoutParams().width = btnSettBtnW2;

		mImageView = (ImageView) mGroup.findViewById(R.id.sec_touch_change);
		mImageView.getLayoutParams().width = btnSettBtnW2;
	}
}
