/*
 * Keeps one static SQLite connection for the app and maps its rows to and from the model classes:
 * categories, audio entries, grid presets, docking presets, per-player settings and a single sync
 * record. init must run first to build the helper and the database directory path. open then
 * fetches a writable database; many methods call it themselves when mDB is null or closed, while
 * the rest use mDB directly and depend on an earlier open. Names and paths are passed through
 * replaceForbiddenChars before storage and restoreForbiddenChars after reading. Player settings
 * are keyed by jingle id plus column, and toJson and createDataBaseFromJson carry the tables out
 * to JSON and back.
 */
package com.seltaren.ijinglelibrary.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.seltaren.ijinglelibrary.DB.JSQL.JSQLite;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.CueModel;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.LoopPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.model.SearchModel;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;
import com.seltaren.ijinglelibrary.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state and every method are static, so the whole app shares one connection and one helper
 * through this class rather than through instances.
 */
public class DBHandler {

	/**
	 * Shared connection, null until open() runs. close() closes it but leaves the reference set,
	 * which is why the lazy checks test isOpen() as well as null.
	 */
	private static SQLiteDatabase mDB;
	/**
	 * Assigned only by init(); open() dereferences it, so calling open() before init() throws a
	 * NullPointerException.
	 */
	private static DBHelper dbHelper;
	/**
	 * New audio rows get Integer.MAX_VALUE as their position so that ORDER BY position puts them
	 * after every existing entry until getCategoryAudio renumbers the category to 0-based indexes.
	 */
	private static final int default_pos = Integer.MAX_VALUE;

	// Database Version
	public static final int DATABASE_VERSION = 8;

	/**
	 * Empty until init() fills it with the data directory, "/data/", the package name and
	 * "/databases/", ending with a slash.
	 */
	public static String DB_DIRECTORY = "";

	// Database Name
	public static final String DB_NAME = "iJingleDB";

	// audio table name
	public static final String AUDIO_TABLE = "audio_table";

	// categories table name
	public static final String CATEGORY_TABLE = "categories";

	// presets table name
	public static final String PRESETS_TABLE = "presets_table";

	// docking table name
	public static final String DOCKING_TABLE = "docking_table";

	// sync data table name
	public static final String SYNC_DATE_TABLE = "sync_date";

	// players table name
	public static final String PLAYERS_TABLE = "players_table";

	// Audio Table Columns names
	public static final String KEY_ID = "id";
	/**
	 * These strings are the actual column names in the stored tables; renaming a value would stop
	 * the queries here from matching databases that already exist.
	 */
	public static final String KEY_AUDIO = "audio";
	public static final String KEY_PATH = "path";
	public static final String KEY_LENGHT = "lenght";
	public static final String KEY_ALBUM = "album";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CATEGORY_COLOR = "color";
	public static final String KEY_CATEGORY_ID = "category_id";
	public static final String KEY_POSITION = "position";
	public static final String KEY_STATE = "state";
	/**
	 * Holds the category background as an int, written by add and updateCategory and read into
	 * Category.setBg.
	 */
	public static final String KEY_BG = "backgroud";
	public static final String KEY_SOURCE = "source";

	// Date Table Columns Names
	public static final String Key_TEXT = "text";
	/**
	 * Holds text in the form "MM/dd/yyyy HH:mm" written by updateSyncDate.
	 */
	public static final String KEY_DATE = "date";

	// PLAYER TABLE COLUMNS NAME
	public static final String KEY_JINGLE_ID = "jingle_id";
	/**
	 * The player table has one row per pair of jingle id and column; every player getter and
	 * setter below selects on both values.
	 */
	public static final String KEY_DOCK_PRESET = "dock_preset";
	public static final String KEY_VOLUME = "volume";
	public static final String KEY_PAN_VALUE = "pan_value";
	public static final String KEY_LOOP_START = "loop_start";
	public static final String KEY_LOOP_END = "loop_end";
	/**
	 * Written from a Java boolean through ContentValues and read back as an int, where any
	 * non-zero value means looping is on.
	 */
	public static final String KEY_IS_LOOP_ON = "isLoop_on";
	public static final String KEY_COLUMN = "column";
	public static final String KEY_CUE_STATE = "cue_state";
	public static final String KEY_CUE_START_TIME = "cue_time";
	public static final String KEY_CUE_END_TIME = "cue_end_time";
	public static final String KEY_MANUAL_CUE_START_TIME = "manual_cue_time";
	public static final String KEY_MANUAL_CUE_END_TIME = "manual_cue_end_time";
	/**
	 * Stores a file path, so it is escaped on write and restored on read like the other paths.
	 */
	public static final String KEY_DATA_WAVEFORM = "data_waveform";

	// PRESETS TABLE COLUMNS NAME

	public static final String KEY_PRESET = "presets";

	// DOCKING TABLE COLUMNS NAME
	public static final String KEY_DOCKING_TIME = "docking";
	/**
	 * Docking rows are addressed by their position column, not by id, in the update and lookup
	 * methods below.
	 */
	public static final String KEY_FADE_IN_TIME = "fade_in";
	public static final String KEY_FADE_OUT_TIME = "fade_out";
	public static final String KEY_EXIT_TIME = "exit_time";
	public static final String KEY_NAME = "name";
	/**
	 * Stored as 1 or 0 by updateDockingPreset and turned back into a boolean with > 0 by
	 * getDockPreset.
	 */
	public static final String KEY_IGNORE_GLOBAL_SETTINGS = "ignore_transition";

	/**
	 * Receives the cursor produced by AsyncLoader on the main thread. Nothing in this class closes
	 * that cursor afterwards, so closing it falls to the listener.
	 */
	public interface DataLoaderListener {
		public void onDateLoadFinish(Cursor c);
	}

	/**
	 * Must be called once before open() or any query, since it creates the helper that open()
	 * relies on.
	 */
	public static void init(Context ctx) {
		dbHelper = new DBHelper(ctx, DB_NAME, null, DATABASE_VERSION);

		// For example a package "a.b" gives the data directory followed by "/data/a.b/databases/".
		DB_DIRECTORY = Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/databases/";
	}

	/**
	 * Each call replaces mDB with the helper's writable database, so the lazy checks elsewhere can
	 * call this repeatedly after a close().
	 */
	public static void open() {
		mDB = dbHelper.getWritableDatabase();
	}

	/**
	 * A NullPointerException here means init() or open() never ran; it is logged and ignored. If
	 * mDB is the null part, dbHelper.close() is skipped because the exception is thrown first.
	 */
	public static void close() {
		try {
			mDB.close();
			dbHelper.close();
		} catch (NullPointerException e) {
			Log.d("DBHandler  on close", e.toString());
		}
	}

	/**
	 * Inserts a category row with the escaped name and background; the new row id returned by
	 * insert is discarded, unlike in addAndReturnId.
	 */
	public static void add(String cat, int backg) {
		String categoryName = replaceForbiddenChars(cat);
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();

		values.put(KEY_CATEGORY, categoryName);
		values.put(KEY_BG, backg);

		mDB.insert(CATEGORY_TABLE, null, values);

	}

	/**
	 * Same insert as add, but returns the row id from SQLiteDatabase.insert, which is -1 when the
	 * insert fails.
	 */
	public static long addAndReturnId(String cat, int backg) {

		String categoryName = replaceForbiddenChars(cat);

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();

		values.put(KEY_CATEGORY, categoryName);
		values.put(KEY_BG, backg);

		return mDB.insert(CATEGORY_TABLE, null, values);
	}

