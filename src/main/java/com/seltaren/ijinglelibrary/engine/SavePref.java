package com.seltaren.ijinglelibrary.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.seltaren.ijinglelibrary.ui.StudioClocks;
import com.seltaren.ijinglelibrary.ui.main.FadersManager;

import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper over one SharedPreferences file named PREF_NAME. init must run before any other
 * method, because pref stays null until then and every call dereferences it.
 */
public class SavePref {
	/**
	 * Changing this name would leave every value saved under the old name unread.
	 */
	public static final String PREF_NAME = "SeltaRen";
	private static SharedPreferences pref;
	// Keys for touch and transition behaviour
	public static final String TAG_TOUCH_OP = "touchOp";
	public static final String TAG_TRANSITION = "transitionOp";
	public static final String TAG_FADE_OUT_TIME = "fadeOutTime";
	public static final String TAG_IGNORE_GLOBAL_SETTINGS = "ignore_global_sett";
	public static final String TAG_HEADER_STATE = "header_state";
	private static final String TAG_JINGLE_SHOP_SORT = "orderBy";

	// Flag set once the user's products have been checked
	public static final String TAG_CHECK_USER_PRODUTS = "check_prod";

	public static final String TAG_COLUMN = "column";
	public static final String TAG_FADER = "fader";

	// Tutorials
	public static final String TAG_MAIN_TUTORIAL = "main_tutorial";
	public static final String TAG_SETTINGS_TUTORIAL = "settings_tutorial";

	public static final String TAG_COLUMN_ORDER = "columnPos";
	public static final String TAG_LOCK_COLUMN = "lockColumn";
	private static final String TAG_AUTOPLAY = "autoplay";
	private static final String TAG_AUTOPLAY_LOCK = "autoplay_state";

	private static final String TAG_HAS_LICENCE = "has_licence";

	// Tags for whether the backup, restore and general backendless dialogs
	// should be shown
	private static final String TAG_AGREE_BACKUP = "agree_to_backup";
	private static final String TAG_AGREE_RESTORE = "agree_to_restore";
	private static final String TAG_AGREE_GENERAL = "agree_to_email";

	private static final String TAG_HIDE_SET_SILENT_DLG = "silent_dialog";

	// Settings JSON
	public final static String JSON_TAG_PRESET = "presets";
	public final static String JSON_TAG_FADERS = "faders";
	public final static String JSON_TAG_COL_POS = "colPos";
	public final static String JSON_TAG_LOCK_COL = "lockCol";
	public final static String JSON_TAG_AUTOPLAY = "json_autoplay";
	public final static String JSON_TAG_STUDIO_CLOCKS = "studio_clocks";

	// Tags for banners, dialogs and dropbox
	public static final String TAG_IJINGLE_COMMUNITY = "ijingle_community";
	public static final String TAG_BANNERS_FREE_SHOWED = "banners_free";
	public static final String TAG_BANNERS_PRO = "banner_pro";
	public static final String TAG_FACEBOOK_BANNER = "facebook";
	public static final String TAG_DROPBOX_LOCATION = "dropbox_path";

	// Tag to last backup saved
	public static final String TAG_LAST_BACKUP = "last_backup";

	/**
	 * Uses the application context, so pref holds no reference to an activity. Mode 0 is
	 * MODE_PRIVATE.
	 */
	public static void init(Context context) {
		// Create Shared Preferences
		pref = context.getApplicationContext().getSharedPreferences(PREF_NAME,
				0);
	}

	/*********************** TOUCH BEHAVIOR ****************************************************************************/
	private static SharedPreferences.Editor editor;

	/**
	 * Add to settings what to do when user touch a jingle
	 * 
	 * @param type
	 *            touch option
	 */
	public static void saveTouchOption(int type) {
		// Every setter reassigns the shared editor field and commits at once. commit writes
		// synchronously, and its boolean result is ignored throughout this class.
		editor = pref.edit();
		editor.putInt(TAG_TOUCH_OP, type);
		editor.commit();
	}

