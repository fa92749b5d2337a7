package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.content.Context;

/**
 * The Class Const.
 */
public class Const {

	/** The Constant REQUEST_CODE_OPEN_FILE. */
	public static final int REQUEST_CODE_OPEN_FILE = 12768;

	/** The Constant REQUEST_CODE_SAVE_FILE. */
	public static final int REQUEST_CODE_SAVE_FILE = 12769;

	/** The Constant LAME_ERROR_FILE_CREATE. */
	public static final int LAME_ERROR_FILE_CREATE = -3;

	/** The Constant LAME_ERROR_FILE_TYPE. */
	public static final int LAME_ERROR_FILE_TYPE = -4;

	/** The Constant LAME_ERROR_ENCODE_IO. */
	public static final int LAME_ERROR_ENCODE_IO = -5;

	/** The Constant LAME_ERROR_DECODE_IO. */
	public static final int LAME_ERROR_DECODE_IO = -6;

	/**
	 * Set by LameDecodeTask when initializing the decoder fails.
	 */
	public static final int LAME_ERROR_INIT_DECODER = -7;

	/**
	 * Preset passed to Lame.setEncoderPreset before decoding.
	 */
	public static final int LAME_CONFIG_STEREO = 2;
	/** The Constant TEMP_FILE_NAME. */
	public static final String TEMP_FILE_NAME = "tempwav.wav";

	/**
	 * Checks if is above api level16.
	 *
	 * @return true, if is above api level16
	 */
    public static boolean isAboveLevel16() {
		// Always returns true, whatever the device.
		return true;
	}

    /**
     * Must be set through setTempWavFileLocation before any decoder runs. Every decoder here
     * writes and reads this one path, so two decodes at once would share the file.
     */
    public static String TEMP_FILE_LOCATION = "";

    /**
     * Sets the location of the temp wav file loaded to wavedroid
     * inside the application's files directory.
     * 
     * @param mContext
     * context used to resolve the files directory
     */
    public static void setTempWavFileLocation(Context mContext) {
        // Resolves to the app's files directory followed by "/tempwav.wav".
        TEMP_FILE_LOCATION = mContext.getFilesDir() + "/"
                + Const.TEMP_FILE_NAME;
    }

}
