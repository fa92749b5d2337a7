/*
 * Drives a sliding Dropbox panel that browses folders of a linked account, lets the user pick
 * audio files, downloads them in parallel into Dropbox.DROPBOX_MUSIC_PATH, turns each downloaded
 * file into a JingleSound and hands the results to the DropboxInterface listener. initListeners
 * must run before open, because it binds every view field, builds the adapter and creates the
 * metadata retriever. The history list is a stack of folder paths whose last entry is the current
 * folder; navigation pushes or pops it, and it is saved on close and restored on open. During an
 * import the downloading flag blocks browsing, the downloads list shrinks as tasks finish, and a
 * Handler-posted runnable polls byte totals for overall progress until the batch completes or is
 * cancelled.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.DropboxAdapter;
import com.seltaren.ijinglelibrary.engine.Dropbox;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.interfaces.DropboxAdapterInterface;
import com.seltaren.ijinglelibrary.interfaces.DropboxDownloadInterface;
import com.seltaren.ijinglelibrary.interfaces.DropboxInterface;
import com.seltaren.ijinglelibrary.interfaces.DropboxLoadFile;
import com.seltaren.ijinglelibrary.interfaces.PermissionListener;
import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.model.DropboxViewHolder;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.tasks.DownloadDropboxFile;
import com.seltaren.ijinglelibrary.utils.ConnectionDetector;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements PermissionListener so that an import held up by the storage-permission check can
 * resume in permissionReturned.
 */
public class DropboxScreen implements PermissionListener {

    public static final int REQUEST_LINK_TO_DBX = 3243;


    /**
     * Created in initListeners and reused for every downloaded file in extractMetaData.
     */
    private MediaMetadataRetriever metaRetriver;
    /**
     * Root path used when no history is stored; getDropboxFiles pushes it as the first history
     * entry.
     */
    private static final String dropboxRoot = "";
    private Dialog dialog;

    private DropboxAdapter dropboxAdapter;
    private DropboxInterface mListener;

    /**
     * Durations passed to MyAnimationUtils: FADE_TIME for the file list, LOADING_FADE_TIME for the
     * loading overlay.
     */
    private static final int FADE_TIME = 300;
    private static final int LOADING_FADE_TIME = 200;

    private View mLoadingView;
    private View mLoadingBgView;
    private TextView mEstimatedTime;
    private TextView mOverallProgress;
    /**
     * Label prefixes read once in initListeners; the progress runnable appends its computed values
     * to them.
     */
    private String mTextEstimatedTime, mTextOverallProgress;
    /**
     * Poll interval for checkDownloadOverAllProgress, in milliseconds as Handler.postDelayed
     * expects; it also converts the poll count into elapsed time.
     */
    private static final int CHECK_OVERALL_PERIOD = 500;
    /**
     * Number of progress polls since showOverallProgress reset it; times CHECK_OVERALL_PERIOD it
     * gives the approximate elapsed download time.
     */
    private int mOverallProgressCounter = 0;


    private TextView folderName;


    private ListView dropboxFileList;

    /**
     * Filtered listing of the current folder, rebuilt in place by checkIfFileExits; the adapter
     * holds this same list object.
     */
    private ArrayList<DropboxFileModel> mFiles = new ArrayList<DropboxFileModel>();
    /**
     * Stack of visited folder paths, last entry is the folder shown; saved comma-joined by
     * saveCurrentLocation and rebuilt by retriveHistory.
     */
    private ArrayList<String> history = new ArrayList<String>();

    private Dropbox mDbxApi;
    private TextView importFiles;
    private View selectAll;
    private View deselectAll;
    private View dropboxUpFolder;
    private View dropboxLayer;
    /**
     * True from the moment importFiles starts its tasks until the last one completes or
     * cancelAllDownloads runs; while set, item clicks, select/deselect, refresh and closing by the
     * outside layer are ignored.
     */
    private boolean downloading;

    Utilities utils = new Utilities();
    private Activity mActivity;
    /**
     * Tasks of the running batch that have not finished; each completion removes its task, and an
     * empty list means the batch is done.
     */
    private ArrayList<DownloadDropboxFile> downloads = new ArrayList<DownloadDropboxFile>();
    /**
     * Snapshot of every task in the batch, kept after they finish so the progress poll can sum
     * bytes and row cancel buttons can find a task by position; assigned only when a batch starts.
     */
    private ArrayList<DownloadDropboxFile> allDownloads;

    /**
     * Results collected over one batch and passed to onImport; importFiles clears both before
     * starting.
     */
    private ArrayList<JingleSound> importedFiles = new ArrayList<JingleSound>();
    private ArrayList<DropboxFileModel> mFailToImportList = new ArrayList<DropboxFileModel>();

