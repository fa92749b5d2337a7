/*
 * Holds an Activity reference and an AsyncTask slot for GCM registration, and declares no methods.
 */
package com.seltaren.ijinglelibrary.GCM;

import android.app.Activity;
import android.os.AsyncTask;

public class GCMHelper {

    private Activity mActivity;
    AsyncTask<Void, Void, Void> mRegisterTask;
}
