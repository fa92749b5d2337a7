package com.seltaren.ijinglelibrary.utils;

import android.opengl.GLES10;

/**
 * Provides the maximum bitmap dimension usable on the device.
 */
public class ImageSizeUtils {

	/** Lower bound used for the maximum bitmap dimension */
	public static int DEFAULT_MAX_BITMAP_DIMENSION = 2048;
	/**
	 * Set once when the class loads; later changes to DEFAULT_MAX_BITMAP_DIMENSION do not affect
	 * it.
	 */
	private static int maxBitmapSize;

	private ImageSizeUtils() {
	}

	/** Returns the larger of {@linkplain android.opengl.GLES10#GL_MAX_TEXTURE_SIZE GL_MAX_TEXTURE_SIZE} and {@link #DEFAULT_MAX_BITMAP_DIMENSION} */
	public static int getMaxBitmapSize() {
		return maxBitmapSize;
	}

	static {
		// If the GL query writes nothing, for example with no current GL context, the zero-filled
		// slot makes the result 2048.
		int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		maxBitmapSize = Math.max(maxTextureSize[0], DEFAULT_MAX_BITMAP_DIMENSION);
	}

}
