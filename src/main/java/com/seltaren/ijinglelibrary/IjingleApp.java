package com.seltaren.ijinglelibrary;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.backendless.Backendless;

/**
 * Application class for iJingle; initializes Backendless on startup.
 */
public class IjingleApp extends MultiDexApplication {

    @Override
    public void onCreate() {
        // Initializing Backendless here sets it up before any activity of the app runs, using the
        // free-tier app id and secret from resources.
        super.onCreate();
        Log.e("ijingle","is it this class?");
        // connect to Backendless with the app id and secret from resources
        Backendless.initApp(this, getResources().getString(R.string.backendless_app_id_free),
                getResources().getString(R.string.backendless_secret_free));

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