	/**
	 * Reads every category and, for each one, loads its added audio through getCategoryAudio.
	 * Because that call renumbers positions, listing categories can also write position updates to
	 * the audio table.
	 */
	public static ArrayList<Category> getAllCategories() {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		ArrayList<Category> categoryList = new ArrayList<Category>();

		String selectQuery = "SELECT  * FROM " + CATEGORY_TABLE;

		Cursor cursor = mDB.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {
			do {
				Category items = new Category();

				// Column 0 is read as the id, which relies on id being the first column of the
				// categories table when selecting *.
				items.setID(Integer.parseInt(cursor.getString(0)));
				items.setName(restoreForbiddenChars(cursor.getString(cursor.getColumnIndex(KEY_CATEGORY))));
				items.setBg(cursor.getInt(cursor.getColumnIndex(KEY_BG)));
				items.setSound(getCategoryAudio(items.getID()));
				categoryList.add(items);

			} while (cursor.moveToNext());
		}
		closeCursor(cursor);

		return categoryList;
	}

	/**
	 * Returns null when no row has that id; getPreset uses this null to drop presets whose
	 * category has been deleted. A found category also loads, and may renumber, its audio.
	 */
	static public Category getCategory(int category_id) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		Category category = null;
		String query = "SELECT * from " + CATEGORY_TABLE + " WHERE id = " + category_id;
		Cursor c = mDB.rawQuery(query, null);
		if (c.moveToFirst()) {
			category = new Category();
			category.setID(Integer.parseInt(c.getString(0)));

			category.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_CATEGORY))));
			category.setBg(c.getInt(c.getColumnIndex(KEY_BG)));
			category.setSound(getCategoryAudio(category.getID()));

		}
		closeCursor(c);
		return category;

	}

	static public int getCategorySoundCount(int category_id) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int catSound = -1;
		// Counts the added audio rows in this category. COUNT(*) always yields one
		// row, so the -1 start value is never what gets returned.
		String query = "SELECT COUNT(*) from " + AUDIO_TABLE + " WHERE " + KEY_CATEGORY_ID + " = ? AND " + KEY_STATE + " = ?";
		// Both values are bound as arguments, so the category id is compared as text against the
		// integer column, which SQLite converts by the column's affinity.
		Cursor c = mDB.rawQuery(query, new String[] { String.valueOf(category_id), FileState.ADDED });
		if (c.moveToFirst()) {
			catSound = c.getInt(0);
		}
		closeCursor(c);
		return catSound;
	}

	/**
	 * Writes the escaped name and background without a lazy open, so mDB must already be open. The
	 * category id is then passed to ReloadMain.CheckColumns with false after the update is stored.
	 */
	public static void updateCategory(int id, String name, int bg) {
		String newName = replaceForbiddenChars(name);
		ContentValues values = new ContentValues();

		values.put(KEY_CATEGORY, newName);

		values.put(KEY_BG, bg);

		mDB.update(CATEGORY_TABLE, values, KEY_ID + " = ?", new String[] { String.valueOf(id) });

		ReloadMain.CheckColumns(id, false);

	}

	/**
	 * Removes the category row, passes its id to ReloadMain.CheckColumns, then removes every
	 * preset pointing at that category. Audio rows that carry this category_id are not changed
	 * here.
	 */
	public static void deleteCategory(int id) {

		mDB.delete(CATEGORY_TABLE, KEY_ID + " = ?", new String[] { String.valueOf(id) });

		ReloadMain.CheckColumns(id, false);
		deletePreset(id);

	}

	/**
	 * Returns true when a row with the same escaped path already exists and nothing is inserted,
	 * false when a new row was added. The path is escaped before being placed inside the quoted
	 * literal, so an apostrophe in a file name becomes \} and the literal stays well formed.
	 */
	public static boolean addAudio(String audio, String album, String path, String lenght, int source) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		String audioName = replaceForbiddenChars(audio);
		String audioAlbum = replaceForbiddenChars(album);
		String PATH = replaceForbiddenChars(path);

		// Starts false and becomes true only in the branch where the path lookup found a row.
		boolean fileExits = false;
		String query = "SELECT * FROM " + AUDIO_TABLE + " WHERE " + KEY_PATH + " = '" + PATH + "'";

		Cursor c = mDB.rawQuery(query, null);

		if (!c.moveToFirst()) {

			ContentValues values = new ContentValues();

			values.put(KEY_AUDIO, audioName);
			values.put(KEY_ALBUM, audioAlbum);
			values.put(KEY_PATH, PATH);
			values.put(KEY_LENGHT, lenght);
			// Integer.MAX_VALUE here puts the new entry last in its category until the next
			// renumbering.
			values.put(KEY_POSITION, default_pos);
			values.put(KEY_CATEGORY_ID, 1); // newly added audio are stored in
											// category default with id = 1;
			values.put(KEY_STATE, FileState.ADDED);
			values.put(KEY_SOURCE, source);

			mDB.insert(AUDIO_TABLE, null, values);
			closeCursor(c);
		} else {
			fileExits = true;
			closeCursor(c);
		}

		return fileExits;
	}

	/**
	 * Same duplicate check and insert as addAudio, but returns the new row id. -1 comes back both
	 * when the path already exists and when insert itself fails.
	 */
	public static long addAudioAndReturnID(String audio, String album, String path, String lenght, int source) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		String audioName = replaceForbiddenChars(audio);
		String audioAlbum = replaceForbiddenChars(album);
		String PATH = replaceForbiddenChars(path);

		long id = -1;

		String query = "SELECT * FROM " + AUDIO_TABLE + " WHERE " + KEY_PATH + " = '" + PATH + "'";

		Cursor c = mDB.rawQuery(query, null);

		if (!c.moveToFirst()) {

			ContentValues values = new ContentValues();
			values.put(KEY_AUDIO, audioName);
			values.put(KEY_ALBUM, audioAlbum);
			values.put(KEY_PATH, PATH);
			values.put(KEY_LENGHT, lenght);
			values.put(KEY_POSITION, default_pos);
			values.put(KEY_CATEGORY_ID, 1); // newly added audio are stored in
											// category default with id = 1;
			values.put(KEY_STATE, FileState.ADDED);
			values.put(KEY_SOURCE, source);

			id = mDB.insert(AUDIO_TABLE, null, values);
		}
		closeCursor(c);

		return id;
	}

	/**
	 * Existence is decided only by the escaped path; the audio argument plays no part in the
	 * lookup.
	 */
	public static boolean fileExist(String audio, String path) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		String PATH = replaceForbiddenChars(path);

		String query = "SELECT * FROM " + AUDIO_TABLE + " WHERE " + KEY_PATH + " = '" + PATH + "'";

		Cursor c = mDB.rawQuery(query, null);

		boolean exists = c.moveToFirst();
		closeCursor(c);
		return exists;
	}

	/**
	 * Returns -1 when no row matches. The path is compared as given, not passed through
	 * replaceForbiddenChars, while stored paths are escaped; the two agree for any path without '
	 * or `.
	 */
	static public int getIdAudioFile(String path) {

		int id = -1;

		String query = "SELECT " + KEY_ID + " from " + AUDIO_TABLE + " WHERE " + KEY_PATH + " = ?";

		Cursor c = mDB.rawQuery(query, new String[] { String.valueOf(path) });

		if (c.moveToFirst()) {

			id = c.getInt(0);
		}

		closeCursor(c);
		return id;
	}

	/**
	 * Returns -1 when the audio id has no row. No lazy open is done, so mDB must already be open.
	 */
	public static int getCategoryId(int audioId) {

		String query = "SELECT " + KEY_CATEGORY_ID + " from " + AUDIO_TABLE + " WHERE " + KEY_ID + " = " + audioId;
		int category_id = -1;
		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {
			category_id = c.getInt(0);

		}
		closeCursor(c);
		return category_id;
	}

	/**
	 * The rename is stored first and the category is then looked up from the same row, so the id
	 * passed to ReloadMain.CheckColumns is the category the audio currently belongs to.
	 */
	public static void updateAudio(int id, String name) {

		ContentValues values = new ContentValues();
		values.put(KEY_AUDIO, replaceForbiddenChars(name));
		mDB.update(AUDIO_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });

		int column = getCategoryId(id);
		ReloadMain.CheckColumns(column, false);
	}

	/**
	 * Moves the audio to another category at position Integer.MAX_VALUE, i.e. last; the next
	 * getCategoryAudio for that category turns it into a proper 0-based index.
	 */
	public static void updateAudio(int id, int category_id) {

		ContentValues values = new ContentValues();

		values.put(KEY_CATEGORY_ID, category_id);

		values.put(KEY_POSITION, Integer.MAX_VALUE);

		mDB.update(AUDIO_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });

	}

	/**
	 * Sets category and position together; getCategoryAudio uses this to write back the compacted
	 * indexes.
	 */
	public static void updateAudioToPos(int id, int category_id, int position) {

		ContentValues values = new ContentValues();

		values.put(KEY_CATEGORY_ID, category_id);

		values.put(KEY_POSITION, position);

		mDB.update(AUDIO_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });

	}

	/**
	 * Update the position of the sound when swapping sounds
	 */

	public static void updateAudioPos(int id, int position) {

		// Only the position column changes, so the audio stays in its current category.
		ContentValues values = new ContentValues();
		values.put(KEY_POSITION, position);
		mDB.update(AUDIO_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });

	}

	// mark the audio as coming from dropbox (source = 1)
	public static void relocateToDbx(int id) {
		// Changes only the source column, so getDropboxFiles will list the row as long as its
		// state is still added.
		ContentValues values = new ContentValues();
		values.put(KEY_SOURCE, JingleSound.SOURCE_DROPBOX);
		mDB.update(AUDIO_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });
	}

	/**
	 * Removes the row outright, unlike setRemoveState which only marks it orphaned. Player and
	 * preset rows that refer to this id are left in place.
	 */
	public static void deleteAudio(int id) {

		mDB.delete(AUDIO_TABLE, KEY_ID + " =?", new String[] { String.valueOf(id) });
	}

	/**
	 * Returns every row whose state is anything other than orphaned, in table order with no ORDER
	 * BY, so the result is not limited to added rows.
	 */
	public static ArrayList<JingleSound> getAllAudio() {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		ArrayList<JingleSound> soundList = new ArrayList<JingleSound>();

		String query = "Select * from " + AUDIO_TABLE
				+ " WHERE " + KEY_STATE + " !='" + FileState.ORPHANED + "'";

		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {
			do {
				JingleSound item = extractAudioDetails(c);
				soundList.add(item);

			} while (c.moveToNext());
		}

		closeCursor(c);

		return soundList;
	}

	/**
	 * Loads the added audio of one category ordered by position, then rewrites positions so they
	 * run 0, 1, 2 and so on. For stored positions 0, 3 and Integer.MAX_VALUE, the second and third
	 * rows are updated to 1 and 2 and the first is left alone.
	 */
	public static ArrayList<JingleSound> getCategoryAudio(int category_id) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<JingleSound> soundList = new ArrayList<JingleSound>();

		String query = "Select * from " + AUDIO_TABLE + " where " + KEY_CATEGORY_ID + " = "
				+ String.valueOf(category_id) + " AND " + KEY_STATE + "='" + FileState.ADDED + "'" + " ORDER BY "
				+ KEY_POSITION;

		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {
			do {
				JingleSound item = extractAudioDetails(c);
				soundList.add(item);

			} while (c.moveToNext());
		}

		// update positions to be 0 based indexes

		for (int i = 0; i < soundList.size(); i++) {

			// Rows already at their index are skipped, so a category whose positions are already
			// compact causes no writes.
			if (soundList.get(i).getPosition() != i) {

				updateAudioToPos(soundList.get(i).getId(), category_id, i);
				// Keeps the returned objects in step with what was just written, so callers see
				// the compacted positions.
				soundList.get(i).setPosition(i);
			}
		}

		closeCursor(c);

		return soundList;
	}

	/**
	 * Runs one raw query off the main thread and hands the resulting cursor to the listener in
	 * onPostExecute, which AsyncTask calls on the main thread.
	 */
	private static class AsyncLoader extends AsyncTask<String, Void, Cursor> {

		private DataLoaderListener mListener;

		public AsyncLoader(DataLoaderListener l) {
			mListener = l;
		}

		@Override
		protected Cursor doInBackground(String... params) {

			// Only the first string passed to execute is used as the query.
			String query = params[0];

			return mDB.rawQuery(query, null);
		}

		@Override
		protected void onPostExecute(Cursor result) {

			// The cursor is handed over open; this class does not close it.
			mListener.onDateLoadFinish(result);
		}
	}

	/**
	 * Same query as the synchronous getCategoryAudio, but rows reach the listener as a cursor and
	 * no position renumbering happens, so positions such as Integer.MAX_VALUE come back as stored.
	 */
	public static void getCategoryAudio(int category_id, DataLoaderListener l) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		String query = "Select * from " + AUDIO_TABLE + " where " + KEY_CATEGORY_ID + " = "
				+ String.valueOf(category_id) + " AND " + KEY_STATE + "='" + FileState.ADDED + "'" + " ORDER BY "
				+ KEY_POSITION;

		AsyncLoader task = new AsyncLoader(l);
		task.execute(query);
	}

	/**
	 * Counts added audio in a category. Since COUNT(*) yields a row even for an empty category,
	 * the result is 0 there rather than -1.
	 */
	static public int getCategoryAudioCount(int category_id) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int categoryAudioCount = -1;

		String query = "Select COUNT(*) from " + AUDIO_TABLE + " where " + KEY_CATEGORY_ID + " = "
				+ String.valueOf(category_id) + " AND " + KEY_STATE + "='" + FileState.ADDED + "'";

		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {

			categoryAudioCount = c.getInt(0);
		}

		closeCursor(c);

		return categoryAudioCount;
	}

	/**
	 * Lists added audio whose source column equals 2, across all categories and in no particular
	 * order.
	 */
	public static ArrayList<JingleSound> getJingleShopAudio() {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<JingleSound> soundList = new ArrayList<JingleSound>();

		// The value 2 is compared directly with the stored source column; the asynchronous
		// overload below repeats the same literal, so both must change together.
		int CAMELSOUND_SOURCE = 2;
		String query = "Select * from " + AUDIO_TABLE + " where " + KEY_SOURCE + " = " + CAMELSOUND_SOURCE + " AND "
				+ KEY_STATE + "='" + FileState.ADDED + "'";

		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {
			do {
				JingleSound item = extractAudioDetails(c);
				soundList.add(item);

			} while (c.moveToNext());
		}

		closeCursor(c);

		return soundList;
	}

	/**
	 * Asynchronous form of the query above; the listener gets the open cursor.
	 */
	public static void getJingleShopAudio(DataLoaderListener l) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		int CAMELSOUND_SOURCE = 2;
		String query = "Select * from " + AUDIO_TABLE + " where " + KEY_SOURCE + " = " + CAMELSOUND_SOURCE + " AND "
				+ KEY_STATE + "='" + FileState.ADDED + "'";

		AsyncLoader task = new AsyncLoader(l);
		task.execute(query);

	}

	/**
	 * Lists added audio whose source column equals 1 across all categories, ordered by position,
	 * which can interleave entries from different categories.
	 */
	public static ArrayList<JingleSound> getDropboxFiles() {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<JingleSound> soundList = new ArrayList<JingleSound>();

		// This literal must stay equal to the value relocateToDbx writes through
		// JingleSound.SOURCE_DROPBOX, or relocated rows will not appear here.
		int DROPBOX_SOURCE = 1;
		String query = "Select * from " + AUDIO_TABLE + " where " + KEY_SOURCE + " = " + DROPBOX_SOURCE + " AND "
				+ KEY_STATE + "='" + FileState.ADDED + "'" + " ORDER BY " + KEY_POSITION;

		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {
			do {
				JingleSound item = extractAudioDetails(c);
				soundList.add(item);

			} while (c.moveToNext());
		}

		closeCursor(c);

		return soundList;
	}

	/**
	 * Reads id, title, album, path and length by column index 0 to 4, which relies on the audio
	 * table's column order; category, position and source are looked up by name. A cursor with no
	 * source column yields SOURCE_NONE instead of failing.
	 */
	static public JingleSound extractAudioDetails(Cursor c) {

		JingleSound item = new JingleSound();

		item.setId(c.getInt(0));
		item.setTitle(restoreForbiddenChars(c.getString(1)));
		item.setAlbum(restoreForbiddenChars(c.getString(2)));
		item.setPath(restoreForbiddenChars(c.getString(3)));
		item.setLenght(c.getString(4));

		item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));
		item.setPosition(c.getInt(c.getColumnIndex(KEY_POSITION)));

		int temp = c.getColumnIndex(KEY_SOURCE);
		if (temp < 0) {
			item.setSource(JingleSound.SOURCE_NONE);
		} else {
			item.setSource(c.getInt(c.getColumnIndex(KEY_SOURCE)));
		}

		return item;
	}

	/**
	 * Counts added audio in a category by fetching the rows and taking getCount(); 0 is returned
	 * when there are none, matching getCategoryAudioCount.
	 */
	public static int getCategoryJingleNumber(int category) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		int nr = 0;

		String query = "Select * from " + AUDIO_TABLE + " where " + KEY_CATEGORY_ID + " = " + String.valueOf(category)
				+ " AND " + KEY_STATE + "='" + FileState.ADDED + "'" + " ORDER BY " + KEY_POSITION;

		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {

			nr = c.getCount();
		}

		closeCursor(c);

		return nr;
	}

	/** SYNC DATE TABLE METHODS */
	public static void updateSyncDate(String syncData) {

		// The current time is also printed to standard output before being formatted.
		Calendar c = Calendar.getInstance();
		System.out.println("Current time => " + c.getTime());

		// format the date
		SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy");
		// Date and time are formatted separately and joined with a space, giving text in the form
		// "MM/dd/yyyy HH:mm" in the device's default time zone.
		String formattedDate = df1.format(c.getTime());

		SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
		String mydate = df2.format(c.getTime());

		ContentValues values = new ContentValues();

		String all_text = formattedDate + " " + mydate;
		values.put(KEY_DATE, all_text);

		values.put(Key_TEXT, syncData);

		// Only the row with id 1 is updated; if the sync table has no such row, nothing is
		// written.
		mDB.update(SYNC_DATE_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(1) });

	}

	/**
	 * Marks the row orphaned instead of deleting it, which drops it from every query that filters
	 * on added state or excludes orphaned rows, until deleteOldFiles removes it.
	 */
	public static void setRemoveState(int id) {

		ContentValues values = new ContentValues();

		values.put(KEY_STATE, FileState.ORPHANED);

		mDB.update(AUDIO_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });

	}

	/**
	 * Reads the date of the first row in the sync table, or returns an empty string when the table
	 * is empty.
	 */
	public static String getLastSyncDate() {

		String date = "";

		String query = "select * from " + SYNC_DATE_TABLE;
		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {

			date = c.getString(c.getColumnIndex(KEY_DATE));
		}
		closeCursor(c);
		return date;
	}

	/**
	 * Joins the stored date and text with a blank line between them, for example "date\n\ntext";
	 * an empty table gives an empty string.
	 */
	public static String getLastSyncData() {

		String date = "";

		String query = "select * from " + SYNC_DATE_TABLE;
		Cursor c = mDB.rawQuery(query, null);

		if (c.moveToFirst()) {

			date = c.getString(c.getColumnIndex(KEY_DATE)) + "\n\n" + c.getString(c.getColumnIndex(Key_TEXT));
		}
		closeCursor(c);
		return date;
	}

	/**
	 * These strings are what the audio state column holds, so changing a value would stop matching
	 * rows already stored.
	 */
	public static class FileState {

		public static final String EXIST = "exits";
		public static final String ADDED = "added";
		public static final String REMOVED = "removed";
		public static final String ORPHANED = "orphaned";
	}

	/**
	 * Delete all audio entries marked as orphaned
	 */

	public static void deleteOldFiles() {

		// The literal 'orphaned' must match FileState.ORPHANED, which setRemoveState writes.
		mDB.delete(AUDIO_TABLE, KEY_STATE + " = 'orphaned'", null);

	}

	/**
	 * PRESETS TABLE METHODS
	 */

	public static ArrayList<Presets> getPresets() {

		// Lists every preset with name, category, row, id and column; the category color is not
		// read here, unlike in getPreset and getPresetForColumn.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<Presets> list = new ArrayList<Presets>();
		Presets item;

		String sql = "select * from " + PRESETS_TABLE;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {
			do {
				item = new Presets();
				item.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_NAME))));
				item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));
				item.setPresets(c.getInt(c.getColumnIndex(KEY_PRESET)));

				item.setID(c.getInt(c.getColumnIndex(KEY_ID)));
				item.setColumn(c.getInt(c.getColumnIndex(KEY_COLUMN)));

				list.add(item);

			} while (c.moveToNext());
		}

		closeCursor(c);

		return list;
	}

	/**
	 * Searches only the category of the given preset, skips orphaned rows and matches titles
	 * containing the text. The search text is escaped the same way titles are stored, so an
	 * apostrophe in the query still matches; % and _ in it act as LIKE wildcards.
	 */
	public static ArrayList<SearchModel> search(String what, Presets mPresets) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<SearchModel> list = new ArrayList<SearchModel>();
		SearchModel item;
		JingleSound jingleItem;

		int category = mPresets.getCategoryId();

		String query = "Select * from " + AUDIO_TABLE + " " + "WHERE " + KEY_STATE + " !='" + FileState.ORPHANED
				+ "' AND " + KEY_CATEGORY_ID + " = " + String.valueOf(category) + " AND " + KEY_AUDIO
				+ " LIKE ? ORDER BY " + KEY_POSITION + ";";

		// The pattern is bound as an argument, so the text is wrapped as %text% for a substring
		// match, e.g. "rock" matches any title with "rock" in it.
		Cursor c = mDB.rawQuery(query, new String[] { "%" + replaceForbiddenChars(what) + "%" });

		if (c.moveToFirst()) {
			// Counts results so each item's position is its index among the matches, not the
			// stored position.
			int i = 0;
			do {
				item = new SearchModel();
				jingleItem = new JingleSound();

				jingleItem.setId(c.getInt(0));
				jingleItem.setTitle(restoreForbiddenChars(c.getString(1)));
				jingleItem.setAlbum(restoreForbiddenChars(c.getString(2)));
				jingleItem.setPath(restoreForbiddenChars(c.getString(3)));
				jingleItem.setLenght(c.getString(4));

				// position replaced with the index in the results
				item.setPosition(i);
				item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));

				item.setJingle(jingleItem);
				item.setPreset(mPresets);
				item.setTitle(jingleItem.getTitle());
				list.add(item);
				i++;
			} while (c.moveToNext());
		}

		closeCursor(c);

		return list;
	}

	/**
	 * Searches titles across a set of categories, inside the list when in is true and outside it
	 * when false, and orders matches by title. Positions come from the stored column and the
	 * preset is left null.
	 */
	public static ArrayList<SearchModel> searchInLoadesCategories(String what, ArrayList<Integer> loadedCategoriesId,
			boolean in) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		String mystring = "";

		for (Integer s : loadedCategoriesId) {

			// Each id is followed by a comma, so [3, 7] builds "3,7,"; the string then goes
			// through Utilities.removeLastChar before being placed in the parentheses.
			mystring = mystring + s + ",";

		}
		String isIn = " IN ";

		if (!in) {
			isIn = " NOT IN ";
		}

		ArrayList<SearchModel> list = new ArrayList<SearchModel>();
		SearchModel item;
		JingleSound jingleItem;
		mystring = Utilities.removeLastChar(mystring);
		String query = "Select * from " + AUDIO_TABLE + " " + "WHERE " + KEY_STATE + " !='" + FileState.ORPHANED
				+ "' AND " + KEY_CATEGORY_ID + isIn + "(" + mystring + ")" + " AND " + KEY_AUDIO
				+ " LIKE ? ORDER BY " + KEY_AUDIO + ";";

		Cursor c = mDB.rawQuery(query, new String[] { "%" + replaceForbiddenChars(what) + "%" });

		if (c.moveToFirst()) {

			do {
				item = new SearchModel();
				jingleItem = new JingleSound();

				jingleItem.setId(c.getInt(0));
				jingleItem.setTitle(restoreForbiddenChars(c.getString(1)));
				jingleItem.setAlbum(restoreForbiddenChars(c.getString(2)));
				jingleItem.setPath(restoreForbiddenChars(c.getString(3)));
				jingleItem.setLenght(c.getString(4));

				item.setPosition(c.getInt(c.getColumnIndex(KEY_POSITION)));
				item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));

				item.setJingle(jingleItem);
				item.setTitle(jingleItem.getTitle());
				item.setPreset(null);
				list.add(item);
			} while (c.moveToNext());
		}

		closeCursor(c);

		return list;

	}

	/*
	 * Update the preset with the given id
	 */

	public static void updatePresets(int id, int colum, int preset, String name, int categoryId) {
		// Overwrites name, row, category and column of the preset with this id; the name is stored
		// as given, and addPreset passes it already escaped. The category color is not changed
		// here.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();

		values.put(KEY_NAME, name);

		values.put(KEY_PRESET, preset);
		values.put(KEY_CATEGORY_ID, categoryId);
		values.put(KEY_COLUMN, colum);

		mDB.update(PRESETS_TABLE, values, KEY_ID + " =?", new String[] { String.valueOf(id) });

	}

	/**
	 * Saves the given preset information, updating it if a preset already
	 * exists at that position
	 * 
	 * @param colum
	 *            column of the field
	 * @param preset
	 *            position in the column
	 * @param name
	 *            preset name
	 */

	public static void addPreset(int colum, int preset, String name, int category, int color) {

		// A grid slot is identified by column plus row, and at most one row per slot is kept
		// through this method: an existing slot is updated, otherwise a new row is inserted.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		String PRESET_NAME = replaceForbiddenChars(name);

		String sql = "select * from " + PRESETS_TABLE + " where " + KEY_COLUMN + " = " + colum + " and " + KEY_PRESET
				+ " = " + preset;

		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) { // preset already in db, update it

			Log.d("DbHandler addPreset", "preset already exits");

			int id = c.getInt(c.getColumnIndex(KEY_ID));

			// On this branch the color argument is not written, so a slot keeps its earlier
			// category color when reassigned.
			updatePresets(id, colum, preset, PRESET_NAME, category);

			closeCursor(c);

		} else {

			ContentValues values = new ContentValues();

			values.put(KEY_NAME, PRESET_NAME);
			values.put(KEY_COLUMN, colum);
			values.put(KEY_PRESET, preset);
			values.put(KEY_CATEGORY_ID, category);
			values.put(KEY_CATEGORY_COLOR, color);
			mDB.insert(PRESETS_TABLE, null, values);

			closeCursor(c);
		}
	}

	/*
	 * Remove the preset at the given column and position
	 */
	public static void removePreset(int colum, int preset) {

		// Removes whatever preset sits at that column and row; no lazy open is done, so mDB must
		// be open.
		mDB.delete(PRESETS_TABLE, KEY_COLUMN + "=? AND " + KEY_PRESET + "=?",
				new String[] { String.valueOf(colum), String.valueOf(preset) });
	}

	/**
	 * Get the preset from DB for the given position (row and column)
	 * 
	 * @param column
	 *            column
	 * @param preset
	 *            row
	 * @return Presets object with these details, or null if missing or its
	 *         category no longer exists
	 */
	public static Presets getPreset(int column, int preset) {

		// Returns null when the slot is empty and also when the preset's category no longer
		// exists.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		Presets item = null;

		String sql = "select * from " + PRESETS_TABLE + " where " + KEY_COLUMN + " = " + column + " and " + KEY_PRESET
				+ " = " + preset;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			item = new Presets();
			item.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_NAME))));

			item.setID(c.getInt(c.getColumnIndex(KEY_ID)));
			item.setColumn(c.getInt(c.getColumnIndex(KEY_COLUMN)));
			item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));
			item.setPresets(c.getInt(c.getColumnIndex(KEY_PRESET)));

			// The category color is read here, so this row must have been created by addPreset for
			// the color to be set.
			item.setCategoryColor(c.getInt(c.getColumnIndex(KEY_CATEGORY_COLOR)));

			/* Preset data is returned only if the category still exists */

			if (getCategory(item.getCategoryId()) == null) {

				// The existence check goes through getCategory, which also loads that category's
				// audio and may write renumbered positions.
				item = null;
			}

		}

		closeCursor(c);

		return item;

	}

	/**
	 * 
	 * Extracts all presets for a given column
	 * 
	 * @param column
	 *            which column want to search
	 * @return arrayList with all object in that column
	 * 
	 */
	public static ArrayList<Presets> getPresetForColumn(int column) {

		// Returns every preset in one column, including color, without checking whether each
		// category still exists.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<Presets> list = new ArrayList<Presets>();
		Presets item;

		String sql = "select * from " + PRESETS_TABLE + " where " + KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			do {
				item = new Presets();
				item.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_NAME))));

				item.setID(c.getInt(c.getColumnIndex(KEY_ID)));
				item.setColumn(c.getInt(c.getColumnIndex(KEY_COLUMN)));
				item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));
				item.setPresets(c.getInt(c.getColumnIndex(KEY_PRESET)));

				item.setCategoryColor(c.getInt(c.getColumnIndex(KEY_CATEGORY_COLOR)));

				list.add(item);
			} while (c.moveToNext());
		}

		closeCursor(c);

		return list;
	}

	/**
	 * Returns the presets for a category id, with color; same rows as getPresetsWithCategoryId,
	 * which leaves color out.
	 */
	public static ArrayList<Presets> getPreset(int category_id) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<Presets> list = new ArrayList<Presets>();
		Presets item;

		String sql = "select * from " + PRESETS_TABLE + " where " + KEY_CATEGORY_ID + " = " + category_id;

		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {
			do {
				item = new Presets();
				item.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_NAME))));

				item.setID(c.getInt(c.getColumnIndex(KEY_ID)));
				item.setColumn(c.getInt(c.getColumnIndex(KEY_COLUMN)));
				item.setCategoryId(c.getInt(c.getColumnIndex(KEY_CATEGORY_ID)));
				item.setPresets(c.getInt(c.getColumnIndex(KEY_PRESET)));

				item.setCategoryColor(c.getInt(c.getColumnIndex(KEY_CATEGORY_COLOR)));

				list.add(item);

			} while (c.moveToNext());
		}

		closeCursor(c);

		return list;
	}

	/*
	 * 
	 * Extract preset data from db
	 */

	public static ArrayList<Presets> getPresetsWithCategoryId(int categoryId) {

		// Returns the presets for a category id without reading the category color.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ArrayList<Presets> presetList = new ArrayList<Presets>();

		String selectQuery = "select * from " + PRESETS_TABLE + " where " + KEY_CATEGORY_ID + " = " + categoryId;

		Cursor cursor = mDB.rawQuery(selectQuery, null);

		Presets item;

		if (cursor.moveToFirst()) {
			do {
				item = new Presets();

				item.setName(restoreForbiddenChars(cursor.getString(cursor.getColumnIndex(KEY_NAME))));
				item.setCategoryId(cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_ID)));
				item.setPresets(cursor.getInt(cursor.getColumnIndex(KEY_PRESET)));

				item.setID(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
				item.setColumn(cursor.getInt(cursor.getColumnIndex(KEY_COLUMN)));

				presetList.add(item);
			} while (cursor.moveToNext());
		}

		closeCursor(cursor);

		return presetList;
	}

	/**
	 * The argument is a category id, not a preset id, so every preset pointing at that category is
	 * removed.
	 */
	public static void deletePreset(int catId) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		mDB.delete(PRESETS_TABLE, KEY_CATEGORY_ID + " =?", new String[] { String.valueOf(catId) });
	}

	/**
	 * DOCKING TABLE METHODS
	 */
	/** Extract all docking presets saved in db */

	public static ArrayList<DuckingPresets> getDockingPresets() {

		// No lazy open is done here, and the ignore-transition flag is not read into the results,
		// unlike in getDockPreset.
		ArrayList<DuckingPresets> dockSettings = new ArrayList<DuckingPresets>();

		String sql = "select * from " + DOCKING_TABLE;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {
			do {
				DuckingPresets dock = new DuckingPresets();

				dock.setPosition(c.getInt(c.getColumnIndex(KEY_POSITION)));
				dock.setDock(c.getInt(c.getColumnIndex(KEY_DOCKING_TIME)));
				dock.setFadeIn(c.getInt(c.getColumnIndex(KEY_FADE_IN_TIME)));
				dock.setFadeOut(c.getInt(c.getColumnIndex(KEY_FADE_OUT_TIME)));
				dock.setExitTime(c.getInt(c.getColumnIndex(KEY_EXIT_TIME)));

				dock.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_NAME))));

				dockSettings.add(dock);
			} while (c.moveToNext());
		}

		closeCursor(c);

		return dockSettings;
	}

	/**
	 * Updates the docking row at this position and stores the flag as 1 or 0. Nothing is inserted,
	 * so a position without a row is left unchanged; the name is untouched.
	 */
	public static void updateDockingPreset(int pos, int docking, int fadeIn, int fadeOut, int exitTime,
			boolean ignoreTransition) {

		ContentValues values = new ContentValues();

		values.put(KEY_DOCKING_TIME, docking);

		values.put(KEY_FADE_IN_TIME, fadeIn);
		values.put(KEY_FADE_OUT_TIME, fadeOut);
		values.put(KEY_EXIT_TIME, exitTime);

		if (ignoreTransition) {

			values.put(KEY_IGNORE_GLOBAL_SETTINGS, 1);

		} else {
			values.put(KEY_IGNORE_GLOBAL_SETTINGS, 0);
		}

		mDB.update(DOCKING_TABLE, values, KEY_POSITION + " =? ", new String[] { String.valueOf(pos) });

	}

	public static void updateDockingPresetName(int pos, String docking_name) {

		// Only the name column changes, on an existing row at that position; no row is inserted
		// when none exists.
		ContentValues values = new ContentValues();

		values.put(KEY_NAME, docking_name);
		mDB.update(DOCKING_TABLE, values, KEY_POSITION + " =? ", new String[] { String.valueOf(pos) });

	}

	/**
	 * Extract the docking preset stored at the given position
	 * 
	 * @param position
	 *            position of the docking preset
	 * @return the docking preset, or null if none exists
	 */
	static public DuckingPresets getDockPreset(int position) {

		// Returns null when no docking row has that position.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		DuckingPresets dock = null;

		String sql = "select * from " + DOCKING_TABLE + " where " + KEY_POSITION + " = " + position;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			dock = new DuckingPresets();

			dock.setPosition(c.getInt(c.getColumnIndex(KEY_POSITION)));
			dock.setDock(c.getInt(c.getColumnIndex(KEY_DOCKING_TIME)));
			dock.setFadeIn(c.getInt(c.getColumnIndex(KEY_FADE_IN_TIME)));
			dock.setFadeOut(c.getInt(c.getColumnIndex(KEY_FADE_OUT_TIME)));
			dock.setExitTime(c.getInt(c.getColumnIndex(KEY_EXIT_TIME)));

			dock.setName(restoreForbiddenChars(c.getString(c.getColumnIndex(KEY_NAME))));

			dock.setIgnoreTransition(c.getInt(c.getColumnIndex(KEY_IGNORE_GLOBAL_SETTINGS)) > 0);

		}

		closeCursor(c);

		return dock;
	}

	/**
	 * PLAYER TABLE METHODS
	 */

	public static int getPlayerDock(int jingleid, int category) {

		// Returns the docking preset stored for this jingle and column, or -1 when the pair has no
		// player row; the category argument is compared against the column field.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int position = -1;
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingleid + " and "
				+ KEY_COLUMN + " = " + category;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			position = c.getInt(c.getColumnIndex(KEY_DOCK_PRESET));
		}

		closeCursor(c);
		return position;
	}

	/**
	 * Looks for the player row of this jingle and column; if found only the dock value is updated,
	 * otherwise a new row is inserted with jingle id, column and dock. Columns not put on insert
	 * get whatever default the table defines. Every setter below follows the same
	 * select-then-update-or-insert pattern.
	 */
	public static void updatePlayerDock(int dock, int newJingleSoundId, int category) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();

		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + newJingleSoundId + " and "
				+ KEY_COLUMN + " = " + category;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_DOCK_PRESET, dock);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?", new String[] { String.valueOf(newJingleSoundId), String.valueOf(category) });

			closeCursor(c);

		} else {
			closeCursor(c);
			values.put(KEY_JINGLE_ID, newJingleSoundId);
			values.put(KEY_DOCK_PRESET, dock);
			values.put(KEY_COLUMN, category);
			mDB.insert(PLAYERS_TABLE, null, values);

		}

	}

	/*
	 * Extract the volume value from db, for a given jingle and column
	 * 
	 * @return stored volume, 50 by default
	 */
	public static int getPlayerVolume(int jingleid, int column) {

		// Returns 50 when the jingle and column have no player row.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int vol = 50;

		// Skips the query if the database is still not open after the lazy open, leaving the
		// default of 50.
		if (mDB != null && mDB.isOpen()) {

			String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingleid + " and "
					+ KEY_COLUMN + " = " + column;
			Cursor c = mDB.rawQuery(sql, null);

			if (c.moveToFirst()) {

				vol = c.getInt(c.getColumnIndex(KEY_VOLUME));

			}

			closeCursor(c);
		}
		return vol;
	}

	/**
	 * The throws clause makes callers handle Exception even though the body throws no checked
	 * exception. The row is updated when the pair exists and inserted otherwise.
	 */
	public static void updatePlayerVolume(int vol, int jingle_id, int column) throws Exception {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
				+ KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_VOLUME, vol);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?", new String[] { String.valueOf(jingle_id), String.valueOf(column) });

			closeCursor(c);

		} else {
			values.put(KEY_JINGLE_ID, jingle_id);
			values.put(KEY_VOLUME, vol);
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);

			closeCursor(c);
		}
	}

	// PAN VALUE

	public static int getPlayerPanValue(int jingleid, int column) {

		// Falls back to DBHelper.PAN_VALUE when no player row exists for the pair.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		int panValue = DBHelper.PAN_VALUE;

		if (mDB != null && mDB.isOpen()) {

			String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingleid + " and "
					+ KEY_COLUMN + " = " + column;
			Cursor c = mDB.rawQuery(sql, null);

			if (c.moveToFirst()) {

				panValue = c.getInt(c.getColumnIndex(KEY_PAN_VALUE));

			}

			closeCursor(c);
		}
		return panValue;
	}

	/**
	 * Upserts only the pan value for the jingle and column pair.
	 */
	public static void updatePlayerPanValue(int panValue, int jingle_id, int column) throws Exception {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
				+ KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_PAN_VALUE, panValue);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?", new String[] { String.valueOf(jingle_id), String.valueOf(column) });

			closeCursor(c);

		} else {
			values.put(KEY_JINGLE_ID, jingle_id);
			values.put(KEY_PAN_VALUE, panValue);
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);

			closeCursor(c);
		}
	}

	/**
	 * Upserts only the loop start point; the end point and loop flag keep their stored or default
	 * values.
	 */
	public static void saveStartPoint(int jingle_id, int startPoint, int column) throws Exception {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
				+ KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_LOOP_START, startPoint);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?", new String[] { String.valueOf(jingle_id), String.valueOf(column) });

			closeCursor(c);

		} else {
			values.put(KEY_JINGLE_ID, jingle_id);
			values.put(KEY_LOOP_START, startPoint);
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);

			closeCursor(c);
		}
	}

	/**
	 * Upserts only the loop end point for this jingle and column.
	 */
	public static void saveEndPoint(int jingle_id, int endPoint, int column) throws Exception {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
				+ KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_LOOP_END, endPoint);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?", new String[] { String.valueOf(jingle_id), String.valueOf(column) });

			closeCursor(c);

		} else {
			values.put(KEY_JINGLE_ID, jingle_id);
			values.put(KEY_LOOP_END, endPoint);
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);

			closeCursor(c);
		}

	}

	/**
	 * Upserts only the loop flag; the boolean is stored by SQLite as 1 or 0.
	 */
	public static void saveLoopState(int jingle_id, boolean isLoop_on, int column) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
				+ KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_IS_LOOP_ON, isLoop_on);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?",
					new String[] { String.valueOf(jingle_id), String.valueOf(column) });

			closeCursor(c);

		} else {
			closeCursor(c);
			values.put(KEY_JINGLE_ID, jingle_id);
			values.put(KEY_IS_LOOP_ON, isLoop_on);
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);
		}
	}

	/**
	 * Returns a fresh LoopPresets with its own defaults when no row exists; otherwise fills start,
	 * end and the flag, reading any non-zero flag as true.
	 */
	public static LoopPresets getLoopingSets(int jingle_id, int column) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		LoopPresets results = new LoopPresets();

		if (mDB != null && mDB.isOpen()) {

			String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
					+ KEY_COLUMN + " = " + column;
			Cursor c = mDB.rawQuery(sql, null);

			if (c.moveToFirst()) {

				results.setLoopEndPos(c.getInt(c.getColumnIndex(KEY_LOOP_END)));
				results.setLoopStartPos(c.getInt(c.getColumnIndex(KEY_LOOP_START)));
				results.setLooping(c.getInt(c.getColumnIndex(KEY_IS_LOOP_ON)) != 0);

			}
			closeCursor(c);
		}

		return results;
	}

	/**
	 * Writes the flag, start and end together in one update or insert, so the three stay
	 * consistent, unlike the single-field setters above.
	 */
	public static void updatePlayerLooping(LoopPresets looping_mode, int jingle_id, int column) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingle_id + " and "
				+ KEY_COLUMN + " = " + column;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_IS_LOOP_ON, looping_mode.isLooping());
			values.put(KEY_LOOP_END, looping_mode.getLoopEndPoint());
			values.put(KEY_LOOP_START, looping_mode.getLoopStartPoint());
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?",
					new String[] { String.valueOf(jingle_id), String.valueOf(column) });

			closeCursor(c);

		} else {
			closeCursor(c);
			values.put(KEY_JINGLE_ID, jingle_id);
			values.put(KEY_IS_LOOP_ON, looping_mode.isLooping());
			values.put(KEY_LOOP_END, looping_mode.getLoopEndPoint());
			values.put(KEY_LOOP_START, looping_mode.getLoopStartPoint());
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);

		}
	}

	/**
	 * All six cue fields are put before the branch, so the update and the insert both carry them;
	 * the insert adds only the jingle id and column as keys.
	 */
	public static void updatePlayerCueOptions(int jingleId, int column, int cueState, int cueStartTime, int cueEndTime,
			int manualCueStart, int manualCueEnd, String dataWaveFilePath) {

		ContentValues values = new ContentValues();

		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		// The waveform path is escaped like other paths and restored by getCueSettings.
		String DATA_WAVE_PATH = replaceForbiddenChars(dataWaveFilePath);

		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingleId + " and "
				+ KEY_COLUMN + " = " + column;

		Cursor c = mDB.rawQuery(sql, null);

		values.put(KEY_CUE_STATE, cueState);
		values.put(KEY_CUE_START_TIME, cueStartTime);
		values.put(KEY_CUE_END_TIME, cueEndTime);
		values.put(KEY_MANUAL_CUE_START_TIME, manualCueStart);
		values.put(KEY_MANUAL_CUE_END_TIME, manualCueEnd);
		values.put(KEY_DATA_WAVEFORM, DATA_WAVE_PATH);

		if (c.moveToFirst()) {

			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?", new String[] { String.valueOf(jingleId), String.valueOf(column) });

		} else {

			values.put(KEY_JINGLE_ID, jingleId);
			values.put(KEY_COLUMN, column);
			mDB.insert(PLAYERS_TABLE, null, values);

		}
		closeCursor(c);
	}

	/**
	 * Returns a CueModel with its own defaults when the pair has no row; otherwise every cue field
	 * is filled and the waveform path is restored.
	 */
	static public CueModel getCueSettings(int jingleId, int column) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		CueModel c = new CueModel();

		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingleId + " and "
				+ KEY_COLUMN + " = " + column;

		Cursor cursor = mDB.rawQuery(sql, null);

		if (cursor.moveToFirst()) {

			c.setCueState(cursor.getInt(cursor.getColumnIndex(KEY_CUE_STATE)));
			c.setCueInTime(cursor.getInt(cursor.getColumnIndex(KEY_CUE_START_TIME)));
			c.setCueOutTime(cursor.getInt(cursor.getColumnIndex(KEY_CUE_END_TIME)));
			c.setManualCueInTime(cursor.getInt(cursor.getColumnIndex(KEY_MANUAL_CUE_START_TIME)));
			c.setManualCueOutTime(cursor.getInt(cursor.getColumnIndex(KEY_MANUAL_CUE_END_TIME)));
			c.setWaveformFile(restoreForbiddenChars(cursor.getString(cursor.getColumnIndex(KEY_DATA_WAVEFORM))));

		}
		closeCursor(cursor);

		return c;
	}

	/**
	 * General methods
	 */

	public static void closeCursor(Cursor c) {
		// Lets callers close a cursor without checking it themselves; a null cursor is ignored.
		if (c != null) {
			c.close();
		}
	}

	/**
	 * 
	 * Characters not permitted in a sql string (' and `) are replaced with \}
	 * 
	 * @param string
	 *            string to correct
	 * @return corrected string
	 */

	public static String replaceForbiddenChars(String string) {

		// Both ' and ` become the two characters \}, so "Rock 'n' Roll" is stored as "Rock \}n\}
		// Roll". Null is returned unchanged.
		if (string != null) {
			// Pattern.quote makes the quote a literal pattern, and in the replacement "\\\\}"
			// reaches the regex engine as \\}, which produces one backslash followed by }.
			string = string.replaceAll(java.util.regex.Pattern.quote("'"), "\\\\}");
			string = string.replaceAll(java.util.regex.Pattern.quote("`"), "\\\\}");

		}

		return string;
	}

	/**
	 * 
	 * restore string to initial state
	 * 
	 * @param string
	 *            string to restore
	 * @return String with \} replaced by '
	 */

	public static String restoreForbiddenChars(String string) {

		// Every \} turns back into an apostrophe, so "Rock \}n\} Roll" reads as "Rock 'n' Roll"; a
		// stored \} that came from a backtick also comes back as an apostrophe. Null is returned
		// unchanged.
		if (string != null) {
			string = string.replaceAll(java.util.regex.Pattern.quote("\\}"), "'");

		}

		return string;
	}

	/**
	 * 
	 * Create an json object from db tables
	 */

	public static JSONObject toJson() {
		// Builds one object keyed by table name holding the rows of the audio, category, docking,
		// player and preset tables; the sync table is not included.
		JSONObject json = new JSONObject();

		try {
			json.put(AUDIO_TABLE, tableToJsonArray(AUDIO_TABLE));
			json.put(CATEGORY_TABLE, tableToJsonArray(CATEGORY_TABLE));
			json.put(DOCKING_TABLE, tableToJsonArray(DOCKING_TABLE));
			json.put(PLAYERS_TABLE, tableToJsonArray(PLAYERS_TABLE));
			json.put(PRESETS_TABLE, tableToJsonArray(PRESETS_TABLE));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

	/**
	 * Turns every row into an object of column name to string value, with SQL NULL written as an
	 * empty string, so numbers come out as text such as "12". An empty table gives an empty array
	 * because isAfterLast is already true after moveToFirst.
	 */
	public static JSONArray tableToJsonArray(String tableName) {
		String searchQuery = "SELECT  * FROM " + tableName;
		Cursor cursor = mDB.rawQuery(searchQuery, null);

		JSONArray resultSet = new JSONArray();

		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			int totalColumn = cursor.getColumnCount();

			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {

						// getString returns the textual form of integer columns too, so every
						// value in the JSON is a string.
						if (cursor.getString(i) != null) {
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							rowObject.put(cursor.getColumnName(i), "");
						}
					} catch (Exception e) {
						// A failure on one column is logged and that column is left out, while the
						// rest of the row is still added.
						Log.d("IJIGLE", e.getMessage());
					}

				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}

		cursor.close();
		return resultSet;
	}

	/**
	 * Hands the JSON and the open connection to JSQLite and calls persist. JSON and SQLite errors
	 * are only logged, so the caller gets no sign that the import failed.
	 */
	public static void createDataBaseFromJson(JSONObject json) {
		try {
			JSQLite jsql = new JSQLite(json, mDB);
			jsql.persist();
		} catch (JSONException ex) {
			Log.w("IJIGLE", ex.toString());
		} catch (SQLiteException sqe) {
			Log.w("IJIGLE", sqe.toString());
		}

	}

	public static void deleteall(String tableName) {
		// Deletes every row of the named table but keeps the table itself.
		if (mDB == null || !mDB.isOpen()) {
			open();
		}
		mDB.delete(tableName, null, null);
	}

	/**
	 * Does nothing when the columns are equal. Otherwise any row this sound already has in the new
	 * column is deleted first, so that moving the old row there leaves one row for the pair
	 * instead of two.
	 */
	public static void movePlayerTo(int newColumnSet, int oldColumnSet, Player player) {

		if (newColumnSet != oldColumnSet) {

			int id = player.sound.getId();

			deletePlayer(id, newColumnSet);
			updatePlayerColumn(id, newColumnSet, oldColumnSet);

		}
	}

	/**
	 * Changes the column of the player row for this jingle from oldColumn to newColumn; when no
	 * row exists at oldColumn nothing is changed.
	 */
	public static void updatePlayerColumn(int jingleId, int newColumn, int oldColumn) {

		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		ContentValues values = new ContentValues();
		String sql = "select * from " + PLAYERS_TABLE + " where " + KEY_JINGLE_ID + " = " + jingleId + " and "
				+ KEY_COLUMN + " = " + oldColumn;
		Cursor c = mDB.rawQuery(sql, null);

		if (c.moveToFirst()) {

			values.put(KEY_COLUMN, newColumn);
			mDB.update(PLAYERS_TABLE, values, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?",
					new String[] { String.valueOf(jingleId), String.valueOf(oldColumn) });

			closeCursor(c);

		} else {
			closeCursor(c);
		}

	}

	/**
	 * Deletes the player row for this jingle and column pair; other columns' rows for the same
	 * jingle stay.
	 */
	public static void deletePlayer(int sound_id, int column_id) {
		if (mDB == null || !mDB.isOpen()) {
			open();
		}

		mDB.delete(PLAYERS_TABLE, KEY_JINGLE_ID + " =? AND " + KEY_COLUMN + " = ?",
				new String[] { String.valueOf(sound_id), String.valueOf(column_id) });

	}

	/**
	 * Exposes the Integer.MAX_VALUE position given to new audio so callers can recognise entries
	 * not yet renumbered.
	 */
	static public int getDefault_pos() {
		return default_pos;
	}

}