	/**
	 * Return what to do when touch jingle, according to user settings
	 * 
	 * @return touch option, 0 by default
	 */
	public static int getTouchOption() {
		return (pref.getInt(TAG_TOUCH_OP, 0));
	}

	/**
	 * Add to settings what to do when play a jingle (transition to other
	 * jingles)
	 * 
	 * @param type
	 *            transition option
	 */
	public static void saveTransition(int type) {
		editor = pref.edit();
		editor.putInt(TAG_TRANSITION, type);
		editor.commit();
	}

	/**
	 * Return what to do when play a jingle, according to user settings
	 * 
	 * @return transition option, 0 by default
	 */
	public static int getTransitionOp() {
		return (pref.getInt(TAG_TRANSITION, 0));
	}

	/**
	 * @param isOn
	 *            to ignore global setting or not
	 */
	public static void setIgnoreGlobalSettings(boolean isOn) {
		editor = pref.edit();
		editor.putBoolean(TAG_IGNORE_GLOBAL_SETTINGS, isOn);
		editor.commit();
	}

	/**
	 * Return if global settings are ignored or not
	 * 
	 * @return true by default
	 */
	public static boolean isIgnoreGlobalSettingsOn() {
		return pref.getBoolean(TAG_IGNORE_GLOBAL_SETTINGS, true);
	}

	public static void saveHeaderState(boolean state) {
		editor = pref.edit();
		editor.putBoolean(TAG_HEADER_STATE, state);
		editor.commit();
	}

	public static boolean getHeaderState() {
		return (pref.getBoolean(TAG_HEADER_STATE, true));
	}

	/******************************************* Presets *******************************/
	/**
	 * Save the preset selected for a column
	 * 
	 * @param column
	 *            - the column Nr
	 * @param id
	 *            - the preset
	 */
	public static void saveColumnPreset(int column, int id) {
		editor = pref.edit();
		// The key is the prefix plus the column number, e.g. column 3 gives "column3". toJsonObj
		// and clearOldData build the same names.
		String sColumn = TAG_COLUMN + String.valueOf(column);
		editor.putInt(sColumn, id);
		editor.commit();
	}

	public static int getColumnPreset(int column) {
		String sColumn = TAG_COLUMN + String.valueOf(column);
		return pref.getInt(sColumn, -1); // -1 means no preset saved at the
											// moment
	}

	/******************************************* Banners *******************************/
	/**
	 * Check if Facebook Banner was closed
	 * 
	 * @return
	 */
	public static boolean getFacebookBanner() {
		return (pref.getBoolean(TAG_FACEBOOK_BANNER, false));
	}

	public static void closeFacebookBanner() {
		editor = pref.edit();
		editor.putBoolean(TAG_FACEBOOK_BANNER, true);
		editor.commit();
	}

	/*********************** FADE OUT TIME ****************************************************************************/
	public static void setFadeOutTime(int time) {
		editor = pref.edit();
		editor.putInt(TAG_FADE_OUT_TIME, time);
		editor.commit();
	}

	/**
	 * Return the saved fade out time
	 * 
	 * @return time, 2000 by default
	 */
	public static int getFadeOutTime() {
		return pref.getInt(TAG_FADE_OUT_TIME, 2000);
	}

	/********************************* Tutorial **********************************************/
	public static boolean getMainToturial() {
		return (pref.getBoolean(TAG_MAIN_TUTORIAL, false));
	}

	public static void closeMainTutorial() {
		editor = pref.edit();
		editor.putBoolean(TAG_MAIN_TUTORIAL, true);
		editor.commit();
	}

	public static boolean getSettingsToturial() {
		return (pref.getBoolean(TAG_SETTINGS_TUTORIAL, false));
	}

	public static void closeSettingsTutorial() {
		editor = pref.edit();
		editor.putBoolean(TAG_SETTINGS_TUTORIAL, true);
		editor.commit();
	}

