package com.seltaren.ijinglelibrary.custom;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * CursorLoader for the media selector. A query the provider refuses (no storage permission, a
 * column the device does not have) gives a null cursor instead of crashing the loader thread;
 * GetAudioFileTask then scans the storage folders itself.
 */
public class MyCursorLoader extends CursorLoader {

	public MyCursorLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public Cursor loadInBackground() {
		try {
			return super.loadInBackground();
		} catch (RuntimeException e) {
			Log.e("MyCursorLoader", e.toString());
			return null;
		}
	}
}