    /**
     * Bound to the Looper of the thread that builds this object; the progress runnable runs there
     * and writes to views.
     */
    Handler mHandler = new Handler();
    /**
     * Sum in bytes of FileMetadata.getSize over the files of the current batch, the denominator of
     * the overall percentage.
     */
    private long totalDownloadSize = 0;

    public DropboxScreen(DropboxInterface listener, Activity activity, Dropbox dbxApi) {
        mListener = listener;

        mDbxApi = dbxApi;

        //Ensure directory exists
        File f = new File(Dropbox.DROPBOX_MUSIC_PATH);
        // have the object build the directory structure, if needed.
        if (!f.exists()) {
            // Any exception while creating the folder is only logged, and construction continues.
            try {
                f.mkdirs();
            } catch (Exception e) {
                Log.e("fail to create directory: " + Dropbox.DROPBOX_MUSIC_PATH, e.toString());
            }
        }
        mActivity = activity;
    }

    /**
     * Looks up and wires every view of the panel; the passed activity is captured by each click
     * handler, so open, close and the list helpers must not be called before this.
     */
    public void initListeners(final Activity activity) {
        View close = activity.findViewById(R.id.dropbox_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While an import runs, the close button cancels it and reloads the folder instead
                // of closing; a second tap then closes.
                if (downloading) {

                    cancelAllDownloads(activity, true);
                } else {

                    close(activity);
                    mListener.onClose();
                }

            }
        });

        dropboxFileList = (ListView) activity.findViewById(R.id.dropbox_file_list);
        // The adapter receives mFiles itself and adapterListener, so row cancel buttons can reach
        // tasks in allDownloads.
        dropboxAdapter = new DropboxAdapter(activity, mFiles, adapterListener);
        dropboxFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignored during downloads because the adapter then shows only the selected files,
                // so a row position would not match an index in mFiles.
                if (!downloading)
                    DropboxScreen.this.onItemClick(position);
            }
        });

        dropboxUpFolder = activity.findViewById(R.id.dropbox_folder_up);
        dropboxUpFolder.setVisibility(View.GONE);
        dropboxUpFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToParent();
            }
        });

        importFiles = (TextView) activity.findViewById(R.id.dropbox_submit);
        importFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state marks a running import. When the permission check fails, the
                // import starts only later from permissionReturned, which tests for this same
                // request code.
                if (!v.isSelected()) {
                    if (Utils.checkWriteStoragePermission(mActivity, Constants.getWriteStoragePermissionForDropboxDownload))
                        importFiles(activity);
                } else {
                    cancelAllDownloads(activity, true);
                }
            }
        });


        View refresh = activity.findViewById(R.id.dropbox_refresh);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshList(activity);
            }
        });


        selectAll = activity.findViewById(R.id.dropbox_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAll(activity);
            }


        });

        deselectAll = activity.findViewById(R.id.dropbox_deselect_all);
        deselectAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deselectAll(activity);
            }


        });

        View logOut = activity.findViewById(R.id.dropbox_logout);
        logOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLogoutAlert(activity);
            }
        });

        folderName = (TextView) activity.findViewById(R.id.dropbox_folder_name);


        dropboxLayer = activity.findViewById(R.id.dropbox_semi_transparent_layer);


        // Tapping the dim layer around the panel closes it, but only when no import is running.
        dropboxLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!downloading)
                    close(activity);
            }
        });


        View dropboxRootView = activity.findViewById(R.id.dropbox_container);
        // An empty click listener makes the container consume taps, so taps inside the panel never
        // reach dropboxLayer and close it.
        dropboxRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mLoadingBgView = activity.findViewById(R.id.dropbox_loading_bg);
        mLoadingView = activity.findViewById(R.id.dropbox_loading);

        mEstimatedTime = (TextView) mActivity.findViewById(R.id.dropbox_estimated_time);
        mOverallProgress = (TextView) mActivity.findViewById(R.id.dropbox_overall_progress);
        mTextEstimatedTime = activity.getString(R.string.dropbox_import_estimated_time);
        mTextOverallProgress = activity.getString(R.string.dropbox_import_overall_progress);

        metaRetriver = new MediaMetadataRetriever();


        // On tablets the panel's right margin is set to a quarter of the screen width; with a
        // 1600-pixel screen the margin becomes 400.
        if (UserUtils.isTablet) {
            View dropContainer = mActivity.findViewById(R.id.dropbox_container);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dropContainer.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin, Constants.screenWidth / 4, params.bottomMargin);
        }

    }

    /**
     * Without a linked account this only starts linking and shows nothing. Otherwise it restores
     * the saved history, shows the loading overlay, enables import by purchase state, slides the
     * panel in and, when the slide ends, loads the current folder on a new thread and then updates
     * the views on the UI thread.
     */
    public void open(final Activity activity) {

        // Reset so a flag left from an earlier session does not keep blocking clicks.
        downloading = false;

        if (!mDbxApi.hasDropboxLikedAccount()) {
            mDbxApi.linkDropboxAccount(activity);
        } else {

            // The stored location replaces the in-memory stack; a location with no entries gives
            // an empty list, which getDropboxFiles then seeds with the root.
            history = retriveHistory();

            showLoading();

            // Browsing is always allowed; only the import button depends on
            // Purchases.isDropboxEnable.
            if (!Purchases.isDropboxEnable()) {
                importFiles.setEnabled(false);
                importFiles.setClickable(false);
            } else {
                importFiles.setEnabled(true);
                importFiles.setClickable(true);
            }

            MyAnimationUtils.fadeInView(dropboxLayer, 0);
            final ViewGroup dropboxContainer = (ViewGroup) activity.findViewById(R.id.dropbox_container);
            dropboxContainer.setVisibility(View.VISIBLE);
            Animation slideIn = AnimationUtils.loadAnimation(activity, R.anim.dropbox_slide_in);
            dropboxContainer.startAnimation(slideIn);
            slideIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Hidden during the slide so it can fade in once the listing has been loaded.
                    dropboxFileList.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // getDropboxFiles calls mDbxApi.getFilesFrom synchronously, so it runs off the
                    // UI thread; the callback switches back with runOnUiThread before touching any
                    // view.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getDropboxFiles(new DropboxLoadFile() {
                                @Override
                                public void onLoadFinish(final String path, final ListFolderResult files) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The up button appears only when a parent entry
                                            // exists below the current folder in history.
                                            if (history.size() > 1) {
                                                dropboxUpFolder.setVisibility(View.VISIBLE);
                                            }
                                            folderName.setText(path);
                                            checkIfFileExits(files);
                                            showList();
                                            MyAnimationUtils.fadeInView(dropboxFileList, FADE_TIME);
                                            hideLoading();
                                            checkIfWifiAvailabe(activity);
                                        }
                                    });
                                }
                            });
                        }
                    });

                    thread.start();
                }
            });

        }
    }

    /**
     * Slides the panel out and fades the layer; the container becomes GONE only when the animation
     * ends. Running downloads are cancelled without reloading the list, and the history is saved
     * so the next open resumes in the same folder.
     */
    public void close(Activity activity) {
        final ViewGroup dropboxContainer = (ViewGroup) activity.findViewById(R.id.dropbox_container);
        Animation slideOut = AnimationUtils.loadAnimation(activity, R.anim.dropbox_slide_out);
        dropboxContainer.startAnimation(slideOut);
        MyAnimationUtils.fadeOutView(dropboxLayer, 0);

        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dropboxContainer.setVisibility(View.GONE);
            }
        });

        if (downloading) {

            // false because the panel is going away, so reloading the list would be wasted.
            cancelAllDownloads(activity, false);
        }

        saveCurrentLocation();

    }

    /**
     * Reads the container's visibility, which close sets to GONE only at the end of the slide-out,
     * so the panel still counts as open while it slides away.
     */
    public boolean isOpened() {
        ViewGroup dropboxContainer = (ViewGroup) mActivity.findViewById(R.id.dropbox_container);
        return dropboxContainer.getVisibility() == View.VISIBLE;
    }


    /**
     * Lists the folder at the top of history, pushing the root first when history is empty, and
     * calls the listener on the caller's thread with that path and the listing.
     */
    public void getDropboxFiles(DropboxLoadFile listener) {
        String path;
        if (history != null && history.size() > 0) {
            path = history.get(history.size() - 1);
        } else {
            path = dropboxRoot;
            history.add(dropboxRoot);
        }

        ListFolderResult files = mDbxApi.getFilesFrom(path);

        listener.onLoadFinish(path, files);
    }


    /**
     * Rebuilds mFiles from the given listing. It keeps folders and any name that ends with one of
     * the listed extensions, using a case-sensitive match. history must be non-empty,
     * because the current path is read from its last entry.
     */
    public void checkIfFileExits(ListFolderResult files) {
        // Cleared rather than replaced, because the adapter holds this same list object.
        mFiles.clear();
        String currenPath = history.get(history.size() - 1).toString();
        currenPath.length();
        if (files != null) {
            int temp = files.getEntries().size();

            for (int i = 0; i < temp; i++) {
                DropboxFileModel file = new DropboxFileModel();

                file.fileInfo = files.getEntries().get(i);

                file.fileName = file.fileInfo.getName();

                // The local path uses only the file name, so files with equal names in different
                // Dropbox folders map to one local path.
                file.localPath = Dropbox.DROPBOX_MUSIC_PATH + "/" + file.fileName;

                // Entries the listener reports as present get FILE_DISABLED; onItemClick and
                // selectAll never change that state, and importFiles takes only FILE_SELECTED
                // entries, so such files cannot be imported again.
                if (mListener.fileExist(file.fileName, file.localPath)) {

                    // already downloaded
                    file.state = DropboxFileModel.FILE_DISABLED;
                }

                // For example, any folder and song.mp3 are kept, while song.MP3 and notes.txt are
                // dropped.
                if (file.fileInfo instanceof FolderMetadata || file.fileName.endsWith(".mp3") || file.fileName.endsWith(".ogg") || file.fileName.endsWith(".wav") || file.fileName.endsWith(".wma") || file.fileName.endsWith(".mid") || file.fileName.endsWith(".midi") ||  file.fileName.endsWith(".aac") ||  file.fileName.endsWith(".flac") ||  file.fileName.endsWith(".m4a") ) {
                    mFiles.add(file);
                }
            }
        }
    }


    /**
     * Binds the adapter to the current mFiles and attaches it to the list.
     */
    public void showList() {
        dropboxAdapter.setItems(mFiles);
        dropboxFileList.setAdapter(dropboxAdapter);
    }


    /**
     * A folder row pushes its display path and loads it; a file row toggles its selection and
     * redraws only that row. position indexes mFiles, which matches the rows only while the
     * adapter shows mFiles.
     */
    public void onItemClick(int position) {
        DropboxFileModel file = mFiles.get(position);
        Metadata fileInfo = file.fileInfo;
        boolean isFolder = (fileInfo instanceof FolderMetadata);
        if (isFolder) {
            String path = fileInfo.getPathDisplay();
            // Pushed before loading, so refreshList and saveCurrentLocation already see the new
            // folder, and goToFolder shows the up button because history now holds more than one
            // entry.
            history.add(path.toString());
            goToFolder(path, false);
        } else {
            // toggle between unselected (0) and selected (1)
            switch (file.state) {
                case DropboxFileModel.FILE_UNSELECTED:
                    file.state = DropboxFileModel.FILE_SELECTED;
                    break;
                case DropboxFileModel.FILE_SELECTED:
                    file.state = DropboxFileModel.FILE_UNSELECTED;
                    break;
                // FILE_DISABLED and FILE_DOWNLOADING rows stay as they are.
                default:
                    break;
            }
            dropboxAdapter.onItemChange(position, file);
            updateListItemAtPosition(position);
        }
    }


    /**
     * getChildAt counts from the first visible row: position 12 with first visible row 10 gives
     * child 2. Passing that child to getView rebinds the visible row in place.
     */
    private void updateListItemAtPosition(int position) {

        int visiblePosition = dropboxFileList.getFirstVisiblePosition();
        View view = dropboxFileList.getChildAt(position - visiblePosition);
        dropboxAdapter.getView(position, view, dropboxFileList);
    }

    /**
     * With history [root, /a, /a/b] it pops /a/b, lists /a and keeps the up button; from [root,
     * /a] it hides the button and lists the root. A history of one entry is the root and nothing
     * happens.
     */
    private void goToParent() {

        if (history.size() > 1) {
            if (history.size() == 2) {    //hiding the up folder button if is the root folder
                dropboxUpFolder.setVisibility(View.GONE);
            }
            history.remove(history.size() - 1);

            String parentPath = history.get(history.size() - 1);
            // true so goToFolder does not show the up button again; the visibility was settled
            // above.
            goToFolder(parentPath, true);
        }
    }


    /**
     * Collects every selected file of the current listing, marks it FILE_DOWNLOADING, adds its
     * size to the total and builds one download task per file. When at least one file is selected,
     * the list switches to show only those files, the button turns into CANCEL, the progress poll
     * starts and all tasks run at once.
     */
    public void importFiles(final Activity activity) {

        int temp = mFiles.size();
        importedFiles.clear();
        mFailToImportList.clear();
        ArrayList<DropboxFileModel> selectedItems = new ArrayList<DropboxFileModel>();
        totalDownloadSize = 0;
        for (int i = 0; i < temp; i++) {
            // Reads through the adapter with mFiles' size as the bound; the two agree because the
            // adapter holds mFiles whenever downloading is false.
            final DropboxFileModel file = (DropboxFileModel) dropboxAdapter.getItem(i);
            if (file.state == DropboxFileModel.FILE_SELECTED && !(file.fileInfo instanceof FolderMetadata)) {

                selectedItems.add(file);
                // mark as downloading
                file.state = DropboxFileModel.FILE_DOWNLOADING;
                // The cast holds because the condition above excludes folders.
                totalDownloadSize += ((FileMetadata) file.fileInfo).getSize();

                // The item position given to the task is selectedItems.size() - 1, its index among
                // the selected files; the third selected file gets 2. That index is also the
                // task's row while the list shows selectedItems and its index in allDownloads.
                DownloadDropboxFile task = new DownloadDropboxFile(file, mDbxApi.mDbxApi, new DropboxDownloadInterface() {

                    @Override
                    public void onDownloadComplete(boolean success, DownloadDropboxFile task, int itemPosition, DropboxFileModel item) {
                        // The removal result tells whether the task still belongs to the batch;
                        // after cancelAllDownloads has cleared the list, late completions find
                        // nothing and are only logged.
                        boolean exist = downloads.remove(task);

                        if (!exist) {
                            Log.e("IJIGLE Dropbox: importFiles", "task not exits");

                        } else {

                            if (success) {

                                // The row is looked up among the visible children; when it has
                                // scrolled off screen the view is null and only the data is
                                // updated.
                                int firstListItemPosition = dropboxFileList.getFirstVisiblePosition();
                                int childIndex = itemPosition - firstListItemPosition;
                                View view = dropboxFileList.getChildAt(childIndex);
                                if (view != null) {
                                    DropboxViewHolder holder = (DropboxViewHolder) view.getTag();
                                    holder.checkbox.setSelected(true);
                                    holder.checkbox.setEnabled(true);

                                }
                                // The file joins importedFiles only if its metadata can be read;
                                // otherwise extractMetaData lists it as failed.
                                extractMetaData(file);
                            } else {
                                mFailToImportList.add(item);
                            }

                            // The last completion reports the whole batch, stops the poll and
                            // clears downloading before refreshList, which does nothing while
                            // downloading is true.
                            if (downloads.size() == 0) {
                                mOverallProgress.setText(mActivity.getString(R.string.dropbox_import_sync));
                                mListener.onImport(importedFiles, mFailToImportList);
                                hideOverAllProgress();
                                downloading = false;
                                refreshList(activity);
                            }
                        }
                    }


                    @Override
                    public void onProgressUpdate(int itemPosition, int progress, long transferedBytes) {

                        int firstListItemPosition = dropboxFileList.getFirstVisiblePosition();
                        int childIndex = itemPosition - firstListItemPosition;
                        View view = dropboxFileList.getChildAt(childIndex);
                        if (view != null) {
                            DropboxViewHolder holder = (DropboxViewHolder) view.getTag();

                            holder.progressBar.setProgress(progress);
                            holder.progressText.setText(String.valueOf(progress) + "%");

                        }
                    }


                    @Override
                    public void onCancel(DownloadDropboxFile task) {
                    }


                    @Override
                    public void onStartDownload(int itemPosition,boolean isCashed) {
                        int firstListItemPosition = dropboxFileList.getFirstVisiblePosition();
                        int childIndex = itemPosition - firstListItemPosition;
                        View view = dropboxFileList.getChildAt(childIndex);
                        if (view != null) {
                            DropboxViewHolder holder = (DropboxViewHolder) view.getTag();
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressText.setVisibility(View.VISIBLE);
                            holder.cancel.setVisibility(View.VISIBLE);
                            // The checkbox selection is cleared only when isCashed is false.
                            if(!isCashed)
                            holder.checkbox.setSelected(false);


                        }
                    }

                    @Override
                    public void onDownloadClose(int pos) {
                    }


                }, activity, selectedItems.size() - 1);

                // Added in the same order as selectedItems, so list index, row position and item
                // position stay aligned.
                downloads.add(task);
            }
        }
        // With nothing selected no task starts and the button keeps its current label.
        if (selectedItems.size() > 0) {
            dropboxAdapter.setItems(selectedItems);
            dropboxAdapter.setHideProgress(false);

            importFiles.setSelected(true);
            importFiles.setText("CANCEL");

            showOverallProgress();

            for (int i = 0; i < downloads.size(); i++) {
                // THREAD_POOL_EXECUTOR runs the tasks concurrently instead of one after another on
                // the default serial executor.
                downloads.get(i).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Copied because downloads shrinks as tasks finish, while progress totals and row
            // cancels need every task of the batch.
            allDownloads = new ArrayList<DownloadDropboxFile>(downloads);
            dropboxUpFolder.setVisibility(View.GONE);
            downloading = true;
        }
    }


    /**
     * Does not change history; callers push or pop first. Besides reloading the listing, it points
     * the adapter back at mFiles, hides row progress and resets the button to IMPORT.
     */
    public void goToFolder(final String path, final boolean upFolder) {
        showLoading();

        // The listing runs on the Timer's background thread, and the 200 ms delay equals
        // LOADING_FADE_TIME. mFiles is rebuilt on the UI thread just before the adapter is
        // updated.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside the task ends the Timer's thread once this single run
                // completes.
                timer.cancel();
                final ListFolderResult files = mDbxApi.getFilesFrom(path);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkIfFileExits(files);
                        folderName.setText(path);
                        dropboxAdapter.setItems(mFiles);
                        dropboxAdapter.setHideProgress(true);

                        importFiles.setSelected(false);
                        importFiles.setText("IMPORT");
                        // When going up, goToParent has already decided whether the button shows.
                        if (!upFolder && history.size() > 1) {
                            dropboxUpFolder.setVisibility(View.VISIBLE);
                        }

                        hideLoading();
                    }
                });
            }
        }, 200);
    }

    /**
     * Asks each pending task to stop, clears the flag and the pending list, optionally reloads the
     * folder, reports any files already imported and stops the progress poll. close passes false
     * for refreshList.
     */
    public void cancelAllDownloads(Activity activity, boolean refreshList) {
        for (int i = 0; i < downloads.size(); i++) {
            DownloadDropboxFile task = downloads.get(i);
            task.cancelDownload();

        }
        downloading = false;
        // With the list empty, later completion callbacks fail to remove their task and are
        // ignored.
        downloads.clear();

        if (refreshList) {
            // Runs after downloading is cleared, since refreshList does nothing while it is set.
            refreshList(activity);
        }

        // onImport is reached from here only when at least one file was imported; failures alone
        // are not reported.
        if (importedFiles.size() > 0) {

            mListener.onImport(importedFiles, mFailToImportList);
        }

        hideOverAllProgress();
    }

    /**
     * Reloads the folder at the top of history, which must be non-empty, and restores the IMPORT
     * button; does nothing during an import.
     */
    public void refreshList(Activity activity) {
        if (!downloading) {
            String path = history.get(history.size() - 1);
            importFiles.setSelected(false);
            importFiles.setText("IMPORT");

            if (history.size() > 1) {
                dropboxUpFolder.setVisibility(View.VISIBLE);
            }
            goToFolder(path, false);
        }
    }

    /**
     * Only FILE_UNSELECTED entries become selected; disabled and downloading ones stay.
     * importFiles later skips folders whatever their state.
     */
    public void selectAll(Activity activity) {
        if (!downloading) {
            int temp = mFiles.size();

            for (int i = 0; i < temp; i++) {
                DropboxFileModel f = mFiles.get(i);
                if (f.state == DropboxFileModel.FILE_UNSELECTED) {
                    f.state = DropboxFileModel.FILE_SELECTED;
                }
            }
            dropboxAdapter.setItems(mFiles);
        }
    }

    /**
     * Only FILE_SELECTED entries go back to unselected, so disabled and downloading files keep
     * their state.
     */
    public void deselectAll(Activity activity) {
        if (!downloading) {
            int temp = mFiles.size();

            for (int i = 0; i < temp; i++) {
                DropboxFileModel f = mFiles.get(i);
                if (f.state == DropboxFileModel.FILE_SELECTED) {
                    f.state = DropboxFileModel.FILE_UNSELECTED;
                }
            }
            dropboxAdapter.setItems(mFiles);
        }
    }


    /**
     * Reads the downloaded local file and fills a JingleSound: the title is the name without a
     * leading slash and without its extension, so /Intro Jingle.mp3 becomes Intro Jingle. Any
     * exception puts the file on the failure list instead of importedFiles.
     */
    public void extractMetaData(DropboxFileModel file) {
        JingleSound sound = new JingleSound();
        try {
            metaRetriver.setDataSource(file.localPath);
            String fileName = file.fileName;
            if (fileName.startsWith("/"))
                fileName = fileName.substring(1);
            fileName = FilenameUtils.removeExtension(fileName);
            sound.setTitle(fileName);
            sound.setAlbum("");
            // The artist comes from the album-artist tag, which extractMetadata returns as null
            // when the tag is absent.
            sound.setArtist(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
            // parseLong throws when the duration is missing. The exception is logged, and the
            // file is reported as failed to import.
            sound.setDuration(Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            sound.setLenght(utils.milliSecondsToTimer(sound.getDuration()));
            sound.setPath(file.localPath);
            sound.setSource(JingleSound.SOURCE_DROPBOX);
        } catch (Exception e) {
            Log.e("IJIGLE", e.toString());
            mFailToImportList.add(file);
            return;
        }

        importedFiles.add(sound);
    }

    /**
     * The dialog is kept in a field so both buttons can dismiss it. Yes unlinks the account,
     * clears history and the stored location, then closes; since close saves the history after it
     * was cleared, the stored location stays cleared.
     */
    public void showLogoutAlert(final Activity activity) {
        String title = activity.getString(R.string.dropbox_log_out_alert_title);
        String message = activity.getString(R.string.dropbox_log_out_alert_text);
        View.OnClickListener onYes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDbxApi.unlink(activity);
                clearCurrentLocation();
                close(activity);
                dialog.dismiss();
            }
        };
        View.OnClickListener onNo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        dialog = DialogUtils.showConfirmDialog(title, message, activity, onYes, onNo, "yes", "no");
    }


    /**
     * Fades both overlay views in; setLoadingVisible below shows them at once without animation.
     */
    public void showLoading() {
        MyAnimationUtils.fadeInView(mLoadingBgView, LOADING_FADE_TIME);
        MyAnimationUtils.fadeInView(mLoadingView, LOADING_FADE_TIME);
    }

    public void setLoadingVisible() {
        mLoadingBgView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        MyAnimationUtils.fadeOutView(mLoadingBgView, LOADING_FADE_TIME);
        MyAnimationUtils.fadeOutView(mLoadingView, LOADING_FADE_TIME);
    }

    /**
     * Shows no dialog when there is no internet connection at all; it warns only when the device
     * is online but not on Wi-Fi.
     */
    public void checkIfWifiAvailabe(Context context) {
        final String title = context.getString(R.string.dropbox_wifi_alert_title);
        final String message = context.getString(R.string.dropbox_wifi_alert_message);
        boolean isConnectionToInternet = ConnectionDetector.isConnectionToInternet(context);
        if (!isConnectionToInternet)
            return;
        boolean isWifiAvailable = ConnectionDetector.isWifiAvailable(context);
        if (!isWifiAvailable) {
            DialogUtils.showConfirmDialog(title, message, context, "Ok", null);
        }
    }

    /**
     * Joins history with commas; retriveHistory undoes this, including paths whose names hold
     * commas.
     */
    public void saveCurrentLocation() {
        String h = TextUtils.join(",", history);
        SavePref.saveDropboxLocation(h);
    }

    /**
     * For example, history /Music and /Music/Rock, Pop is saved joined by commas, splits into
     * /Music, /Music/Rock and " Pop", and the last piece lacks a leading slash so it is joined
     * back into /Music/Rock, Pop.
     */
    public ArrayList<String> retriveHistory() {
        String l = SavePref.getDropboxLocation();
        String[] items = TextUtils.split(l, ",");
        ArrayList<String> list = new ArrayList<String>();
        for (String item : items) {
            // Saved paths start with "/", so a piece without it continues a name holding a comma.
            if (list.size() > 0 && !item.startsWith("/")) {
                list.set(list.size() - 1, list.get(list.size() - 1) + "," + item);
            } else {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Clears the in-memory stack and the stored location together.
     */
    public void clearCurrentLocation() {
        history.clear();
        SavePref.saveDropboxLocation("");
    }

    /**
     * Shows the error as a popover anchored to the refresh button.
     */
    public void showErrorMessage(Activity activity) {
        View anchor = activity.findViewById(R.id.dropbox_refresh);
        String title = activity.getString(R.string.dropbox_error_alert_title);
        String message = activity.getString(R.string.dropbox_error_alert_message);


        Utilities.showSimplePopOver(activity, message, anchor, title);
    }


    /**
     * Resets the poll count, shows both progress labels and schedules the first poll 2000 ms
     * later.
     */
    public void showOverallProgress() {
        mOverallProgress.setText(mActivity.getString(R.string.dropbox_import_starting));
        mEstimatedTime.setText(mActivity.getString(R.string.dropbox_import_estimated_time) + "calculating...");
        mEstimatedTime.setVisibility(View.VISIBLE);
        mOverallProgress.setVisibility(View.VISIBLE);
        mOverallProgressCounter = 0;
        mHandler.postDelayed(checkDownloadOverAllProgress, 2000);
    }

    /**
     * Stops the poll and empties allDownloads; after that, row cancel buttons find no task and
     * return false.
     */
    public void hideOverAllProgress() {
        mEstimatedTime.setVisibility(View.INVISIBLE);
        mOverallProgress.setVisibility(View.INVISIBLE);
        mHandler.removeCallbacks(checkDownloadOverAllProgress);
        allDownloads.clear();
    }

    /**
     * Re-posts itself while downloading and sums the bytes of every task in the batch, finished
     * ones included. With 10,000,000 bytes in total and 2,500,000 sent the label reads 25%.
     * Elapsed time is polls × 500 ms; remaining = elapsed × unsent / sent, so after 240 polls
     * (120,000 ms) that is 120,000 × 3 = 360,000 ms, shown as 6 minutes.
     */
    Runnable checkDownloadOverAllProgress = new Runnable() {
        @Override
        public void run() {
            // Re-posted before the calculation, so once downloading is false this run still
            // updates the labels one last time.
            if (downloading)
                mHandler.postDelayed(this, CHECK_OVERALL_PERIOD);
            long transmitedBytes = 0;
            int temp = allDownloads.size();

            for (int i = 0; i < temp; i++) {
                DownloadDropboxFile f = allDownloads.get(i);
                transmitedBytes += f.getBytesTransfered();

            }
            mOverallProgressCounter++;
            // Keeps the divisor at least 1 when every selected file has size zero.
            totalDownloadSize = Math.max(totalDownloadSize, 1);
            int overallProgress = (int) (100 * transmitedBytes / totalDownloadSize);
            long currentDownload = mOverallProgressCounter * CHECK_OVERALL_PERIOD;

            if (transmitedBytes > 0) {
                float div = (float)(totalDownloadSize - transmitedBytes) / (float)transmitedBytes;
                int estimatedTime = (int) (currentDownload * div);
                // Integer division truncates, so 119,999 ms gives 1 minute and anything under
                // 60,000 ms gives 0.
                estimatedTime = estimatedTime / (1000 * 60);
                if (estimatedTime == 0) {
                    mEstimatedTime.setText(mTextEstimatedTime + "less than a minute");
                } else if (estimatedTime > 60) {
                    mEstimatedTime.setText(mTextEstimatedTime + "over an hour");
                } else if (estimatedTime == 1) {
                    mEstimatedTime.setText(mTextEstimatedTime + "1 minute");
                } else
                    mEstimatedTime.setText(mTextEstimatedTime + estimatedTime + " minutes");
            }
            mOverallProgress.setText(mTextOverallProgress + " " + overallProgress + "%");


        }
    };

    /**
     * Connects row buttons to the downloads; onCancel treats the row position as an index into
     * allDownloads, which holds tasks in the same order as the rows shown during an import.
     */
    private DropboxAdapterInterface adapterListener = new DropboxAdapterInterface() {

        @Override
        public void enableDeselectAll(boolean isEnabled) {
        }

        @Override
        public void enableSelectAll(boolean isEnabled) {
        }

        @Override
        public boolean onCancel(int pos) {
            boolean success = false;
            // An out-of-range position, as after hideOverAllProgress has emptied the list, is
            // logged and reported as false.
            try {
                success = allDownloads.get(pos).onCancel();
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("IJIGLE Dropbox-onCancel", e.toString());
            } catch (IndexOutOfBoundsException e) {
                Log.e("IJIGLE Dropbox-onCancel", e.toString());
            }
            return success;
        }
    };

    /**
     * Shows the button that opens the panel, when the current layout has one.
     */
    public static void enableDropboxButton(Activity activity) {
        View dropboxBtn = activity.findViewById(R.id.dropbox_open);
        if (dropboxBtn != null) {
            dropboxBtn.setVisibility(View.VISIBLE);
        }
    }

    public static void disableDropboxButton(Activity activity) {
        View dropboxBtn = activity.findViewById(R.id.dropbox_open);
        dropboxBtn.setVisibility(View.INVISIBLE);
    }


    /**
     * An approval with the Dropbox download request code resumes importFiles; a denial shows the
     * write-permission error whatever the request code.
     */
    @Override
    public void permissionReturned(boolean approved, int requestCode) {
        if (approved) {
            if (requestCode == Constants.getWriteStoragePermissionForDropboxDownload) {
                importFiles(mActivity);
            }
        } else {
            DialogUtils.showConfirmDialog(mActivity.getString(R.string.backup_no_email_title), mActivity.getString(R.string.jingle_shop_write_permission_error), mActivity, "Close", null);
        }
    }


}