	public static boolean getIJingleCommunity() {
		return (pref.getBoolean(TAG_IJINGLE_COMMUNITY, false));
	}

	public static void closeIJingleCommunityDialog() {
		editor = pref.edit();
		editor.putBoolean(TAG_IJINGLE_COMMUNITY, true);
		editor.commit();
	}

	/******************************** User in app product ****************************/
	/**
	 * Add a new product to the list
	 * 
	 * @param tag
	 *            - IDENTIFIER of product
	 * @param isActive
	 *            - if product is active or not
	 */
	public static void addUserProduct(String tag, boolean isActive) {
		// The sku is used as the key itself, in the same file as the settings. A sku equal to any
		// other key here would overwrite that setting.
		editor = pref.edit();
		editor.putBoolean(tag, isActive);
		editor.commit();
	}

	/**
	 * Remove a user product
	 * 
	 * @param tag
	 *            - IDENTIFIER of product
	 */
	public static void removeUserProduct(String tag) {
		// Stores false rather than removing the key. hasUserProduct reads a missing key and false
		// the same way.
		editor = pref.edit();
		editor.putBoolean(tag, false);
		editor.commit();
	}

	/**
	 * Called when we checked user products
	 */
	public static void checkUserProducts() {
		editor = pref.edit();
		editor.putBoolean(TAG_CHECK_USER_PRODUTS, true);
		editor.commit();
	}

	/**
	 * To check if app has checked the list of products for this user
	 * 
	 * @return
	 */
	public static boolean isProductsListChecked() {
		return (pref.getBoolean(TAG_CHECK_USER_PRODUTS, false));
	}

	/**
	 * return if user own the product or not
	 * 
	 * @param tag
	 *            - IDENTIFIER of product
	 */
	public static boolean hasUserProduct(String tag) {
		return (pref.getBoolean(tag, false));
	}

	/**
	 * Add to shared preferences the price of this product
	 * 
	 * @param sku
	 * @param price
	 */
	public static void saveProductsPrice(String sku, String price) {
		editor = pref.edit();
		// The price lives under the sku plus "_price", apart from the sku's own ownership flag.
		editor.putString(sku + "_price", price);
		editor.commit();
	}

	/**
	 * @param sku
	 *            - product tag
	 * @return String of the price saved, "0.89 EUR" if none was saved
	 */
	public static String getProductPrice(String sku) {
		return (pref.getString(sku + "_price",
				"0.89 EUR"));
	}

	/*********************** FADERS ****************************************************************************/

	/**
	 * Save Fader value for a column
	 * 
	 * @param column
	 * @param faderValue
	 */
	public static void saveFaderValue(int column, int faderValue) {
		editor = pref.edit();
		String sColumn = TAG_FADER + String.valueOf(column);
		editor.putInt(sColumn, faderValue);
		editor.commit();
	}

	public static int getFaderValue(int column) {
		String sColumn = TAG_FADER + String.valueOf(column);
		// Returns 80 when no fader value was saved for that column.
		return pref.getInt(sColumn, FadersManager.DEFAULT_VOLUME);
	}

	/**
	 * Saves that the user agreed with the app
	 */
	public static void setAgreeWithApp() {
		editor = pref.edit();
		editor.putBoolean("AGREE", true);
		editor.commit();
	}

	/**
	 * checks if user agreed with the app
	 * 
	 * @return
	 */
	public static boolean hasUserAgree() {
		return (pref.getBoolean("AGREE", false));
	}

	/**
	 * Saved where Dropbox stored the backup
	 * 
	 * @param path
	 */
	public static void saveDropboxLocation(String path) {
		editor = pref.edit();
		editor.putString(TAG_DROPBOX_LOCATION, path);
		editor.commit();
	}

	public static String getDropboxLocation() {
		return (pref.getString(TAG_DROPBOX_LOCATION, ""));
	}

	/*************************************** Studio Clock **********************************************************************/

