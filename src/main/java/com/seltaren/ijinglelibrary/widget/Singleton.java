/*
 * Keeps one shared instance, created lazily under a class lock, that stores the display's pixel
 * width and height.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Holds the screen size, read once from the display by InitGUIFrame.
 */
public class Singleton {

	private static Singleton sInstance;

	private int mScreenWidth, mScreenHeight;

	public static synchronized Singleton getInstance() {
		if (sInstance == null)
			sInstance = new Singleton();
		return sInstance;
	}

	/**
	 * The sizes stay 0 until this runs; each later call overwrites them with the metrics of that
	 * moment.
	 */
	public void InitGUIFrame(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
	}
}
