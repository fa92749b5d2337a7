package com.seltaren.ijinglelibrary;

import android.util.Log;

/**
 * Error log for events worth reporting. It writes to the device log.
 */
public class RemoteLogCat {

	public static void logRemote(String tag, String msg) {
		Log.e(tag, msg);
	}
}