	/**
	 * Save Studio Clock settings
	 * 
	 * @param tag
	 *            - settings tag
	 * @param jsonString
	 *            - settings as JSON. Default data is {}
	 */
	public static void saveClockSettings(String tag, String jsonString) {
		editor = pref.edit();
		editor.putString(tag, jsonString);
		editor.commit();
	}

	public static String getClockSettings(String tag) {
		return (pref.getString(tag, "{}"));
	}

	/********************************** Saving columns **********************************************/

	/**
	 * Set a new order for the columns
	 * 
	 * @param pos
	 *            - the place in new array
	 * @param id
	 *            - the id (position) of the column in current array
	 */
	public static void setNewColumnPos(int pos, int id) {
		String keyString = TAG_COLUMN_ORDER + pos;
		editor = pref.edit();
		editor.putInt(keyString, id);
		editor.commit();
	}

	/**
	 * Reads the column id stored for position to by setNewColumnPos.
	 */
	public static int getColumnFrom(int to) {
		String keyString = TAG_COLUMN_ORDER + to;
		return pref.getInt(keyString, to); // Default column is the same column
	}

	/**
	 * Locks a column.
	 * 
	 * @param column
	 *            - the column Nr
	 * @param lock
	 *            - true to lock the colum
	 */
	public static void lockColumn(int column, boolean lock) {
		String keyString = TAG_LOCK_COLUMN + column;
		editor = pref.edit();
		editor.putBoolean(keyString, lock);
		editor.commit();
	}

	public static boolean isLocked(int column) {
		String keyString = TAG_LOCK_COLUMN + column;
		return (pref.getBoolean(keyString, false));
	}

	/****************************************************** Banners *******************************************/

	public static boolean getProBannersState() {
		return (pref.getBoolean(TAG_BANNERS_PRO, false));
	}

	/**
	 * Close pro banners, or open them if needed
	 * 
	 * @param close
	 *            - true for close, false for show
	 */
	public static void closeProBanners(boolean close) {
		editor = pref.edit();
		editor.putBoolean(TAG_BANNERS_PRO, close);
		editor.commit();
	}

	/**
	 * Check if user has seen banners or not
	 */
	public static boolean isBannersFreeFirst() {
		return (pref.getBoolean(TAG_BANNERS_FREE_SHOWED, false));
	}

	/**
	 * Set that user has seen banners
	 */
	public static void closeFreeBanners() {
		editor = pref.edit();
		editor.putBoolean(TAG_BANNERS_FREE_SHOWED, true);
		editor.commit();
	}

	/******************************** Autoplay ***********************************************/
	/**
	 * Set the autoplay option for a column
	 * 
	 * @param options
	 *            - autoplay option
	 * @param column
	 *            - number of column (from 0 to NR_OF_COLUMNS-1)
	 */
	public static void setAutoplayOp(int options, int column) {
		String keyString = TAG_AUTOPLAY + column;
		editor = pref.edit();
		editor.putInt(keyString, options);
		editor.commit();
	}

	/**
	 * Set the autoplay on the ON/OFF state
	 * 
	 * @param column
	 *            - number of column (from 0 to NR_OF_COLUMNS-1)
	 * @param lock
	 *            - true for on, false for off
	 */
	public static void setAutoplay(int column, boolean lock) {
		// The on/off state lives under "autoplay_state" plus the column, apart from the option
		// under "autoplay" plus the column. Both must be set to restore a column fully.
		String keyString = TAG_AUTOPLAY_LOCK + column;
		editor = pref.edit();
		editor.putBoolean(keyString, lock);
		editor.commit();
	}

	/**
	 * Return the autoplay option saved for this column
	 * 
	 * @param column
	 *            - number of the column (from 0 to NR_OF_COLUMNS-1)
	 * @return the saved value, or 0 if there is no value saved
	 */
	public static int getAutoplayOp(int column) {
		String keyString = TAG_AUTOPLAY + column;
		return pref.getInt(keyString, 0);
	}

