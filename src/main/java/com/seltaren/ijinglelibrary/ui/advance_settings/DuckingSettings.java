/*
 * Shares one set of ducking presets across the UI and loads them from the database on a background
 * thread, calling an optional listener when done.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.model.DuckingPresets;

public class DuckingSettings {

	private static DuckingSettings sInstance;
	public static synchronized void initInstance()
	{
	    // Each call replaces the instance and drops presets already loaded.
	    sInstance = new DuckingSettings();
	}
	
	public static DuckingSettings getInstance()
	{
	    // Return the instance
	    return sInstance;
	}
	
	private LoadingSettingsInterface mListener;
	
	/**
	 * Private constructor
	 */
	private DuckingSettings()
	{
}
	private DuckingPresets[] mPresets=new DuckingPresets[10];
	
	 
	public void getPresetsFromDB(LoadingSettingsInterface listener){
		mListener=listener;
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// toArray fills the ten-slot array when the list fits and leaves the unused slots
				// null; a longer list gets a larger array.
				mPresets=DBHandler.getDockingPresets().toArray(new DuckingPresets[10]);
				if(mListener!=null)
					mListener.onFinish();
			}
	});
		thread.start();
	}

	public DuckingPresets getDuckingPreset(int pos){
		// Returns null for slots not loaded yet.
		return mPresets[pos];
	}


	
	public interface LoadingSettingsInterface{
		public void onFinish();
	}
	
}
