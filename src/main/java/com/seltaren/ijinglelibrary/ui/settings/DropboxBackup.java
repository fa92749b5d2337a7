/*
 * Backs up local jingles to Dropbox from a settings screen. checkFiles scans the database in the
 * background for jingles whose source is SOURCE_NONE, then marks the import button selected when
 * any are found. Clicking a selected button either starts account linking or begins one upload
 * task per jingle. At most MAX_PARALEL_TASKS tasks run at once and the rest wait in a queue. Each
 * onFinish starts one waiting task, and the last one to finish hides the progress overlay,
 * notifies the listener and rescans. initUIListener must run before checkFiles, because the scan
 * callback uses the parent view and button it stores.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.AppLoading;
import com.seltaren.ijinglelibrary.engine.Dropbox;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.interfaces.DropboxBackupInterface;
import com.seltaren.ijinglelibrary.interfaces.DropboxUploadInterface;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.tasks.DropboxUploadFile;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public  class DropboxBackup implements DropboxUploadInterface {

    /**
     * The constructor overwrites this with a localized string; because it is static, the most
     * recently constructed instance decides the remote folder for all uploads.
     */
    public static String IMPORT_FOLDER_NAME = "ijingle files";
    /**
     * Caps concurrent uploads. With 60 jingles, indices 0 to 49 start at once and 50 to 59 wait in
     * mQueueTasks.
     */
    public static final int MAX_PARALEL_TASKS = 50;
    private View mParentView, mDropboxImportBtn;
    private Activity mActivity;
    private ArrayList<JingleSound> mDropboxImportJingles = new ArrayList<>();
    private DropboxBackupInterface mListener;
    private Dropbox mDbx;
    /**
     * Holds the latest byte count per task id. It is written in publishProgress and iterated
     * inside a UI-thread runnable, hence the concurrent map.
     */
    private Map<Integer, Long> mTransferredBytes;
    /**
     * Sum of the sizes reported through addToUploadBytes; it is the denominator of the progress
     * percentage.
     */
    private long mTotalBytes;
    private Queue<AsyncTask<Void, Void, Void>> mQueueTasks = new ArrayDeque<>();
    /**
     * Every task of the current run, in jingle order. onFinish scans it to detect completion, and
     * cancel stops each one.
     */
    private ArrayList<DropboxUploadFile> mUploadTasks;
    private boolean mIsUploading = false;


    public DropboxBackup(Dropbox dbx, Activity activity, DropboxBackupInterface listener) {
        mActivity = activity;
        mDbx = dbx;
        mListener = listener;
        IMPORT_FOLDER_NAME = activity.getString(R.string.dropbox_backup);
    }


    /**
     * A click does anything only when the button is selected, which checkFiles sets when it finds
     * jingles waiting for backup.
     */
    public void initUIListener(View parent) {
        this.mParentView = parent;
        mDropboxImportBtn = mParentView.findViewById(R.id.dropbox_import);
        if (Purchases.isDropboxEnable()) {
            mDropboxImportBtn.setVisibility(View.VISIBLE);
        }

        mDropboxImportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDropboxImportBtn.isSelected()) {
                    importDropbox();
                }
            }
        });
    }

    /**
     * Does nothing when Dropbox is disabled. The result replaces mDropboxImportJingles, the list
     * that importDropbox uploads and relocateJingle indexes by task id.
     */
    public void checkFiles() {
        if (Purchases.isDropboxEnable()) {
            CheckFiles task = new CheckFiles(new CheckFiles.CheckFilesInterface() {
                @Override
                public void onCheckComplete(ArrayList<JingleSound> jingles) {
                    mDropboxImportJingles = jingles;
                    TextView dropboxImportText = (TextView) mParentView.findViewById(R.id.dropbox_import_text);

                    if (mDropboxImportJingles.size() > 0) {
                        mDropboxImportBtn.setSelected(true);
                        // The explanatory text is toggled only on tablets.
                        if (UserUtils.isTablet)
                            dropboxImportText.setVisibility(View.VISIBLE);
                    } else {
                        mDropboxImportBtn.setSelected(false);
                        if (UserUtils.isTablet)
                            dropboxImportText.setVisibility(View.INVISIBLE);
                    }
                }

            });
            task.execute();
        }
    }

    private void importDropbox() {
        // Without a linked account this only starts linking, so the user must click again to
        // upload.
        if (!mDbx.hasDropboxLikedAccount()) {
            mDbx.linkDropboxAccount(mActivity);

        } else {
            showPrrogess();

            // Resets the per-run state so progress from an earlier run is not counted.
            mUploadTasks = new ArrayList<>();
            mTotalBytes = 0;
            mTransferredBytes = new ConcurrentHashMap<>();

            // For an empty list no task is created, so the flag stays false and onFinish is never
            // called.
            if (mDropboxImportJingles.size() > 0) {
                mIsUploading = true;
            }

            mQueueTasks.clear();
            DropboxAPI<?> api = mDbx.getDropboxApi();
            for (int i = 0; i < mDropboxImportJingles.size(); i++) {
                JingleSound jingle = mDropboxImportJingles.get(i);
                // The loop index i is the task id and is later used to look the jingle back up in
                // relocateJingle.
                DropboxUploadFile task = new DropboxUploadFile(jingle, api, this, i,
                        "/" + IMPORT_FOLDER_NAME + "/" + Utils.getFileName(jingle.getPath()));
                mUploadTasks.add(task);
                if (i < MAX_PARALEL_TASKS)
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    mQueueTasks.add(task);
            }
        }
    }


    @Override
    public void addToUploadBytes(long input, int id) {
        // Sizes are added regardless of id, so each task should report its size once.
        mTotalBytes += input;
    }

    @Override
    public void publishProgress(long progress, int id) {
        // Stores the cumulative value per id, so repeated reports from one task overwrite rather
        // than add.
        mTransferredBytes.put(id, progress);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long allTransfferedBytes = 0;
                for (long bytesDone : mTransferredBytes.values()) {
                    allTransfferedBytes += bytesDone;
                }

                // A zero total, for example when no sizes have been reported yet, shows as
                // complete instead of dividing by zero.
                if (mTotalBytes <= 0) {
                    AppLoading.setProgress(mActivity, 100);
                } else {
                    // Multiplying before dividing keeps precision in long arithmetic: 300 of 1200
                    // bytes gives 100*300/1200 = 25.
                    int progress = (int) (100 * allTransfferedBytes / mTotalBytes);
                    AppLoading.setProgress(mActivity, progress);
                }
            }
        });

    }

    @Override
    public void onFinish(int id, boolean result) {
        // Only successful uploads move the database record; failed ones still count toward
        // completion.
        if (result)
            relocateJingle(id);

        if (!mQueueTasks.isEmpty()) {
            // Start the next queued task
            AsyncTask<Void, Void, Void> t = mQueueTasks.poll();
            t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Returns while any task is unfinished, so only the final onFinish performs the cleanup.
        for (int i = 0; i < mUploadTasks.size(); i++) {
            DropboxUploadFile task = mUploadTasks.get(i);
            if (!task.isFinished()) {
                return;
            }
        }

        mIsUploading = false;

        mListener.onUploadFinish();
        hideProgress();
        checkFiles();
    }

    /**
     * Clearing the queue stops onFinish from launching waiting tasks after the running ones are
     * cancelled.
     */
    public void cancel() {
        mListener.onUploadFinish();
        hideProgress();
        checkFiles();
        mIsUploading = false;

        mQueueTasks.clear();

        for (int i = 0; i < mUploadTasks.size(); i++) {
            mUploadTasks.get(i).cancel();
        }

    }

    public boolean isUploading() {
        return mIsUploading;
    }

    private void showPrrogess() {
        String message = mActivity.getString(R.string.dropbox_backup_message);
        AppLoading.show(message, mActivity);
        AppLoading.setProgress(mActivity, 0);
        // Shows a determinate bar starting at 0, with the cancel button wired to cancel().
        AppLoading.showProgress(mActivity, true);
        AppLoading.setCancel(mActivity, 0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    private void hideProgress() {
        AppLoading.hide(mActivity);
    }


    private void relocateJingle(int id) {
        // The bound check skips ids past the current list, which checkFiles may have replaced
        // since the upload started.
        if (mDropboxImportJingles.size() > id) {
            JingleSound jingleSound = mDropboxImportJingles.get(id);
            DBHandler.relocateToDbx(jingleSound.getId());
        }
    }


    /**
     * Being static, it holds no reference to the outer instance and reports only through its
     * listener.
     */
    private static class CheckFiles extends AsyncTask<Void, Void, Void> {
        ArrayList<JingleSound> newJingles;
        private CheckFilesInterface mListener;

        public interface CheckFilesInterface {
            void onCheckComplete(ArrayList<JingleSound> jingles);
        }

        public CheckFiles(CheckFilesInterface listener) {
            mListener = listener;
        }

        // Collects the distinct jingles whose source is 0
        protected Void doInBackground(Void... values) {
            newJingles = new ArrayList<>();
            ArrayList<JingleSound> allJingles = DBHandler.getAllAudio();
            for (int i = 0; i < allJingles.size(); i++) {
                JingleSound j = allJingles.get(i);
                // Duplicates are judged by JingleSound.equals.
                if (j.getSource() == JingleSound.SOURCE_NONE)
                    if (!newJingles.contains(j))
                        newJingles.add(j);
            }

            return null;
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the listener can safely update views.
            mListener.onCheckComplete(newJingles);
        }
    }


}