	/**
	 * Check is autoplay for this column is active
	 * 
	 * @param column
	 * @return true for a autoplay to be on, false otherwise
	 */
	public static boolean isAutoplaySet(int column) {
		String keyString = TAG_AUTOPLAY_LOCK + column;
		return pref.getBoolean(keyString, false);
	}

	/********************* Last Update ***************************************************/
	public static void setLastUpdateDate(Date date) {
		editor = pref.edit();
		long milesec = date.getTime();
		editor.putLong(TAG_LAST_BACKUP, milesec);
		editor.commit();
	}

	/**
	 * @return null if never updated
	 */
	public static Date getLastUpdateDate() {
		// 0 stands for never saved, so a date stored as exactly the epoch also reads back as null.
		long millisec = pref.getLong(TAG_LAST_BACKUP, 0);
		return millisec == 0 ? null : new Date(millisec);
	}

	/****************************** Jingle Shop Saves ************************************/
	public static void setJingleShopSort(int value) {
		editor = pref.edit();
		editor.putInt(TAG_JINGLE_SHOP_SORT, value);
		editor.commit();
	}

	public static int getJingleShopSort() {
		return pref.getInt(TAG_JINGLE_SHOP_SORT, 0);
	}

	/*************************** HAS LICENCE *************************************/
	public static void setHasLicence() {
		editor = pref.edit();
		editor.putBoolean(TAG_HAS_LICENCE, true);
		editor.commit();
	}

	public static boolean hasLicence() {
		return pref.getBoolean(TAG_HAS_LICENCE, false);
	}

	/*********************************************************************************/
	/**
	 * Sets if should show backup dialog
	 * 
	 * @param value
	 */
	public static void setShowBackupDialog(boolean value) {
		editor = pref.edit();
		editor.putBoolean(TAG_AGREE_BACKUP, value);
		editor.commit();
	}

	/**
	 * Shows if we should show backup dialog
	 * 
	 * @return true if should show backup dialog, false otherwise
	 */
	public static boolean showBackupDialog() {
		return pref.getBoolean(TAG_AGREE_BACKUP, false);
	}

	/**
	 * Sets if should show restore dialog
	 * 
	 * @param value
	 */
	public static void setShowRestoreDialog(boolean value) {
		editor = pref.edit();
		editor.putBoolean(TAG_AGREE_RESTORE, value);
		editor.commit();
	}

	/**
	 * Shows if we should show restore dialog
	 * 
	 * @return true if should show restore dialog, false otherwise
	 */
	public static boolean showRestoreDialog() {
		return pref.getBoolean(TAG_AGREE_RESTORE, false);
	}

	/**
	 * Sets if should show the general dialog
	 * 
	 * @param value
	 */
	public static void setShowBackendlessGeneral(boolean value) {
		editor = pref.edit();
		editor.putBoolean(TAG_AGREE_GENERAL, value);
		editor.commit();
	}

	/**
	 * Shows if we should show general backendless dialog
	 * 
	 * @return true if should show general dialog, false otherwise
	 */
	public static boolean showBackendlessGeneral() {
		return pref.getBoolean(TAG_AGREE_GENERAL, false);
	}

	/********************************* SILENT DIALOG **********************************/

	/**
	 * Set to hide Set Silent Studio Clock dialog
	 * @param hide
	 */
	public static void setHideSetSilentDialog(boolean hide) {
		editor = pref.edit();
		editor.putBoolean(TAG_HIDE_SET_SILENT_DLG, hide);
		editor.commit();
	} 
	
	/**
	 * if we set to hide showing the set silent dialog
	 * @return true if its set that we dont see it, false otherwise
	 */
	public static boolean isSilentDialogSetToHide() {
		return pref.getBoolean(TAG_HIDE_SET_SILENT_DLG, false);
	}
	
