/*
 * Reports a finished download with the saved file path and the Activity.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.app.Activity;

public interface DownloadFileInterface {
    public void downloadComplete(String savefile,Activity a);
}
