/*
 * Robolectric tests that start the app, open settings and drive its Dropbox jobs through the
 * views. Before each test, system properties point Dropbox and Backendless at fresh temporary
 * folders. One scenario writes a folder tree into the Dropbox folder and signs in across a pause
 * and resume. It then browses, imports, refreshes and logs out, and ends with an import through an
 * audio picker; the phone test runs it without Wi-Fi and the tablet test with Wi-Fi. Another test
 * checks that the Dropbox controls stay hidden without the purchase. The backup test checks each
 * library file's copy in the Dropbox folder by size.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import com.seltaren.ijinglelibrary.Host.Owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.StandInBillingService;
import com.selnolix.wave.WaveWriter;
import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.JingleSound;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/** Dropbox import (settings, library tab) and Dropbox backup of local jingles (backup tab), from the program's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DropboxJobsTest {

    /**
     * A new pair of folders for each test, removed afterwards, so Dropbox content from one test
     * never shows in the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dropbox;

    @Before
    public void folders() throws Exception {
        // The importer lists this folder as the account's root: the files written under it below
        // are what its rows show.
        dropbox = tmp.newFolder("dropbox");
        // Set before the app starts, so the Dropbox and Backendless code it starts find these
        // folders.
        System.setProperty("dropbox.dir", dropbox.getPath());
        System.setProperty("backendless.dir", tmp.newFolder("backendless").getPath());
    }

    /**
     * Writes 16000 zeroed 16-bit mono samples at 8000 Hz, so each file holds 2 s of silence, the
     * length the metadata below gives the local copies. The parent is made first because the paths
     * include folders such as Jingles.
     */
    private static void wav(File f) throws Exception {
        f.getParentFile().mkdirs();
        WaveWriter w = new WaveWriter(f, 8000, 1, 16);
        w.createWaveFile();
        short[] pcm = new short[16000];
        w.writePCM(pcm, 0, pcm.length);
        w.closeWaveFile();
    }

    /**
     * Clicks from the main screen into settings and then on the tab at this index (0 library, 3
     * backup). Each click gets an idle so that the settings layout and its tab row exist before
     * the next lookup.
     */
    private static ijingleProMain openSettingsTab(StandInBillingService billing, int tab) throws Exception {
        AppStartTest.seedLibrary(Host.prepare(billing));
        SavePref.setAgreeWithApp();
        ijingleProMain main = AppStartTest.start();
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
        Host.idle(1000);
        return main;
    }

    /**
     * Opens the importer's chooser dialog and taps its first row, the Dropbox entry; the second
     * row, the audio app, is tapped further down.
     */
    private static void tapDropboxImporter(ijingleProMain main) {
        main.findViewById(R.id.dropbox_open).performClick();
        Host.idle(300);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.body)).getChildAt(0).performClick();
        Host.idle(300);
    }

    /** The user comes back to the app, e.g. from the Dropbox sign-in. */
    private static void resume(ijingleProMain main) {
        // A pause followed by a resume is how the test stands for leaving the app for the sign-in
        // and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
    }

    /** The rows of the Dropbox panel; a file already in the library is marked. */
    private static String rows(ijingleProMain main) {
        // Only rows laid out on screen are read. Each row ends in '|', so an empty list gives ""
        // and the length check below waits for the first listing.
        ListView list = main.findViewById(R.id.dropbox_file_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.file_name)).getText())
                    .append(row.findViewById(R.id.checkbox).isEnabled() ? "" : " (in library)").append('|');
        }
        return sb.toString();
    }

    /**
     * Searches every library entry for this exact path and returns the first match, or null if
     * none matches.
     */
    private static JingleSound inLibrary(String path) {
        for (JingleSound s : DBHandler.getAllAudio()) {
            if (s.getPath().equals(path)) return s;
        }
        return null;
    }

    private void importFromDropbox(boolean wifi) throws Exception {
        // At the root only the Jingles folder is listed: the assertions show that readme.pdf and
        // the text files never appear as rows, while the folder Old does.
        wav(new File(dropbox, "Jingles/Intro.wav"));
        wav(new File(dropbox, "Jingles/Outro.wav"));
        new File(dropbox, "Jingles/notes.txt").createNewFile();
        new File(dropbox, "Jingles/midterm.txt").createNewFile(); // "mid" in a name that is no MIDI file
        new File(dropbox, "Jingles/Old").mkdirs();
        new File(dropbox, "readme.pdf").createNewFile();
        // The importer's local copies go to Music/ijingleDropbox. The Robolectric retriever reads
        // no audio, so each copy's duration is registered in advance as 2000 ms under its future
        // path.
        File local = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "ijingleDropbox");
        for (String n : new String[]{"Intro.wav", "Outro.wav"}) {
            ShadowMediaMetadataRetriever.addMetadata(new File(local, n).getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        }
        ijingleProMain main = openSettingsTab(new Owner("dropbox123456"), 0);
        // With Wi-Fi an active connected Wi-Fi network is set; without it the network is left as
        // it is, and the Wi-Fi alert is expected.
        if (wifi) {
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
        }
        View panel = main.findViewById(R.id.dropbox_container);

        // Not linked yet: the sign-in starts; back in the app the account is linked and the panel opens.
        tapDropboxImporter(main);
        // The account is not linked yet, so the first tap starts the sign-in instead of opening
        // the panel.
        assertFalse(panel.isShown());
        resume(main);
        tapDropboxImporter(main);
        // Polls for up to 5000 ms until the listing has filled at least one row.
        assertTrue(Host.runUntil(() -> rows(main).length() > 0, 5000));
        assertEquals("Jingles|", rows(main));
        // The Wi-Fi alert shows only when the run is not on Wi-Fi: true for the mobile-data test,
        // false for the Wi-Fi one.
        assertEquals(!wifi, AppStartTest.dialogShows(main.getString(R.string.dropbox_wifi_alert_title)));
        main.findViewById(R.id.dropbox_refresh).performClick();
        // Idling the main looper alone does not advance the timer thread, so a real pause lets the
        // listing finish before its result is delivered.
        Thread.sleep(400); // the listing runs on a timer thread
        Host.idle(500);
        assertEquals("Jingles|", rows(main));
        assertFalse("no way up from the root", main.findViewById(R.id.dropbox_folder_up).isShown());
        ListView list = main.findViewById(R.id.dropbox_file_list);
        // Tapping the folder row opens it; its files and the subfolder Old come back in name
        // order.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.runUntil(() -> rows(main).contains("Intro"), 5000));
        assertEquals("Intro.wav|Old|Outro.wav|", rows(main));

        // Select all, then submit. The folder Old is not imported and stays unmarked in the rows
        // awaited below.
        main.findViewById(R.id.dropbox_select_all).performClick();
        main.findViewById(R.id.dropbox_submit).performClick();
        TextView eta = main.findViewById(R.id.dropbox_estimated_time);
        // While the import runs, both the estimated time, starting with its string prefix, and the
        // overall progress must show.
        assertTrue(eta.isShown() && eta.getText().toString().startsWith(main.getString(R.string.dropbox_import_estimated_time)));
        assertTrue(main.findViewById(R.id.dropbox_overall_progress).isShown());
        assertTrue(Host.runUntil(() -> rows(main).equals("Intro.wav (in library)|Old|Outro.wav (in library)|"), 10000));
        for (String n : new String[]{"Intro.wav", "Outro.wav"}) {
            JingleSound s = inLibrary(new File(local, n).getPath());
            // Each copy must exist with content and be in the library with category id 1 and
            // source 1.
            assertTrue(n, new File(local, n).length() > 0 && s != null && s.getCategoryId() == 1 && s.getSource() == 1);
        }

        // A file added to Dropbox after the import shows only after a refresh; it comes last in
        // name order.
        wav(new File(dropbox, "Jingles/Sting.wav"));
        main.findViewById(R.id.dropbox_refresh).performClick();
        assertTrue(Host.runUntil(() -> rows(main).endsWith("Sting.wav|"), 5000));

        // Log out: it stays logged out after the next resume, so the importer asks for the sign-in again.
        main.findViewById(R.id.dropbox_logout).performClick();
        Host.idle(300);
        // button1 is the logout confirmation's positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Host.idle(1000);
        assertFalse(panel.isShown());
        // Unlike the first sign-in, this resume must not link the account again, so the importer's
        // tap leaves the panel closed.
        resume(main);
        tapDropboxImporter(main);
        Host.idle(1000);
        assertFalse(panel.isShown());

        // The importer's audio app row: a pick from the media store is allowed without PRO and lands in Trunk.
        File promo = new File(local.getParentFile(), "Promo.wav");
        // The file goes into Music, the parent of the Dropbox copies' folder, and is registered
        // with the media store so the picker can return it.
        wav(promo);
        Host.addMedia(promo);
        Host.addAudioPicker("com.example.music", "Music");
        main.findViewById(R.id.dropbox_open).performClick();
        Host.idle(300);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.body)).getChildAt(1).performClick();
        // The picker intent started for a result is answered with RESULT_OK and the file's media
        // store Uri, as a picking app would answer.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Host.addToMediaStore(promo)));
        assertTrue(Host.runUntil(() -> inLibrary(promo.getPath()) != null, 5000));
        assertEquals(1, inLibrary(promo.getPath()).getCategoryId());
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void importFromDropboxOnMobileData() throws Exception {
        // Phone form without a Wi-Fi network, so the Wi-Fi alert is expected.
        importFromDropbox(false);
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void importFromDropboxOnWifi() throws Exception {
        // Tablet form on Wi-Fi, so no Wi-Fi alert is expected.
        importFromDropbox(true);
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void withoutThePurchaseDropboxStaysLocked() throws Exception {
        // Without the Owner billing, the Dropbox open button on tab 0 and the backup button on tab
        // 3 must both stay hidden.
        ijingleProMain main = openSettingsTab(new StandInBillingService(), 0);
        assertFalse(main.findViewById(R.id.dropbox_open).isShown());
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3).performClick();
        Host.idle(1000);
        assertFalse(main.findViewById(R.id.dropbox_import).isShown());
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void backUpLocalJinglesToDropbox() throws Exception {
        // Opens tab 3, the backup tab, where the view with id dropbox_import is the backup button.
        ijingleProMain main = openSettingsTab(new Owner("dropbox123456"), 3);
        View backUp = main.findViewById(R.id.dropbox_import);
        // It starts out shown and selected. The first click starts the sign-in, the resume links
        // the account, and the second click starts the backup.
        assertTrue(backUp.isShown() && backUp.isSelected());
        backUp.performClick();
        resume(main);
        backUp.performClick();
        // The backup is done when the button is no longer selected; this is polled for up to 10 s.
        assertTrue(Host.runUntil(() -> !backUp.isSelected(), 10000));
        assertEquals("100%", ((TextView) main.findViewById(R.id.loading_screen_progress)).getText().toString());
        assertFalse(main.findViewById(R.id.loading_screen).isShown());
        // Each library entry must have source 1 and a copy of the same length under "ijingle
        // files" in the Dropbox folder.
        for (JingleSound s : DBHandler.getAllAudio()) {
            assertEquals(1, s.getSource());
            assertEquals(new File(s.getPath()).length(), new File(dropbox, "ijingle files/" + new File(s.getPath()).getName()).length());
        }
    }
}
