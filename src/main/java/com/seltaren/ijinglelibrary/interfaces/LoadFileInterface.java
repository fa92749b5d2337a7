/*
 * Reports that loading finished, passing the file name and the Activity.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.app.Activity;

public interface LoadFileInterface {
    public void loadComplete(String filename,Activity a);
}
