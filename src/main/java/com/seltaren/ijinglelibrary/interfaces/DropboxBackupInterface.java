/*
 * Single callback invoked once a Dropbox backup upload has finished.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface DropboxBackupInterface  {

    void onUploadFinish();
}
