/*
 * Downloads one Dropbox file to its local path on a background thread and reports start, progress
 * and result to a listener on the UI thread. Once the output stream is open, the file model's
 * state becomes downloading. It then becomes 1 when a non-empty file was written, or canceled when
 * the download fails while in that state. cancelDownload and onCancel share the stream and file
 * fields with the running download, which is how a cancel from outside ends the write.
 */
package com.seltaren.ijinglelibrary.tasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.seltaren.ijinglelibrary.interfaces.DropboxDownloadInterface;
import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.dropbox.client2.ProgressListener;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DownloadDropboxFile extends AsyncTask<Void, Integer, Boolean>
{
	private Long mFileLen;

	private String mPath;
	private FileOutputStream mOutputStream;
	/**
	 * Set to the full metadata size when the download finishes, and passed along with each
	 * progress update.
	 */
	private long bytesTransferred = 0;
	private boolean isCashed = false;
	private boolean isCancelled = false;
	private boolean isComplete = false;
	private File file;
	private DropboxDownloadInterface mListener;
	private DbxClientV2 mDbxApi;
	private DropboxFileModel mDropboxFile;
	private Activity mActivity;
	private int mItemPosition;

	public DownloadDropboxFile(DropboxFileModel dropboFile, DbxClientV2 api,
							   DropboxDownloadInterface listener, Activity activity, int position) {
		this.mDropboxFile = dropboFile;
		this.mListener = listener;
		this.mDbxApi = api;
		this.mActivity = activity;
		this.mItemPosition = position;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Checked only before starting; a later cancel ends the transfer by closing the stream
		// instead.
		if(isCancelled)
			return false;

		try {
			file = new File(mDropboxFile.localPath);
			// Any old file is deleted and recreated, so the download writes into an empty file.
			if (file.exists())
				file.delete();
			
			file.createNewFile();

			Metadata dbxEntry = mDropboxFile.fileInfo;
			mFileLen = ((FileMetadata) dbxEntry).getSize();
			mPath = dbxEntry.getPathDisplay();

			Log.e("download dbx file","trying to download ... to " + mDropboxFile.localPath );
			// cancelDownload closes this handle. The download itself writes through this same
			// handle below.
			mOutputStream = new FileOutputStream(file);
			// 3: downloading
			mDropboxFile.state = DropboxFileModel.FILE_DOWNLOADING;
			// The transfer reports progress only as 0 before it starts and 100 after it ends.
			publishProgress(0);
			showDownloadProgress();
			OutputStream outputStream = mOutputStream;

			// Blocks until the file revision is written to the stream; closing mOutputStream from
			// cancelDownload makes this throw, which lands in the catch blocks below.
			mDbxApi.files().download(((FileMetadata)dbxEntry).getPathLower(), ((FileMetadata)dbxEntry).getRev()).download(outputStream);
			publishProgress(100);

			outputStream.close();
		} catch (IOException e) {
			Log.e("Dropbox download failed or canceled " + mDropboxFile.fileName, e.toString());
			e.printStackTrace();
			// onCancel acts only if the state has already reached downloading; a failure before
			// that point returns false here without any listener callback.
			onCancel();
			return false;
		} catch (Exception e) {
			Log.e("Dropbox download failed or canceled " + mDropboxFile.fileName, e.toString());
			onCancel();
			return false;
		}

		downloadFinished();
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// Stores the percentage on the model and passes it on with the current byte count.
		final int currentProgress = values[0];

		mActivity.runOnUiThread(new Runnable() {

			public void run() {
				mDropboxFile.saveStateProgress = currentProgress;
				mListener.onProgressUpdate(mItemPosition, currentProgress,
						getBytesTransfered());
			}
		});

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	public void showDownloadProgress() {
		this.mActivity.runOnUiThread(new Runnable() {

			public void run() {
				mListener.onStartDownload(mItemPosition, isCashed);
			}
		});
	}

	public void cancelDownload() {
		// Flags the task and cancels it with interruption. If the stream is open, the listener is
		// told first, and then the stream is closed and the partial file deleted.
		this.isCancelled = true;
		this.cancel(true);
		if (mOutputStream != null) {
			try {
				mListener.onCancel(this);
				mOutputStream.close();
				file.delete();
			} catch (Exception e) {
				Log.e("Dropbox cancel donwload", e.toString());
			}
		}
	}

	/**
	 * Returns false unless the model is downloading. Otherwise it cancels, posts the finish
	 * callback, which finds the file deleted and so reports failure, and marks the model canceled.
	 */
	public boolean onCancel() {
		if (mDropboxFile.state != DropboxFileModel.FILE_DOWNLOADING)
			return false;

		this.cancelDownload();
		this.downloadFinished();

		// 4: cancelled
		mDropboxFile.state = DropboxFileModel.FILE_CANCELED;

		return true;
	}

	public void downloadFinished() {
		isComplete = true;
		this.mActivity.runOnUiThread(new Runnable() {

			public void run() {
				try {
					boolean success = true;
					// A missing or empty file counts as a failure, and an empty file is deleted.
					if (file != null) {

						if (file.length() < 1){
							file.delete();
							success = false;
						}
					} else
						success = false;

					// 1: downloaded
					if(success)
						mDropboxFile.state = 1;

					// Set to the full size even when the download failed.
					bytesTransferred = ((FileMetadata) mDropboxFile.fileInfo).getSize();

					mListener.onDownloadComplete(success,
							DownloadDropboxFile.this, mItemPosition,
							mDropboxFile);

				} catch (Exception e) {
					Log.e("IJIGLE" + "-download finished", e.toString());
				}
			}
		});
	}


	public long getBytesTransfered() {
		return bytesTransferred;
	}

	public boolean isCompleted() {
		return isComplete;
	}

	private ProgressListener downloadListener = new ProgressListener() {

		@Override
		public void onProgress(long bytes, long total) {
			// Percentage of the total: 512 of 2048 bytes gives 25.
			int progress = (int) (bytes * 100 / total);
			bytesTransferred = bytes;
			publishProgress(progress);
		}
	};

}
