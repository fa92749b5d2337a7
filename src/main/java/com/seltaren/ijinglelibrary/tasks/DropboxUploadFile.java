/*
 * Uploads one local jingle file to a Dropbox path on a background thread and reports each step to
 * a listener, tagging every call with this task's position number. The constructor registers the
 * file's byte count with the listener, and the upload forwards the bytes sent so far. On
 * completion the task publishes the full byte count and then a success flag. cancel() can be
 * called before or during execution, and the task still reaches onPostExecute, reporting success
 * as false unless the upload returned an entry.
 */
package com.seltaren.ijinglelibrary.tasks;

import android.os.AsyncTask;

import com.seltaren.ijinglelibrary.interfaces.DropboxUploadInterface;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DropboxUploadFile extends AsyncTask<Void, Void, Void> {

    private DropboxAPI<?> mDbxApi;
    private String mPath;
    private File mFile;
    private JingleSound mJingle;
    private DropboxUploadInterface mListener;
    /**
     * Identifies this task in every listener call.
     */
    private int execPos = 0;

    private boolean finished = false;
    private FileInputStream inputStream;
    private long totalBytes = 0;
    private boolean success = false;
    private boolean canceled = false;

    public DropboxUploadFile(JingleSound jingle, DropboxAPI<?> dbxApi, DropboxUploadInterface listener, int pos, String toPath){
        mJingle = jingle;
        mDbxApi = dbxApi;
        mListener = listener;
        mPath = toPath;
        execPos = pos;

        mFile= new File(mJingle.getPath());
        totalBytes = mFile.length();
        // The size is reported at construction, before execute, so the listener's total is known
        // before any progress arrives; a missing file has length 0.
        mListener.addToUploadBytes(totalBytes, execPos);
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(canceled) return null;

        DropboxAPI.Entry response=null;
        try {
            ProgressListener dropboxListener = new ProgressListener() {
                @Override
                public void onProgress(long l, long total) {
                    // Progress is forwarded only for non-empty files, and the value passed is the
                    // bytes sent so far, not a fraction.
                    if (totalBytes > 0) {
                        mListener.publishProgress((l), execPos);
                    }
                }
            };
            inputStream = new FileInputStream(mFile);
            // Overwrites any file already at mPath; a null entry or a caught exception leaves
            // success false.
            response = mDbxApi.putFileOverwrite(mPath, inputStream, totalBytes, dropboxListener);
        } catch (DropboxException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputStream!=null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(response!=null) {
            success = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        onFinish();
    }

    public boolean isFinished() {
        return finished;
    }


    public void cancel(){
        // Before execution this makes doInBackground return at once; during an upload it closes
        // the stream the upload is reading from.
        canceled = true;
        try {
            if(inputStream!=null)
                inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void onFinish() {
        finished = true;
        // Publishing totalBytes here moves this task's progress to full even when the upload
        // failed or was canceled.
        mListener.publishProgress(totalBytes, execPos);
        mListener.onFinish(execPos, success);
    }

    public String getDbxPath() {
        return mPath;
    }
}
