/*
 * Reads text assets as UTF-8 off the main thread and passes the text to a LoadFileInterface while
 * the activity is still active. Each given path is read, but the response is reassigned each time,
 * so only the last path's text is returned. With no paths, the result is an empty string.
 */
package com.seltaren.ijinglelibrary.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.seltaren.ijinglelibrary.interfaces.LoadFileInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class LoadFileTask extends AsyncTask<String, Void, String> {
	public LoadFileInterface mylistner;
	public Activity activity;
	public LoadFileTask(LoadFileInterface listener, Activity activity) {
		this.mylistner = listener;
		this.activity=activity;
	}
	@Override
	protected String doInBackground(String... paths) {
		String response = "";
		for (String path : paths) {
		Writer writer = null;
		try {
			writer = new StringWriter();
			final InputStream asset = activity.getResources().getAssets().open(path);
			// Text is copied in chunks of 2048 characters until read returns -1.
			final char[] buffer = new char[2048];
			Reader reader = new BufferedReader(new InputStreamReader(asset, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
			asset.close();
		} catch (Exception e) {
		}
		response = writer.toString();
		}
		return response;
	}
	protected void onProgressUpdate(Integer... progress) {
	}
	@Override
	protected void onPostExecute(String result) {
		if(!activity.isFinishing())	mylistner.loadComplete(result, activity);
	}
}
