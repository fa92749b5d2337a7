/*
 * Both checks read the active network from ConnectivityManager and return false when there is
 * none. The dialog only shows fixed text through DialogUtils.
 */
package com.seltaren.ijinglelibrary.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks for the online jobs (backup, shop, Dropbox, help videos).
 */
public class ConnectionDetector {

	public static boolean isConnectionToInternet(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = getManager(context).getActiveNetworkInfo();
		// True only on a connected Wi-Fi network; a connection over mobile data gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void showNoInternetDialog(Context context) {
		DialogUtils.showAlertDialog("No internet connection",
				"This needs an internet connection. Please connect and try again.", context);
	}

	private static ConnectivityManager getManager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
