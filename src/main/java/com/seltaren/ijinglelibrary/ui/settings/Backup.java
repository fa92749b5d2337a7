/*
 * Backs up and restores the app's local database and preferences for the device account's email,
 * and shows when the last backup happened. A backup puts the output of DBHandler.toJson and
 * SavePref.toJsonObj into one JSON object under the "database" and "shared_pref" keys, then
 * uploads it to Backendless Files as backup/<email>.txt. A restore looks for that file first and
 * falls back to the AndroidCloudData row whose emailAddress matches; both paths end in
 * restoreFromJson. Button clicks, permissionReturned and activityResult all lead to the same start
 * methods once GET_ACCOUNTS is granted and an email is known. After a restore, Dropbox jingles
 * whose local files are missing can be downloaded again in parallel, with per-task byte counts
 * summed into one progress value, before BackupListener.onRestore is called.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.FileInfo;
import com.backendless.persistence.DataQueryBuilder;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.AppLoading;
import com.seltaren.ijinglelibrary.engine.Dropbox;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.DropboxDownloadInterface;
import com.seltaren.ijinglelibrary.interfaces.PermissionListener;
import com.seltaren.ijinglelibrary.model.AndroidCloudData;
import com.seltaren.ijinglelibrary.model.DropboxFileModel;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.tasks.DownloadDropboxFile;
import com.seltaren.ijinglelibrary.utils.ConnectionDetector;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PermissionListener for the request codes it passes to Utils. Account-picker results
 * come back through activityResult, which takes the request codes started here.
 */
public class Backup implements PermissionListener {