	/********************* IMPORT EXPORT *******************************/
	/**
	 * Return a JSON with all settings.
	 * Includes: 
	 * touch/transition/fade out time
	 * Studio Clocks options
	 * Faders
	 * Presets
	 * Autoplay
	 * Lock/Columns
	 * @return JSONObject type
	 */
	public static JSONObject toJsonObj() {
		// On a JSONException the object built so far is returned, without the later sections.
		JSONObject obj = new JSONObject();
		try {
			obj.put(TAG_TOUCH_OP, getTouchOption());
			obj.put(TAG_TRANSITION, getTransitionOp());
			obj.put(TAG_FADE_OUT_TIME, getFadeOutTime());
			obj.put(TAG_IGNORE_GLOBAL_SETTINGS, isIgnoreGlobalSettingsOn());
			obj.put(TAG_JINGLE_SHOP_SORT, getJingleShopSort());

			// Save presets
			String name;
			int i;
			JSONObject presets = new JSONObject();
			// Sub-object keys are the preference keys themselves, e.g. "column0", so
			// createFromJson writes them back with saveInt unchanged.
			for (i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
				name = TAG_COLUMN + i;
				presets.put(name, getColumnPreset(i));
			}
			obj.put(JSON_TAG_PRESET, presets);

			// Save faders
			JSONObject faders = new JSONObject();
			for (i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
				name = TAG_FADER + i;
				faders.put(name, getFaderValue(i));
			}
			obj.put(JSON_TAG_FADERS, faders);

			// Save Studio Clocks
			obj.put(JSON_TAG_STUDIO_CLOCKS, StudioClocks.getClocksSettings());

			// Save positions
			JSONObject colPos = new JSONObject();
			for (i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
				name = TAG_COLUMN_ORDER + i;
				colPos.put(name, getColumnFrom(i));
			}
			obj.put(JSON_TAG_COL_POS, colPos);

			// Save locked
			JSONObject lockCol = new JSONObject();
			for (i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
				name = TAG_LOCK_COLUMN + i;
				lockCol.put(name, isLocked(i));
			}
			obj.put(JSON_TAG_LOCK_COL, lockCol);

			// Save autoplay, -1 when autoplay is off
			JSONObject autoplay = new JSONObject();
			for (i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
				name = TAG_AUTOPLAY + i;
				// Folds the two autoplay prefs into one number: -1 when off, otherwise the saved
				// option.
				if (!isAutoplaySet(i))
					autoplay.put(name, -1);
				else
					autoplay.put(name, getAutoplayOp(i));
			}
			obj.put(JSON_TAG_AUTOPLAY, autoplay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Restore all settings from a JSON created by toJsonObj()
	 */
	public static void createFromJson(JSONObject obj) {
		// Clear old data first
		clearOldData();

		// clearOldData has already committed. Keys absent from the JSON fall back to their
		// defaults, and a JSONException part way leaves earlier sections restored and the rest at
		// defaults.
		try {
			if (obj.has(TAG_TOUCH_OP))
				saveTouchOption(obj.getInt(TAG_TOUCH_OP));

			if (obj.has(TAG_TRANSITION))
				saveTransition(obj.getInt(TAG_TRANSITION));

			if (obj.has(TAG_FADE_OUT_TIME))
				setFadeOutTime(obj.getInt(TAG_FADE_OUT_TIME));

			if (obj.has(TAG_IGNORE_GLOBAL_SETTINGS))
				setIgnoreGlobalSettings(obj
						.getBoolean(TAG_IGNORE_GLOBAL_SETTINGS));

			if (obj.has(TAG_JINGLE_SHOP_SORT))
				setJingleShopSort(obj.getInt(TAG_JINGLE_SHOP_SORT));

			// Restore Presets
			if (obj.has(JSON_TAG_PRESET)) {
				// Keys are written as given, so any key in these sections becomes a preference
				// key, not only the ones toJsonObj produced.
				JSONObject presets = obj.getJSONObject(JSON_TAG_PRESET);
				Iterator<?> keys = presets.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					int id = presets.getInt(key);
					saveInt(key, id);
				}
			}

			// Restore faders
			if (obj.has(JSON_TAG_FADERS)) {
				JSONObject faders = obj.getJSONObject(JSON_TAG_FADERS);
				Iterator<?> keys = faders.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					int id = faders.getInt(key);
					saveInt(key, id);
				}
			}

			// Restore Studio Clocks
			if (obj.has(JSON_TAG_STUDIO_CLOCKS)) {
				// Each clock entry is read as a string and stored under its own key.
				// getClockSettings falls back to "{}" for keys not present.
				JSONObject clocks = obj.getJSONObject(JSON_TAG_STUDIO_CLOCKS);
				Iterator<?> keys = clocks.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					String val = clocks.getString(key);
					saveClockSettings(key, val);
				}
			}

			// Restore Positions
			if (obj.has(JSON_TAG_COL_POS)) {
				JSONObject colPos = obj.getJSONObject(JSON_TAG_COL_POS);
				Iterator<?> keys = colPos.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					int id = colPos.getInt(key);
					saveInt(key, id);
				}
			}

			// Restore Locks
			if (obj.has(JSON_TAG_LOCK_COL)) {
				JSONObject locks = obj.getJSONObject(JSON_TAG_LOCK_COL);
				Iterator<?> keys = locks.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					boolean lock = locks.getBoolean(key);
					saveBoolean(key, lock);
				}
			}

