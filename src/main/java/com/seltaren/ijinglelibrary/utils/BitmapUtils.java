/*
 * Scales a bitmap with filtering; it takes height before width and swaps them for
 * createScaledBitmap.
 */
package com.seltaren.ijinglelibrary.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
}
