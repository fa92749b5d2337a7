/*
 * An eagerly created singleton that holds pixel sizes for the player views: text sizes derived
 * from the column height, the measured width of the time text, and the player's width and height
 * with a derived progress bar width. initTextSize reads ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT
 * and PlayersListManager.PLAYERS_PER_COLUMN at call time and also overwrites the global
 * Constants.loopIndTextSize.
 */
package com.seltaren.ijinglelibrary.engine;

import android.graphics.Paint;

import com.seltaren.ijinglelibrary.ui.main.ResizeMainView;
import com.seltaren.ijinglelibrary.utils.Constants;

public class PlayerConst {

	
	/**
	 * Divisors of the per-player column height: with a height of 112 px, the title gets 20, the
	 * time 14, and the loop indicator 10 (112/11 is 10.18, truncated).
	 */
	private static final float TEXT_1_FONT_SIZE_DIV = (float) 5.6;
	private static final float TEXT_2_FONT_SIZE_DIV = (float) 8;
	private static final float TEXT_3_FONT_SIZE_DIV = (float) 11;
	
	public static PlayerConst instance;
	private int mPlayerHeight;
	private int mPlayerWidth;
	private int mProgressBarWidth;
	private int mTitleTxtSize;//main player text
	private int mTimeTxtSize;//time text
	private int mTimeTxtWidth;
	
	static {
		instance = new PlayerConst();
	}
	
	private PlayerConst() {
	}
	
	public static PlayerConst getInstance(){
		return instance;
	}

	public void setTitleTxtSize(int size) {
		mTitleTxtSize = size;
	}

	public int getTitleTxtSize() {
		return mTitleTxtSize;
	}

	public void setTimeTxtSize(int size) {
		mTimeTxtSize = size;
	}

	public int getTimeTxtSize() {
		return mTimeTxtSize;
	}

	public void setTimeTxtWidth(int width) {
		this.mTimeTxtWidth = width;
	}

	public int getTimeTxtWidth() {
		return mTimeTxtWidth;
	}

	public void initTextSize() {
		// Integer division truncates; for example, a height of 448 with 4 players per column gives
		// 112.
		int columnHeight =  ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT / PlayersListManager.PLAYERS_PER_COLUMN;
		//set text size for player title
		int textSize = (int) (columnHeight/TEXT_1_FONT_SIZE_DIV);
		setTitleTxtSize(textSize);
		//set text size for player time
		textSize = (int) (columnHeight/TEXT_2_FONT_SIZE_DIV);
		setTimeTxtSize(textSize);
		//set width to measure player time text
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		// Measures a sample "mm:ss / mm:ss" string plus a trailing space at the time text size, so
		// the stored width leaves room for the formatted time.
		int width = (int) (paint.measureText("00:00 / 00:00 "));
		setTimeTxtWidth(width);
		//overwrite global loop text size
		textSize = (int) (columnHeight/TEXT_3_FONT_SIZE_DIV);
		Constants.loopIndTextSize = textSize;
	}

	public void setPlayerWidth(int width) {
		mPlayerWidth = width;
		// Subtracts a 16 dp margin converted to pixels; for example, a width of 300 at density 2
		// gives a progress width of 268.
		float margin = 16 * Constants.density;
		mProgressBarWidth = (int) (mPlayerWidth - margin);
	}

	public int getPlayerWidth() {
		return mPlayerWidth;
	}

	public void setPlayerHeight(int height) {
		mPlayerHeight = height;
	}

	public int getPlayerHeight() {
		return mPlayerHeight;
	}

	public int getProgressWidth() {
		return mProgressBarWidth;
	}

}
