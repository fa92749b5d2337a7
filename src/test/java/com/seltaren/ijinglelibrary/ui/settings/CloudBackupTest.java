/*
 * Drives the settings Backup tab of ijingleProMain under Robolectric. Cloud backup and restore
 * work against local folders that the backendless.dir and dropbox.dir system properties point to.
 * Host prepares the app and AppStartTest seeds a library and starts the activity; openBackupTab
 * then opens the fourth tab, and tap presses buttons in the dialogs that clicks bring up. A backup
 * lands as JSON in files/backup/<account>.txt under the Backendless folder. A restore reads that
 * file or, without it, the account's row in data/AndroidCloudData.json, and the tests poll with
 * Host.runUntil for the outcome.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Cloud backup and restore from the settings' Backup tab, with Backendless and Dropbox in temporary folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStartTest.PHONE)
public class CloudBackupTest {

    /**
     * Fresh folders for each test, removed afterwards, hold the Backendless and Dropbox data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Backup from the Backup tab: no connection, then saved with its date and hour, then no account. */
    @Test
    public void backupSavesTheAccountsFileAndShowsItsDate() throws Exception {
        File cloud = tmp.newFolder("backendless");
        // Set before the app is prepared and started; the test then looks for the backup under
        // this folder.
        System.setProperty("backendless.dir", cloud.getPath());
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        ijingleProMain main = openBackupTab();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Keeps the current active network so it can be put back after the offline attempt.
        NetworkInfo online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, the agreed backup must end with the no-connection dialog.
        network.setActiveNetworkInfo(null);
        main.findViewById(R.id.backup).performClick();
        tap(main.getString(R.string.backup_agree_to_backup), R.id.button1);
        assertTrue(AppStartTest.dialogShows("No internet connection"));

        network.setActiveNetworkInfo(online);
        // Back online, this click gets no agreement tap, and the test waits up to 5000 ms for the
        // saved file.
        main.findViewById(R.id.backup).performClick();
        File saved = new File(cloud, "files/backup/" + Host.ACCOUNT + ".txt");
        assertTrue(Host.runUntil(() -> saved.exists(), 5000));
        Host.idle(200);
        // The file is UTF-8 JSON holding the database, whose categories include the seeded Station
        // IDs, and the shared preferences, including the touch option key.
        JSONObject backup = new JSONObject(new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertTrue(backup.getJSONObject("database").getJSONArray("categories").toString().contains("Station IDs"));
        assertTrue(backup.getJSONObject("shared_pref").has(SavePref.TAG_TOUCH_OP));
        assertTrue(AppStartTest.dialogShows(main.getString(R.string.backup_succes_mgs)));
        Date now = new Date();
        // The tab shows today's date as day.month.year in the default locale, and the hour view is
        // visible.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(now),
                ((TextView) main.findViewById(R.id.backup_date)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.backup_hour).getVisibility());

        // With no device account, the click opens an account chooser for result with request code
        // 712. Answering RESULT_OK with an empty Intent gives no address, so the no-email message
        // must show.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        main.findViewById(R.id.backup).performClick();
        Host.idle(1100);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(712, chooser.requestCode);
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        Host.idle(200);
        assertTrue(AppStartTest.dialogShows(main.getString(R.string.backup_no_email_msg)));
    }

    /**
     * Restore from the Backup tab: nothing saved gives the no-information message; the account's file brings back the
     * library and settings and imports the missing Dropbox jingle to its path; without the file the AndroidCloudData
     * row is used.
     */
    @Test
    public void restoreBringsBackTheLibraryFromTheFileOrTheTable() throws Exception {
        File cloud = tmp.newFolder("backendless");
        File dropbox = tmp.newFolder("dropbox");
        System.setProperty("backendless.dir", cloud.getPath());
        System.setProperty("dropbox.dir", dropbox.getPath());
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        // a jingle imported from Dropbox earlier, with the account still linked
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // A copy of the seeded Morning ID.wav serves both as the local Dropbox jingle and as
        // Beds/Traffic Bed.wav in the Dropbox folder.
        File jingle = new File(music, "ijingleDropbox/Traffic Bed.wav");
        jingle.getParentFile().mkdirs();
        Files.copy(new File(music, "Studio/Morning ID.wav").toPath(), jingle.toPath());
        new File(dropbox, "Beds").mkdirs();
        Files.copy(jingle.toPath(), new File(dropbox, "Beds/Traffic Bed.wav").toPath());
        // Library row of source Dropbox that points at the local copy.
        DBHandler.addAudioAndReturnID("Traffic Bed", "Dropbox", jingle.getPath(), "2000", 1);
        // A stored access key in DbxPrefs marks the Dropbox account as linked.
        app.getSharedPreferences("DbxPrefs", 0).edit().putString("DBX_ACCESS_KEY", "linked").commit();
        ijingleProMain main = openBackupTab();

        // Restore before any backup: after confirmation, the no-information message shows and the
        // loading screen is hidden again.
        main.findViewById(R.id.restore).performClick();
        tap(main.getString(R.string.backup_restore_message), R.id.button1);
        assertTrue(Host.runUntil(() -> AppStartTest.dialogShows(main.getString(R.string.backup_no_information)), 3000));
        assertEquals(View.GONE, main.findViewById(R.id.loading_screen).getVisibility());

        // Renames the second category (index 1), so the backup made next holds Morning Show.
        int cat = DBHandler.getAllCategories().get(1).getID();
        DBHandler.updateCategory(cat, "Morning Show", 2);
        main.findViewById(R.id.backup).performClick();
        tap(main.getString(R.string.backup_agree_to_backup), R.id.button1);
        File saved = new File(cloud, "files/backup/" + Host.ACCOUNT + ".txt");
        assertTrue(Host.runUntil(() -> saved.exists(), 5000));
        Host.idle(200);

        // Changes made after the backup: the jingle file is deleted, the name goes back to Station
        // IDs and the touch option becomes 1. The restore that follows, with no confirmation tap,
        // must undo all three.
        jingle.delete();
        DBHandler.updateCategory(cat, "Station IDs", 2);
        SavePref.saveTouchOption(1);
        main.findViewById(R.id.restore).performClick();
        assertTrue(Host.runUntil(() -> AppStartTest.dialogShows("Import missing"), 5000));
        tap("Import missing", R.id.button1);
        // The import is done once the local file has the same length as the Dropbox source.
        assertTrue(Host.runUntil(() -> jingle.length() == new File(music, "Studio/Morning ID.wav").length(), 5000));
        Host.idle(500);
        assertEquals(0, SavePref.getTouchOption());
        // autoplay is off in column 1: the backup's -1 for off leaves the column's option as it was
        assertEquals(0, SavePref.getAutoplayOp(0));
        // Back press leaves the settings; the first column's title must then show the restored
        // name.
        main.onBackPressed();
        assertTrue(Host.runUntil(() -> columnTitle(main).equals("Morning Show (2)"), 5000));

        // no file: the AndroidCloudData row of the account
        JSONObject row = new JSONObject().put("emailAddress", Host.ACCOUNT).put("updated", System.currentTimeMillis())
                .put("data", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        new File(cloud, "data").mkdirs();
        Files.write(new File(cloud, "data/AndroidCloudData.json").toPath(), new JSONArray().put(row).toString().getBytes("UTF-8"));
        // With the file deleted, the row is the only source; the name and touch option are changed
        // again so the restore can be seen.
        saved.delete();
        DBHandler.updateCategory(cat, "Station IDs", 2);
        SavePref.saveTouchOption(1);
        // Reopens the settings at index 3, the Backup tab that openBackupTab also uses.
        main.goToSettings(3);
        Host.idle(1000);
        main.findViewById(R.id.restore).performClick();
        assertTrue(Host.runUntil(() -> SavePref.getTouchOption() == 0, 5000));
        assertEquals("Morning Show", DBHandler.getCategory(cat).getName());

        // a file that is no backup and no row: the restore ends with the no-information message
        Files.write(saved.toPath(), "not json".getBytes("UTF-8"));
        new File(cloud, "data/AndroidCloudData.json").delete();
        // Dismisses the dialogs shown so far, so a no-information dialog left from the first
        // restore cannot satisfy the check below.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        main.findViewById(R.id.restore).performClick();
        assertTrue(Host.runUntil(() -> AppStartTest.dialogShows(main.getString(R.string.backup_no_information)), 5000));
        assertEquals(View.GONE, main.findViewById(R.id.loading_screen).getVisibility());
    }

    /**
     * Starts the app and opens the settings' fourth tab (index 3), the Backup tab.
     */
    private static ijingleProMain openBackupTab() {
        ijingleProMain main = AppStartTest.start();
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        main.onBackPressed(); // closes the settings tutorial of the first visit
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3).performClick();
        Host.idle(1000);
        return main;
    }

    /**
     * Text of the category name in the first column of the main screen.
     */
    private static String columnTitle(ijingleProMain main) {
        ViewGroup cols = main.findViewById(R.id.main_columns);
        return ((TextView) cols.getChildAt(0).findViewById(R.id.category_name)).getText().toString();
    }

    /** Taps a button of the showing dialog that holds this text. */
    private static void tap(String text, int button) {
        // Fails with an AssertionError naming the text when no showing dialog holds it; after the
        // click, 100 ms of idle time lets the UI react.
        Dialog d = AppStartTest.dialogWith(text);
        if (d == null) throw new AssertionError("no dialog shows " + text);
        d.findViewById(button).performClick();
        Host.idle(100);
    }
}
