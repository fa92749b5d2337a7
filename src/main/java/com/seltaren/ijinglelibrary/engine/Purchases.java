/*
 * Keeps, for the running process, which paid features are unlocked: each feature has a static flag
 * plus an entry in a sku-keyed map, and enable calls set both while the is-calls read the flag.
 * enableProduct is the one path that also persists the sku through SavePref and maps a list
 * position to a feature flag; the single-feature enable methods only change memory. Pro status is
 * a separate flag that no product call touches.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;

import com.seltaren.ijinglelibrary.ui.settings.DropboxScreen;

import java.util.HashMap;
import java.util.Map;

public class Purchases {
	private static boolean productVolControl = false;
	private static boolean productDucking = false;
	private static boolean productLooping = false;
	private static boolean productPresets = false;
	private static boolean productDropbox = false;
	private static boolean productCue = false;
	private static boolean productColumnOrder = false;
	private static boolean productBackup = false;

	private static boolean isPro = false;

	// Enabled products, keyed by sku
	private static Map<String, Boolean> productsList = new HashMap<String, Boolean>();

	public static boolean isVolControlEnabled() {
		return productVolControl;
	}

	public static void enableVolumeControl() {
		productVolControl = true;
		productsList.put("volume_control123456", true);
	}

	public static boolean isVolumeEnabled() {
		return productVolControl;
	}

	public static boolean isDuckingEnabled() {
		return productDucking;
	}

	public static void enableDucking() {
		productDucking = true;
		productsList.put("ducking123456", true);
	}

	public static boolean isLoopingEnabled() {
		return productLooping;
	}

	public static void enableLooping() {
		productLooping = true;
		productsList.put("looping123456", true);
	}

	public static boolean isPresetsEnabled() {
		return productPresets;
	}

	public static void enablePresets() {
		productPresets = true;
		productsList.put("presets123456", true);
	}

	/**
	 * Tests only that the sku key is present, not its stored value; every writer in this class
	 * stores true, so presence means enabled, and a sku never enabled gives false.
	 */
	public static boolean isProductEnabled(String sku) {
		return productsList.containsKey(sku);
	}

	public static void enableColumnOrder() {
		productColumnOrder = true;
		productsList.put("column123456", true);
	}

	public static boolean isColumnOrderEnabled() {
		return productColumnOrder;
	}

	public static void enableBackup() {
		productBackup = true;
		productsList.put("backup123456", true);
	}

	public static boolean isBackupEnbled() {
		return productBackup;
	}

	public static void setAsProVersion() {
		isPro = true;
	}

	public static boolean isProVersion() {
		return isPro;
	}

	/****************** Dropbox ***********************************/
	public static boolean isDropboxEnable() {
		return productDropbox;
	}

	/**
	 * The button is enabled first, then the flag and sku are recorded; unlike enableProduct, this
	 * call does not persist the sku to preferences.
	 */
	public static void enableDropbox(Activity activity) {
		DropboxScreen.enableDropboxButton(activity);

		productDropbox = true;
		productsList.put("dropbox123456", true);
	}

	/************************* Cue *******************************************/
	public static void enableCue() {
		productCue = true;
		productsList.put("cue123456", true);
	}
	
	public static boolean isCueEnabled() {
		return productCue;
	}

	/**
	 * pos follows the order 0 volume, 1 ducking, 2 looping, 3 presets, 4 Dropbox, 5 cue; column
	 * order and backup have no position here, and any other pos only records and persists the sku.
	 * Example: enableProduct(4, sku, a) stores sku in the map and in preferences, sets the Dropbox
	 * flag and shows its button.
	 */
	public static void enableProduct(int pos, String sku, Activity activity) {
		productsList.put(sku, true);
		
		// add the product to SharedPreferences as well, not only to Purchases
		SavePref.addUserProduct(sku, true);
		
		switch (pos) {
		case 0:
			productVolControl = true;
			break;

		case 1:
			productDucking = true;
			break;

		case 2:
			productLooping = true;
			break;

		case 3:
			productPresets = true;
			break;

		case 4:
			productDropbox = true;
			DropboxScreen.enableDropboxButton(activity);
			break;

		case 5:
			productCue = true;
			break;

		default:
			break;
		}
	}
}
