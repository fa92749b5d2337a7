/*
 * Upload callbacks for byte progress of each file position, plus a final call with the
 * uploadedFile value and whether the upload failed.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface DropboxUploadInterface {

    public void addToUploadBytes(long hasUploaded, final int position);

    public void onFinish(final int uploadedFile, final boolean uploadFailed);

    public void publishProgress(long uploadedBytes, final int position);

}
