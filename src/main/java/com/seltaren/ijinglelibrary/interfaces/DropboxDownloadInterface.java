/*
 * Tracks each Dropbox download by its list position through start, progress, completion and close.
 * Completion passes a success flag, the DownloadDropboxFile task and the file's DropboxFileModel.
 * A cancel passes only the task.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.tasks.DownloadDropboxFile;

public interface DropboxDownloadInterface {

    //start downloading file at position position
    public void onStartDownload(int position, boolean isFile);

    //downloading progress
    public void onProgressUpdate(int position, int percentsUploaded, long bytesUploadedSinceLastUpdate);


    public void onDownloadComplete(boolean success, DownloadDropboxFile task, int position, DropboxFileModel fileCashInfo);


    public void onDownloadClose(final int position);

    public void onCancel(DownloadDropboxFile downloadTask);
}
