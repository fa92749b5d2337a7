package com.seltaren.ijinglelibrary.DB.JSQL;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes a database exported by DBHandler.toJson back into a SQLite database. The JSON holds one
 * array of rows per table, {table: [{column: "value", ...}, ...]}, with every value as a string
 * and SQL NULL exported as "".
 */
public class JSQLite {

	private final JSONObject mJson;
	private final SQLiteDatabase mDB;

	public JSQLite(JSONObject json, SQLiteDatabase db) {
		mJson = json;
		mDB = db;
	}

	/**
	 * Replaces the rows of every table named in the JSON with the rows given there, ids included,
	 * so presets, players and audio keep pointing at the same rows. Tables the JSON does not name
	 * are left alone; names that are not tables of this database and columns the table does not
	 * have are skipped, and columns missing from a row get their default. "" goes back to NULL in
	 * columns that allow it. Everything runs in one transaction, so on an error nothing changes.
	 */
	public void persist() throws JSONException {
		mDB.beginTransaction();
		try {
			Iterator<String> tables = mJson.keys();
			while (tables.hasNext()) {
				String table = tables.next();
				Map<String, Boolean> columns = getColumns(table);
				if (columns.isEmpty()) {
					continue;
				}
				JSONArray rows = mJson.getJSONArray(table);
				mDB.delete(table, null, null);
				for (int i = 0; i < rows.length(); i++) {
					mDB.insertOrThrow(table, null, toValues(rows.getJSONObject(i), columns));
				}
			}
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
	}

	private static ContentValues toValues(JSONObject row, Map<String, Boolean> columns) throws JSONException {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Boolean> column : columns.entrySet()) {
			String name = column.getKey();
			if (!row.has(name)) {
				continue;
			}
			String value = row.getString(name);
			if (value.isEmpty() && column.getValue()) {
				values.putNull(name);
			} else {
				values.put(name, value);
			}
		}
		return values;
	}

	/**
	 * Column names of the table, each mapped to whether it accepts NULL. Empty when the database
	 * has no such table.
	 */
	private Map<String, Boolean> getColumns(String table) {
		Map<String, Boolean> columns = new LinkedHashMap<String, Boolean>();
		Cursor c = mDB.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		boolean exists = c.moveToFirst();
		c.close();
		if (!exists) {
			return columns;
		}
		// A table name cannot be bound as a parameter; it was checked against sqlite_master above.
		c = mDB.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
		int nameIndex = c.getColumnIndex("name");
		int notNullIndex = c.getColumnIndex("notnull");
		while (c.moveToNext()) {
			columns.put(c.getString(nameIndex), c.getInt(notNullIndex) == 0);
		}
		c.close();
		return columns;
	}
}