    private static final String KEY_EMAIL = "emailAddress";
    private static final String KEY_DATA = "data";
    /**
     * Top-level keys of the backup JSON. restoreFromJson reads both with getJSONObject, so a
     * backup that lacks either section raises JSONException and the restore stops with an alert.
     */
    private static final String TAG_DATABASE = "database";
    private static final String TAG_SHARED_PREF = "shared_pref";
    private Activity mActivity;
    private TextView backupDate;
    private TextView backupHour;
    private TextView last_successful_update;
    private BackupListener mListener;
    /**
     * Kept so showConfirm can anchor the tablet confirmation popup to the restore button.
     */
    private View restoreBtn;
    private Dropbox mDbx;
    private BackgroundPlayback backgroundPlayback;
    /**
     * Holds the Backendless query in flight while a find runs, and is set back to null in that
     * query's callbacks.
     */
    private DataQueryBuilder mBackendlessRunningQuery;
    /**
     * Set by restoreFromJson just before the Dropbox import dialog is shown. importDropboxFiles
     * searches for these entries, and closeImport passes the same list to the listener.
     */
    private ArrayList<JingleSound> mMissingFiles;
    /**
     * Replaced by each downloadFiles call and emptied by cancelAllDownloads and destroyTasks.
     * isImportComplete iterates over it, so an empty list counts as complete.
     */
    private ArrayList<DownloadDropboxFile> tasks;
    private boolean downloading = false;
    /**
     * Denominator of the progress percentage. It is reset at the start of each restore and grows
     * by each file's Dropbox size in downloadFiles.
     */
    private long totalDownloadSize = 0;
    /**
     * Latest byte count per download, keyed by the position the task was created with. A new
     * report for a position replaces the old value instead of adding to it. For example, task 0
     * reporting 300 and then 500 leaves 500 in the map.
     */
    private Map<Integer, Long> transferredBytes = new HashMap<Integer, Long>();
    /**
     * initListeners runs before mListener and mDbx are assigned. Its paths (dialogs,
     * getLastUpdate) do not touch either field. The activity must be an ijingleProMain, because it
     * is cast for BackgroundPlayback.
     */
    public Backup(Activity activity,BackupListener listener,Dropbox dbx){
        mActivity = activity;
        initListeners(activity);
        mListener = listener;
        backgroundPlayback = new BackgroundPlayback((ijingleProMain) activity);

        mDbx = dbx;
    }
    @Override
    public void permissionReturned(boolean approved, int requestCode) {
        if(approved){
            if(requestCode == Constants.getEmailForBackup) {
                //backup
                if (Build.VERSION.SDK_INT > 25 && Utils.getEmail(mActivity) == null) {
                    // Clearing the flag makes the next backup click show the agreement dialog
                    // again if the picker is abandoned. activityResult sets it back to true after
                    // the picker returns.
                    SavePref.setShowBackupDialog(false);
                    // Offers only accounts of type "com.google", and always prompts even when just
                    // one exists.
                    Intent googlePicker = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{"com.google"}, true, null, null, null, null);
                    mActivity.startActivityForResult(googlePicker, Constants.getAccountsOreoBackup);
                } else {
                    //start backup after permission
                    startBackupAfterPermissionWithFile();
                }
            }else if(requestCode == Constants.getEmailForRestore){
                //restore
                if (Build.VERSION.SDK_INT > 25 && Utils.getEmail(mActivity) == null) {
                    SavePref.setShowRestoreDialog(false);
                    Intent googlePicker = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{"com.google"}, true, null, null, null, null);
                    mActivity.startActivityForResult(googlePicker, Constants.getAccountsOreoRestore);
                } else {
                    startRestoreAfterPermission();
                }

            }else if(requestCode == Constants.getEmailForLastUpdate) {
                //last update date
                if (Build.VERSION.SDK_INT > 25 && Utils.getEmail(mActivity) == null) {
                    SavePref.setShowBackendlessGeneral(false);
                    Intent googlePicker = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{"com.google"}, true, null, null, null, null);
                    mActivity.startActivityForResult(googlePicker, Constants.getAccountsOreoLastRestore);
                } else {
                    startLastUpdateAfterPermission();
                }
            }else if(requestCode == Constants.getWriteStoragePermissionForDropboxBackup){
                importDropboxFiles(mActivity);
            }
        }else {
            // The write-storage denial gets its own message. Every other denial concerns account
            // access.
            if(requestCode == Constants.getWriteStoragePermissionForDropboxBackup){
                showAlert(mActivity.getString(R.string.backup_no_email_title),mActivity.getString(R.string.jingle_shop_write_permission_error),mActivity);
                hideLoadingScreen(mActivity);
            }else {
                showAlert(mActivity.getString(R.string.backup_no_email_title), mActivity.getString(R.string.backup_error_permission), mActivity);
                hideLoadingScreen(mActivity);
            }
        }
    }
    /**
     * Called with the request code of a finished account picker. It restores the matching "dialog
     * already agreed" flag and continues the flow. The result code is not checked. If
     * Utils.getEmail still returns null, the start methods show the no-email alert.
     */
    public void activityResult(int actCode){
        switch(actCode){
            case Constants.getAccountsOreoBackup:
                SavePref.setShowBackupDialog(true);
                startBackupAfterPermissionWithFile();
                break;
            case Constants.getAccountsOreoRestore:
                SavePref.setShowRestoreDialog(true);
                startRestoreAfterPermission();
                break;
            case Constants.getAccountsOreoLastRestore:
                SavePref.setShowBackendlessGeneral(true);
                startLastUpdateAfterPermission();
                break;
        }
        Utils.getEmail(mActivity);
    }
    /**
     * When backup is not purchased, the buttons are only dimmed: no click listeners are set and
     * the three date views are not bound. updateUIDate, completeProcess and updateProgess use
     * backupDate, so they depend on the enabled branch having run.
     */
    public void initListeners(final Activity activity){
        View backupBtn = activity.findViewById(R.id.backup);
        restoreBtn =  activity.findViewById(R.id.restore);
        if(!Purchases.isBackupEnbled()){
            backupBtn.setAlpha(0.5f);
            restoreBtn.setAlpha(0.5f);

        }else {
            backupBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With GET_ACCOUNTS granted and consent already recorded, the click backs up
                    // directly. Otherwise the agreement dialog appears first, and its OK reaches
                    // update, which requests the permission if needed.
                    if(ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED ){
                        if(!SavePref.showBackupDialog()) {
                            showBackupDialog(v.getContext());
                        }
                        else{
                            update(activity);
                        }
                    }
                    else {
                        showBackupDialog(v.getContext());
                    }
                }
            });

            restoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Mirrors the backup button, using the restore consent flag and the restore
                    // dialog.
                    if(ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED ){
                        if(!SavePref.showRestoreDialog()) {
                            showRestoreDialog(v.getContext());
                        }
                        else{
                            restore(activity);
                        }
                    }
                    else {
                        showRestoreDialog(v.getContext());
                    }
                }
            });
            backupDate           = (TextView) activity.findViewById(R.id.backup_date);
            backupHour           = (TextView) activity.findViewById(R.id.backup_hour);
            last_successful_update = (TextView) activity.findViewById(R.id.last_successful_update);
            // When the screen is set up, the last backup date is fetched under the same consent
            // rule: the dialog is shown first unless the flag is set and the permission is held.
            if(ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED ){
                if(!SavePref.showBackendlessGeneral()) {
                    showLastUpdateDialog(activity);
                }
                else{
                    getLastUpdate(activity);
                }
            }
            else {
                showLastUpdateDialog(activity);
            }
        }
    }

    /**
     * OK runs the backup and records consent, so later clicks skip this dialog while the
     * permission stays granted.
     */
    private void showBackupDialog(final Context context){
        String title = context.getString(R.string.backup_backup_title);
        String message = context.getString(R.string.backup_agree_to_backup);
        DialogUtils.MyDialogInterface listener = new DialogUtils.MyDialogInterface() {

            @Override
            public void onOk(Dialog alertDialog) {
                update(context);
                alertDialog.dismiss();
                SavePref.setShowBackupDialog(true);
            }

            @Override
            public void onCancel(Dialog alertDialog) {
                alertDialog.dismiss();
            }

            @Override
            public void onDismiss(Dialog alertDialog) {

            }
        };
        DialogUtils.showConfirmDialog(title, message, context, listener, "OK", "Cancel");
    }

    /**
     * Consent here is stored in the general Backendless flag, which initListeners checks before
     * fetching the date.
     */
    private void showLastUpdateDialog(final Context context){
        String title = "Backup";
        String message = context.getString(R.string.backup_get_last_restore);
        DialogUtils.MyDialogInterface listener = new DialogUtils.MyDialogInterface() {

            @Override
            public void onOk(Dialog alertDialog) {
                getLastUpdate(context);
                alertDialog.dismiss();
                SavePref.setShowBackendlessGeneral(true);
            }

            @Override
            public void onCancel(Dialog alertDialog) {
                alertDialog.dismiss();
            }

            @Override
            public void onDismiss(Dialog alertDialog) {

            }
        };
        DialogUtils.showConfirmDialog(title, message, context, listener, "OK", "Cancel");
    }

    /**
     * Shows a one-button dialog with no listener, used for both errors and success messages.
     */
    private void showAlert(String title,String msg,Context context){
        DialogUtils.showConfirmDialog(title, msg, context, "Close", null);
    }
    /**
     * A restore replaces the database under any jingles that are playing in the background. So
     * when getPlayingJingles is non-empty, OK first asks for confirmation through showConfirm. The
     * consent flag is set whether or not that confirmation is later accepted.
     */
    private void showRestoreDialog(final Context context){
        String title = context.getString(R.string.backup_restore_title);
        String message = context.getString(R.string.backup_restore_message);
        DialogUtils.MyDialogInterface listener = new DialogUtils.MyDialogInterface() {

            @Override
            public void onOk(Dialog alertDialog) {
                ArrayList<Player> affectedPlayers = backgroundPlayback.getPlayingJingles();

                if(affectedPlayers.size() > 0){
                    showConfirm(restoreBtn, affectedPlayers);
                }else {
                    restore(context);
                }
                alertDialog.dismiss();
                SavePref.setShowRestoreDialog(true);
            }

            @Override
            public void onCancel(Dialog alertDialog) {
                alertDialog.dismiss();
            }

            @Override
            public void onDismiss(Dialog alertDialog) {

            }
        };
        DialogUtils.showConfirmDialog(title, message, context, listener, "OK", "Cancel");
    }
    /**
     * Resets totalDownloadSize so bytes from an earlier import are not counted in this one's
     * progress.
     */
    private void restore(Context context){
        totalDownloadSize = 0;
        if(!ConnectionDetector.isConnectionToInternet(context)) {
            ConnectionDetector.showNoInternetDialog(context);
        }else {
            // A false result ends this call. permissionReturned handles getEmailForRestore and
            // resumes the restore from there.
            if(Utils.checkAccountsPermission(mActivity,Constants.getEmailForRestore)) {
                if (Build.VERSION.SDK_INT > 25 && Utils.getEmail(mActivity) == null) {
                    SavePref.setShowRestoreDialog(false);
                    Intent googlePicker = AccountManager.newChooseAccountIntent(null, null,
                            new String[]{"com.google"}, true, null, null, null, null);
                    mActivity.startActivityForResult(googlePicker, Constants.getAccountsOreoRestore);
                } else {
                    startRestoreAfterPermission();
                }
            }
        }
    }

    // Restore from the backup/<email>.txt file, falling back to the cloud data table
    private void startRestoreAfterPermission() {
        String email = Utils.getEmail(mActivity);
        if(email == null){
            String t = mActivity.getString(R.string.backup_no_email_title);
            String msg = mActivity.getString(R.string.backup_no_email_msg);
            showAlert(t, msg, mActivity);
        }else {
            Log.e("backup", "email is " + email);
            AppLoading.showProgress(mActivity, false);
            showLoadingScreen("",mActivity);
            Log.e("backup", "before backendless files listing");
            // Lists files named <email>.txt under /backup, searching recursively. An empty result
            // goes to the database fallback. Each match gets its own download thread, so several
            // matches would each run a full restore.
            Backendless.Files.listing("/backup", email+".txt", true, new AsyncCallback<List<FileInfo>>() {
                @Override
                public void handleResponse(List<FileInfo> response) {
                    Iterator<FileInfo> filesIterator = response.iterator();
                    if( response.size() == 0 ) {
                        startRestoreFromDB();

                    }
                    else
                    {
                        while (filesIterator.hasNext()) {
                            final FileInfo file = filesIterator.next();
                            // The file's creation time becomes the restored "last update" date.
                            final Date createdOn = new Date(file.getCreatedOn());
                            // Download the backup file and restore from its content
                            new Thread() {
                                @Override
                                public void run() {
                                    HttpURLConnection connection = null;
                                    BufferedReader reader = null;
                                    try {
                                        URL url = new URL(file.getPublicUrl());
                                        connection = (HttpURLConnection) url.openConnection();
                                        connection.setDoInput(true);
                                        connection.connect();
                                        InputStream input = connection.getInputStream();
                                        StringBuilder sb = new StringBuilder();
                                        reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                                        String line;
                                        // Joining lines with a space keeps tokens from separate
                                        // lines apart, and JSON allows whitespace between tokens.
                                        while ((line = reader.readLine()) != null) {
                                            sb.append(line).append(" ");
                                        }
                                        final JSONObject jsonObject = new JSONObject(sb.toString());
                                        // restoreFromJson updates dialogs and views, so it is
                                        // posted to the UI thread.
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                restoreFromJson(jsonObject, createdOn);
                                            }
                                        });
                                        // Returning here skips the database fallback below. The
                                        // fallback only runs after an IOException or
                                        // JSONException.
                                        return;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (reader != null) {
                                            try {
                                                reader.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if (connection != null) {
                                            connection.disconnect();
                                        }
                                    }
                                    // Any download or parse failure falls back to the
                                    // AndroidCloudData table on the UI thread.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startRestoreFromDB();
                                        }
                                    });
                                    }
                            }.start();
                        }
                    }
                }
                @Override
                public void handleFault(BackendlessFault fault) {
                    // The listing fault hides the loading screen before showing Backendless's
                    // message.
                    hideLoadingScreen(mActivity);
                    showAlert(mActivity.getString(R.string.backup_no_email_title), fault.getMessage(), mActivity);
                }
            });
        }
    }

    // Restore from the AndroidCloudData table
    private void startRestoreFromDB() {
        String email = Utils.getEmail(mActivity);
        if(email == null){
            String t = mActivity.getString(R.string.backup_no_email_title);
            String msg = mActivity.getString(R.string.backup_no_email_msg);
            showAlert(t, msg, mActivity);
        }else {
            // Single quotes are doubled so the email stays inside the quoted literal. For example,
            // a'b becomes emailAddress = 'a''b'.
            String whereClause = "emailAddress = '" + email.replace("'", "''") + "'";
            final DataQueryBuilder dataQuery = DataQueryBuilder.create();
            dataQuery.setWhereClause(whereClause);

            mBackendlessRunningQuery = dataQuery;

            Log.e("backup", "before persistence of ****");

            Backendless.Persistence.of(AndroidCloudData.class).find(dataQuery, new AsyncCallback<List<AndroidCloudData>>() {

                @Override
                public void handleResponse(List<AndroidCloudData> foundContacts) {
                    mBackendlessRunningQuery = null;
                    try {
                        if (foundContacts.size() == 0) {
                            String t = mActivity.getString(R.string.backup_no_email_title);
                            String msg = mActivity.getString(R.string.backup_no_information);
                            hideLoadingScreen(mActivity);
                            showAlert(t, msg, mActivity);
                        }
                        else {
                            // Only the first matching row is used. Its updated time is preferred,
                            // and its creation time is used when the row was never updated.
                            JSONObject jsonObj = new JSONObject(foundContacts.get(0).getData());
                            Date d = foundContacts.get(0).getUpdated();
                            if(d == null) d = foundContacts.get(0).getCreated();

                            restoreFromJson(jsonObj,d);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The loading screen is hidden through backupDate's context, which is the
                        // activity whose views initListeners bound.
                        hideLoadingScreen((Activity) backupDate.getContext());
                        showAlert(mActivity.getString(R.string.backup_no_email_title), mActivity.getString(R.string.backup_no_information), mActivity);
                    }
                }

                @Override
                public void handleFault(BackendlessFault fault) {
                    mBackendlessRunningQuery = null;
                    Log.e("ijingle restore backup", fault.getCode()+"   "+ fault.getMessage());
                    hideLoadingScreen(mActivity);
                    showAlert(mActivity.getString(R.string.backup_no_email_title), fault.getMessage(), mActivity);
                }

            });

        }

    }
    /**
     * After both sections are written, the date is stored when one is known. A null date from the
     * database path leaves the stored date unchanged.
     */
    private void restoreFromJson(JSONObject jsonObj,Date date){
        try {
            // Both sections are read before anything is written, so a broken backup changes nothing.
            JSONObject database = jsonObj.getJSONObject(TAG_DATABASE);
            JSONObject sharedPref = jsonObj.getJSONObject(TAG_SHARED_PREF);
            DBHandler.createDataBaseFromJson(database);
            SavePref.createFromJson(sharedPref);
            if(date != null)
                SavePref.setLastUpdateDate(date);
            //check for missing dropbox files
            ArrayList<JingleSound> dropboxMissingFiles = getMissingDropboxFilles();
            // When restored Dropbox entries point at files missing on this device, the user is
            // asked to import them. Otherwise the restore finishes at once with no missing list.
            if(dropboxMissingFiles.size() > 0){
                mMissingFiles = dropboxMissingFiles;
                showImportFromDropbox(mActivity);

            }else {
                completeProcess(null);
            }
        }catch (JSONException e) {
            e.printStackTrace();
            hideLoadingScreen(mActivity);
            showAlert(mActivity.getString(R.string.backup_no_email_title), mActivity.getString(R.string.backup_no_information), mActivity);
        }
    }
    /**
     * Saves the row (inserted or updated by Backendless) and, on success, records the current
     * device time as the last backup. startBackupAfterPermission is the method that calls it. A
     * fault only clears the running query and hides the loading screen.
     */
    private void updateContactInBackendless(AndroidCloudData cloudData, final Context context) {
        if(cloudData == null){
            String t = "DEBUG";
            showAlert(t, "update contact backendless cloud data is null", (Activity) context);
        }else {

            Log.e("backup", "before backendless save ****");
            Backendless.Persistence.save(cloudData, new AsyncCallback<AndroidCloudData>() {


                @Override
                public void handleResponse(AndroidCloudData response) {

                    Date d = new Date(System.currentTimeMillis());
                    SavePref.setLastUpdateDate(d);
                    updateUIDate(d);
                    showAlert(context.getString(R.string.backup_succes_title), context.getString(R.string.backup_succes_mgs), context);
                    hideLoadingScreen((Activity) context);
                    mBackendlessRunningQuery = null;
                }

                @Override
                public void handleFault(BackendlessFault fault) {
                    mBackendlessRunningQuery = null;
                    hideLoadingScreen((Activity) context);
                }

            });
        }
    }

    private void update(Context context){
        if(!ConnectionDetector.isConnectionToInternet(context)) {
            ConnectionDetector.showNoInternetDialog(context);
        }else {
            // A false result ends this call. permissionReturned resumes the backup under
            // getEmailForBackup.
            if(Utils.checkAccountsPermission(mActivity,Constants.getEmailForBackup)) {
                // The email check and upload start one second later on the looper of the calling
                // thread, which is the UI thread when reached from a click or dialog.
                new Handler().postDelayed(new Runnable() {

                    public void run() {
                        if (Build.VERSION.SDK_INT > 25 && Utils.getEmail(mActivity) == null) {
                            SavePref.setShowBackupDialog(false);
                            Intent googlePicker = AccountManager.newChooseAccountIntent(null, null,
                                    new String[]{"com.google"}, true, null, null, null, null);
                            mActivity.startActivityForResult(googlePicker, Constants.getAccountsOreoBackup);

                        } else {
                            //start backup after permission
                            startBackupAfterPermissionWithFile();
                        }
                    }
                }, 1000);

            }
        }
    }

    /**
     * Backs up to a file named after the email. startRestoreAfterPermission reads this file first.
     */
    private void startBackupAfterPermissionWithFile(){
        String email = Utils.getEmail(mActivity);
        if(email == null){
            String t = mActivity.getString(R.string.backup_no_email_title);
            String msg = mActivity.getString(R.string.backup_no_email_msg);
            showAlert(t, msg, mActivity);
        }else {
            Log.e("backup", "email is " + email);

            AppLoading.showProgress(mActivity, false);
            showLoadingScreen("",mActivity);
            final JSONObject obj = new JSONObject();
            try {
                obj.put(TAG_DATABASE, DBHandler.toJson());
                obj.put(TAG_SHARED_PREF, SavePref.toJsonObj());
            } catch (JSONException e) {
                Log.e("IJIGLE", e.toString());
            }
            // String.getBytes uses the platform default charset, which is UTF-8 on Android and
            // matches the UTF-8 reader used on restore.
            byte[] bytes = obj.toString().getBytes();
            // overwrite the file if it exists

            Log.e("backup", "before backendless file save file ---- ");
            // Passing true overwrites an earlier backup, so each email keeps one file. On success
            // the device's current time is stored, although a later file restore dates itself by
            // the server's creation time.
            Backendless.Files.saveFile("backup/"+email+".txt", bytes, true, new AsyncCallback<String>()
            {
                public void handleResponse( String response )
                {
                    Date d = new Date(System.currentTimeMillis());
                    SavePref.setLastUpdateDate(d);
                    updateUIDate(d);
                    showAlert(mActivity.getString(R.string.backup_succes_title), mActivity.getString(R.string.backup_succes_mgs), mActivity);
                    hideLoadingScreen(mActivity);
                    mBackendlessRunningQuery = null;
                }

                public void handleFault( BackendlessFault fault )
                {
                    Log.e("backup", fault.getCode()+"    "+ fault.getMessage());
                    hideLoadingScreen(mActivity);
                    showAlert(mActivity.getString(R.string.backup_no_email_title), fault.getMessage(), mActivity);
                }
            });

        }
    }

    /**
     * Table-based backup: it reuses the first AndroidCloudData row for the email, or creates a new
     * one, and replaces its data with fresh JSON before updateContactInBackendless saves it.
     */
    private void startBackupAfterPermission(){
        String email = Utils.getEmail(mActivity);
        if(email == null){
            String t = mActivity.getString(R.string.backup_no_email_title);
            String msg = mActivity.getString(R.string.backup_no_email_msg);
            showAlert(t, msg, mActivity);
        }else {
            String whereClause = KEY_EMAIL+" = '"+email.replace("'", "''")+"'";
            final DataQueryBuilder dataQuery = DataQueryBuilder.create();
            dataQuery.setWhereClause(whereClause);

            mBackendlessRunningQuery = dataQuery;

            AppLoading.showProgress(mActivity, false);
            showLoadingScreen("",mActivity);
            Log.e("backup", "before backendless persistence of android cloud data");
            Backendless.Persistence.of(AndroidCloudData.class).find(dataQuery, new AsyncCallback<List<AndroidCloudData>>() {

                @Override
                public void handleResponse(List<AndroidCloudData> foundContacts)
                {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(TAG_DATABASE, DBHandler.toJson());
                        obj.put(TAG_SHARED_PREF, SavePref.toJsonObj());
                    } catch (JSONException e) {
                        Log.e("IJIGLE", e.toString());
                    }
                    AndroidCloudData contact = new AndroidCloudData();
                    if(foundContacts.size() > 0) {
                        contact = foundContacts.get(0);
                    }
                    contact.setEmailAddress(Utils.getEmail(mActivity));
                    contact.setData(obj.toString());
                    updateContactInBackendless(contact,mActivity);
                }

                @Override
                public void handleFault(BackendlessFault fault) {
                    // On a find fault the loading screen is not hidden here. Only the debug alert
                    // is shown.
                    mBackendlessRunningQuery = null;
                    String t = "DEBUG";
                    String msg = "an error occurred in backendless"+fault.getCode()+"      "+fault.getMessage();
                    showAlert(t, msg, mActivity);
                    Log.e("ijingle save backup", fault.getCode()+"   "+ fault.getMessage());


                }

            });
        }
    }

    /**
     * Public, so the host can refresh the date. Without the permission it only requests it, and
     * permissionReturned continues under getEmailForLastUpdate.
     */
    public void getLastUpdate(Context context) {
        Log.e("backup", "get last update already");
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED ){
            if (Build.VERSION.SDK_INT > 25 && Utils.getEmail(mActivity) == null) {
                SavePref.setShowBackendlessGeneral(false);
                Intent googlePicker = AccountManager.newChooseAccountIntent(null, null,
                        new String[]{"com.google"}, true, null, null, null, null);
                mActivity.startActivityForResult(googlePicker, Constants.getAccountsOreoLastRestore);
            } else {
                startLastUpdateAfterPermission();
            }
        }
        else {
            Utils.checkAccountsPermission(mActivity,Constants.getEmailForLastUpdate);
        }
    }

    /**
     * Reads the backup date from the server's AndroidCloudData row for the email, and caches it in
     * SavePref when a date is found.
     */
    private void startLastUpdateAfterPermission(){
        String email = Utils.getEmail(mActivity);
        if(email == null){
            String t = mActivity.getString(R.string.backup_no_email_title);
            String msg = mActivity.getString(R.string.backup_no_email_msg);
            showAlert(t, msg, mActivity);
        }else {
            Log.e("ijingle email check ; ", email);
            String whereClause = KEY_EMAIL+" = '"+email.replace("'", "''")+"'";
            final DataQueryBuilder dataQuery = DataQueryBuilder.create();
            dataQuery.setWhereClause(whereClause);
            Log.e("ijingle where check ; ", whereClause);

            mBackendlessRunningQuery = dataQuery;
            AppLoading.showProgress(mActivity, false);
            showLoadingScreen("",mActivity);
            Log.e("backup", "before backendless persistence of android cloud data +++++");
            Backendless.Persistence.of(AndroidCloudData.class).find(dataQuery, new AsyncCallback<List<AndroidCloudData>>() {

                @Override
                public void handleResponse(List<AndroidCloudData> foundContacts)
                {
                    // No row, or a null first row, hides the date views instead of showing a stale
                    // value.
                    if( (foundContacts == null) || (foundContacts.size() < 1) || (foundContacts.get(0)==null) )
                    {
                        updateUIDate(null);
                    }
                    else
                    {
                        Date d = foundContacts.get(0).getUpdated();
                        if(d == null)
                            d = foundContacts.get(0).getCreated();

                        if(d != null)
                            SavePref.setLastUpdateDate(d);
                        updateUIDate(d);
                    }
                    hideLoadingScreen(mActivity);
                    mBackendlessRunningQuery = null;
                }

                @Override
                public void handleFault(BackendlessFault fault) {
                    // When the server can't be reached, the locally cached date is shown instead.
                    mBackendlessRunningQuery = null;
                    Date d = SavePref.getLastUpdateDate();
                    updateUIDate(d);
                    hideLoadingScreen(mActivity);
                    Log.e("ijingle update date", fault.getCode()+"   "+ fault.getMessage());
                }

            });
        }
    }

    /**
     * A null date hides the label and both values. Otherwise the date is shown as two-digit day
     * and month with a four-digit year joined by dots, and the time in 24-hour HH:mm, both in the
     * device locale.
     */
    private void updateUIDate(Date d){

        if(d == null){
            backupDate.setVisibility(View.INVISIBLE);
            backupHour.setVisibility(View.INVISIBLE);
            last_successful_update.setVisibility(View.INVISIBLE);
        }
        else {
            backupDate.setVisibility(View.VISIBLE);
            backupHour.setVisibility(View.VISIBLE);
            last_successful_update.setVisibility(View.VISIBLE);
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String sDate = sdf1.format(d);
            String sHour = sdf2.format(d);
            backupDate.setText(sDate);
            backupHour.setText(sHour);
        }
    }



    private void showConfirm(View anchor, ArrayList<Player> affectedPlayers){
        String message = anchor.getContext().getString(R.string.background_playback_restore);
        // Adds each affected jingle's title on its own line under the warning text.
        for(int i=0;i <affectedPlayers.size();i++){
            message += "\n"+affectedPlayers.get(i).sound.getTitle();
        }
        BackgroundPlayback.ConfimPopupInterface listener = new BackgroundPlayback.ConfimPopupInterface(){

            // Proceeding calls restore directly, which skips the restore dialog because consent is
            // already recorded.
            @Override
            public void onProceed() {
                restore(anchor.getContext());
            }

            @Override
            public void onCancel() {

            }
        };
        // Tablets get a popup anchored to the view, and phones get the activity-level version.
        if(UserUtils.isTablet) {
            backgroundPlayback.showConfirmActionPopup(anchor, message, BackgroundPlayback.ACTION_RESTORE, listener);
        }else {
            backgroundPlayback.showConfirmActionPopupPhone(mActivity,message,BackgroundPlayback.ACTION_RESTORE,listener);
        }
    }
    /**
     * Collects the Dropbox-sourced jingles from the freshly restored database whose local path
     * does not exist. For example, three Dropbox entries with one file absent give a list of one.
     */
    private ArrayList<JingleSound> getMissingDropboxFilles(){
        ArrayList<JingleSound> list = new ArrayList<JingleSound>();
        ArrayList<JingleSound> dropboxFiles = DBHandler.getDropboxFiles();
        for(int i=0; i<dropboxFiles.size(); i++){
            JingleSound fileSound = dropboxFiles.get(i);
            File file      = new File(fileSound.getPath());
            if(!file.exists()){
                list.add(fileSound);
            }
        }
        return list;
    }
    private void showLoadingScreen(String message, Activity activity){
        AppLoading.show(message, activity);
    }
    private void hideLoadingScreen(Activity activity){
        AppLoading.hide(activity);
    }
    /**
     * The dialog can't be dismissed by back or an outside touch, so one of its three buttons must
     * be chosen. The loading screen from the restore stays up behind it. Cancel removes it without
     * calling the listener, so onRestore is not reported in that case.
     */
    private void showImportFromDropbox(final Context context){
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.backup_dbx_dialog, null);
        dialog.setContentView(v);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button importFiles = (Button) v.findViewById(R.id.button1);
        importFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // If the permission isn't held yet, the import continues from permissionReturned
                // once it is granted.
                if(Utils.checkWriteStoragePermission(mActivity,Constants.getWriteStoragePermissionForDropboxBackup)){
                    importDropboxFiles((Activity)context);
                }
            }
        });
        Button skipFiles = (Button) v.findViewById(R.id.button2);
        skipFiles.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                completeProcess(null);
                dialog.dismiss();
            }
        });
        Button cancel = (Button) v.findViewById(R.id.button3);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hideLoadingScreen(((Activity)context));
            }
        });

        dialog.show();
    }
    /**
     * Without a linked Dropbox account, linking is started and the loading screen is hidden, and
     * the restore is not reported to the listener. With an account, the missing entries are
     * searched on Dropbox, and the matches are downloaded.
     */
    private void importDropboxFiles(final Activity activity){

        if(!mDbx.hasDropboxLikedAccount()){
            mDbx.linkDropboxAccount(activity);
            hideLoadingScreen(activity);
        }
        else {
            mDbx.searchFiles(mMissingFiles, new Dropbox.SearchFilesInterface() {
                @Override
                public void onSearchComplete(final ArrayList<DropboxFileModel> list) {
                    activity.runOnUiThread(new Runnable() {
                        String message = activity.getString(R.string.backup_importing_dbx);

                        @Override
                        public void run() {
                            // No Dropbox matches means nothing can be imported, so all missing
                            // entries are reported right away.
                            if(list.size() < 1){
                                completeProcess(mMissingFiles);
                            }else {
                                showLoadingScreen(message,activity);
                                AppLoading.showProgress(activity, true);
                                // The cancel control stops the downloads. isImportComplete then
                                // sees an empty task list, but only a later completion callback
                                // triggers closeImport.
                                AppLoading.setCancel(activity, 0).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        cancelAllDownloads();
                                    }
                                });
                            }
                        }

                    });
                    // Called on the search callback's thread, outside the posted runnable. With an
                    // empty list it creates no tasks and leaves downloading false.
                    downloadFiles(list,activity);
                }
            });
        }
    }
    /**
     * Shared by every download task. Progress and completion reports update transferredBytes under
     * the task's position, and the import closes once no task is still running.
     */
    private DropboxDownloadInterface downloadListener  = new DropboxDownloadInterface(){

        @Override
        public void onProgressUpdate(int itemPosition, int progress, long bytes) {
            transferredBytes.put(itemPosition, bytes);
            updateProgess();
        }

        @Override
        public void onDownloadClose(int pos) {

        }

        @Override
        public void onDownloadComplete(boolean success,
                                       DownloadDropboxFile task, int itemPosition,
                                       DropboxFileModel item) {
            transferredBytes.put(itemPosition, task.getBytesTransfered());
            updateProgess();
            // Each completion re-checks all tasks, so closeImport runs once the last unfinished
            // task reports. A task cancelled earlier also counts as finished.
            if(isImportComplete()){
                closeImport();
            }
        }

        @Override
        public void onCancel(DownloadDropboxFile downloadDropboxFile) {

        }

        @Override
        public void onStartDownload(int pos, boolean isCached) {

        }


    };
    /**
     * Does nothing if the activity is finishing. Each task's index is the position it reports,
     * which lines up with the transferredBytes keys. Each size is added to totalDownloadSize
     * before any task starts, so the first progress report already has the full denominator.
     */
    private void downloadFiles(ArrayList<DropboxFileModel> list, Activity activity){
        if(!activity.isFinishing()){
            tasks = new ArrayList<DownloadDropboxFile>();
            transferredBytes = new HashMap<Integer, Long>();
            for(int i=0;i<list.size();i++){
                DropboxFileModel f = list.get(i);
                totalDownloadSize += ((FileMetadata) f.fileInfo).getSize();
                DownloadDropboxFile task = new DownloadDropboxFile(f, mDbx.mDbxApi, downloadListener, activity,i);
                tasks.add(task);
            }
            for(DownloadDropboxFile t:tasks){
                // THREAD_POOL_EXECUTOR runs the tasks in parallel instead of one after another on
                // AsyncTask's default serial executor.
                t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            if(tasks.size() > 0){
                downloading = true;
            }
        }
    }
    /**
     * Stops every unfinished task, calls downloadFinished on each, and then empties the list.
     */
    public void cancelAllDownloads(){
        if(tasks != null){
            int t = tasks.size();
            for(int i=0;i<t;i++){
                DownloadDropboxFile task = tasks.get(i);
                if(!task.isCompleted()){
                    task.cancelDownload();
                    task.downloadFinished();
                }
            }
            tasks = new ArrayList<DownloadDropboxFile>();
        }

    }
    /**
     * Like cancelAllDownloads, but without calling downloadFinished on the stopped tasks.
     */
    public void destroyTasks(){
        if(tasks != null){
            int t = tasks.size();
            for(int i=0;i<t;i++){
                DownloadDropboxFile task = tasks.get(i);
                if(!task.isCompleted()){
                    task.cancelDownload();
                }
            }
            tasks = new ArrayList<DownloadDropboxFile>();
        }

    }
    /**
     * Reports the list found before downloading. It does not re-check which files now exist on
     * disk.
     */
    public void closeImport(){
        completeProcess(mMissingFiles);
        downloading = false;
    }
    /**
     * A null list means no missing files, or that the user chose to skip the import.
     */
    private void completeProcess(ArrayList<JingleSound> list){
        hideLoadingScreen( ( (Activity)backupDate.getContext() ) );
        mListener.onRestore(list);
    }
    /**
     * Sums the latest bytes of each task into a whole percent, truncated by integer division. For
     * example, 500,000 and 300,000 bytes out of 2,000,000 give 100 × 800,000 / 2,000,000 = 40.
     */
    private void updateProgess(){
        final Activity activity = (Activity)backupDate.getContext();
        long totalTranfer = 0;
        for(long bytes:transferredBytes.values()){
            totalTranfer += bytes;
        }
        final int progress = (int) (100L * totalTranfer / totalDownloadSize);

        // The listener can be called off the UI thread, so the progress bar update is posted to
        // it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppLoading.setProgress(activity, progress);
            }
        });
    }

    /**
     * Complete once no task is both unfinished and not cancelled.
     */
    private boolean isImportComplete(){
        for(DownloadDropboxFile t:tasks){
            if(!t.isCompleted() && !t.isCancelled()){
                return false;
            }
        }
        return true;
    }
    /**
     * Set true once downloads start, and set false by closeImport.
     */
    public boolean isDownloading(){
        return downloading;
    }public boolean isSearching(){
        return mDbx.isSearching();
    }
    /**
     * Only hides the loading screen. Any running downloads are left to continue.
     */
    public void cancel(Activity activity){
        if(AppLoading.isVisible(activity)){
            AppLoading.hide(activity);
        }
    }
    /**
     * Receives null when nothing was missing or the import was skipped. Otherwise it receives the
     * list of missing Dropbox jingles.
     */
    public interface BackupListener {
        public void onRestore(ArrayList<JingleSound> missingFiles);
    }

}