			// Restore Autoplay
			if (obj.has(JSON_TAG_AUTOPLAY)) {
				JSONObject autoplayObj = obj.getJSONObject(JSON_TAG_AUTOPLAY);
				Iterator<?> keys = autoplayObj.keys();

				while (keys.hasNext()) {
					String key = (String) keys.next();
					// For key "autoplay3", stripping the prefix gives column 3. A remainder that
					// is not a number throws NumberFormatException, which the JSONException
					// handler does not catch.
					int val = autoplayObj.getInt(key);

					// Extract column nr from string
					int colNr = Integer.parseInt(key.replaceAll(TAG_AUTOPLAY,
							""));
					// Any value of 0 or above turns autoplay on for that column.
					if (val > -1)
						setAutoplay(colNr, true);
					else
						setAutoplay(colNr, false);

					// Stores the option only for a column that is on; a column that is off keeps
					// its current option.
					if (val > -1)
						saveInt(key, val);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * UTILS
	 */
	public static void saveInt(String key, int val) {
		editor = pref.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public static void saveBoolean(String key, boolean val) {
		editor = pref.edit();
		editor.putBoolean(key, val);
		editor.commit();
	}

	/**
	 * Clear old data that we might have, before importing
	 */
	private static void clearOldData() {
		// Removes the touch, transition, fade-out and ignore-global keys and the per-column
		// preset, fader, position and lock keys, all in one commit. Shop sort, autoplay and clock
		// keys are not removed; they keep their values unless the JSON overwrites them.
		editor = pref.edit();

		editor.remove(TAG_TOUCH_OP);
		editor.remove(TAG_TRANSITION);
		editor.remove(TAG_FADE_OUT_TIME);
		editor.remove(TAG_IGNORE_GLOBAL_SETTINGS);

		int i;
		String keyPreset, keyFaders, keyColPos, keyColLocked;

		// Covers columns 0 to NR_COLUMNS-1, the same range toJsonObj exports.
		for (i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
			// Delete old presets
			keyPreset = TAG_COLUMN + String.valueOf(i);
			editor.remove(keyPreset);

			// Delete old Fader
			keyFaders = TAG_FADER + String.valueOf(i);
			editor.remove(keyFaders);

			keyColPos = TAG_COLUMN_ORDER + i;
			editor.remove(keyColPos);

			keyColLocked = TAG_LOCK_COLUMN + i;
			editor.remove(keyColLocked);
		}

		editor.commit();

	}
}
