/*
 * Drives the real main activity under Robolectric to check the settings screen's tools from end to
 * end. Each test seeds the library through Host and AppStartTest and starts ijingleProMain. It
 * then opens settings with its button, switches tabs by clicking children of the tab layout, and
 * checks views, the database, started intents or shadow web views. Host.idle and Host.runUntil
 * advance the looper between taps so that posted work and animations finish before each check. The
 * static helpers read the screen as text, find list rows by their first line and go back to the
 * main screen, whose reloaded first column is the last check in the preset and sync tests.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The settings screen's tools: sync, presets, help videos, upgrade and the community invite. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsToolsTest {

    /** Starts the program with the seeded library and taps the settings button on the main screen. */
    static ijingleProMain openSettings() throws Exception {
        // Seeding runs before start, so the activity's first load already sees the seeded library.
        AppStartTest.seedLibrary(Host.prepare());
        ijingleProMain main = AppStartTest.start();
        main.findViewById(R.id.settings_button).performClick();
        // A second of idle lets the settings screen finish opening before callers look up its
        // views.
        Host.idle(1000);
        return main;
    }

    /** The text of every shown view, as a person reads the screen. */
    static String screenText(View v) {
        // A hidden view and everything under it add nothing. A TextView adds its text plus a
        // newline and is not descended into, so a row's text begins with its first TextView.
        if (!v.isShown()) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            // Children are visited in index order and depth first, so the text follows the layout
            // order of the group.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenText(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps Back on the settings screen and runs until the main screen shows its reloaded columns. */
    static void backToMain(ijingleProMain main) {
        // Back is searched for only within notelist2, the view these tests treat as the settings
        // screen.
        main.findViewById(R.id.notelist2).findViewById(R.id.back).performClick();
        // The return counts as done once notelist is visible and back_progress is not. Not
        // reaching that within 10 seconds fails the test.
        assertTrue(Host.runUntil(() -> main.findViewById(R.id.notelist).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.back_progress).getVisibility() != View.VISIBLE, 10000));
        // A condition that is never true makes runUntil run the looper for its whole second, which
        // lets the column reload settle after the progress view hides.
        Host.runUntil(() -> false, 1000);
    }

    /**
     * Taps child n of the tab layout, counted from 0, then idles a second so the tab's page shows.
     * These tests use 1 for presets, 2 for help and 5 for upgrade.
     */
    static void tab(ijingleProMain main, int n) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(n).performClick();
        Host.idle(1000);
    }

    /** The shown row of a list that holds this text. */
    static View row(ViewGroup list, String text) {
        // Only direct children are checked, and the first whose text starts with the given text
        // plus a newline wins. So "Sweepers" does not match a row whose first line reads "Sweepers
        // Extra".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).startsWith(text + "\n")) return list.getChildAt(i);
        }
        // The failure message carries the whole list's text, so it shows which rows were there.
        throw new AssertionError("no row " + text + " in " + screenText(list));
    }

    /** The category name column 1 of the main screen shows. */
    static String column1(ijingleProMain main) {
        // Column 1 is child 0 of main_columns. Its category_name text ends with a count in
        // brackets, as in "Sweepers (0)".
        ViewGroup cols = main.findViewById(R.id.main_columns);
        return ((TextView) cols.getChildAt(0).findViewById(R.id.category_name)).getText().toString();
    }

    /**
     * Column 1, slot A: the tapped category replaces the assigned one, a second tap removes it, Trunk is refused.
     * Without pro, opening settings stopped the playing jingle, so no confirm is asked.
     */
    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void presetsAssignACategoryToAColumnSlotAndTheMainScreenShowsIt() throws Exception {
        // Sweepers is added after seeding but before start, and its id is kept to compare with the
        // preset later.
        AppStartTest.seedLibrary(Host.prepare());
        long sweepers = DBHandler.addAndReturnId("Sweepers", 4);
        ijingleProMain main = AppStartTest.start();
        ViewGroup cols = main.findViewById(R.id.main_columns);
        ((ViewGroup) cols.getChildAt(0).findViewById(R.id.scrollView)).getChildAt(0).performClick();
        Host.idle(300);
        assertEquals(1, main.players.getActivePlayers().size());
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        assertEquals(0, main.players.getActivePlayers().size());
        View settings = main.findViewById(R.id.notelist2);
        tab(main, 1);
        ViewGroup list = settings.findViewById(R.id.presets_list);
        ((ViewGroup) settings.findViewById(R.id.present_columns)).getChildAt(1).performClick();
        settings.findViewById(R.id.ButtonA).performClick();
        Host.idle(300);
        assertTrue(row(list, "Station IDs").findViewById(R.id.textView1).isActivated());
        // Tapping the category already assigned clears the slot, so getPreset(0, 0) returns null
        // and the row loses its activated state.
        row(list, "Station IDs").performClick();
        Host.idle(300);
        assertEquals(null, DBHandler.getPreset(0, 0));
        assertFalse(row(list, "Station IDs").findViewById(R.id.textView1).isActivated());
        // Trunk is tapped with no idle before Sweepers. The slot ends up holding Sweepers, so the
        // Trunk tap left no assignment.
        row(list, "Trunk").performClick();
        row(list, "Sweepers").performClick();
        Host.idle(300);
        assertEquals(sweepers, DBHandler.getPreset(0, 0).getCategoryId());
        // The background playback preset text must not appear anywhere in the window, because no
        // jingle was playing once settings opened.
        assertFalse(screenText(main.getWindow().getDecorView()).contains(main.getString(R.string.background_playback_preset)));
        backToMain(main);
        // Sweepers has no entries, hence the count 0 in column 1's name.
        assertEquals("Sweepers (0)", column1(main));
    }

    /** On a phone the slots slide in under the chosen column and the categories replace the columns. */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void presetsOnAPhone() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        long sweepers = DBHandler.addAndReturnId("Sweepers", 4);
        ijingleProMain main = AppStartTest.start();
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        View settings = main.findViewById(R.id.notelist2);
        tab(main, 1);
        ((ViewGroup) settings.findViewById(R.id.present_columns)).getChildAt(0).performClick();
        Host.idle(500);
        assertTrue(settings.findViewById(R.id.presets_btns).isShown());
        settings.findViewById(R.id.a).performClick();
        // Slot a swaps the columns for the category list, checked through
        // settings_presets_categories being shown.
        Host.idle(1000);
        assertTrue(settings.findViewById(R.id.settings_presets_categories).isShown());
        ViewGroup list = settings.findViewById(R.id.presets_list);
        row(list, "Sweepers").performClick();
        Host.idle(300);
        assertEquals(sweepers, DBHandler.getPreset(0, 0).getCategoryId());
        // close_categories brings back present_columns; backToMain then shows the new assignment
        // in column 1.
        settings.findViewById(R.id.close_categories).performClick();
        Host.idle(1000);
        assertTrue(settings.findViewById(R.id.present_columns).isShown());
        backToMain(main);
        assertEquals("Sweepers (0)", column1(main));
    }

    /** A tablet plays each tutorial's video page in the help tab, the error page offline; a second tap stops it. */
    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void helpPlaysTutorialPagesOnATablet() throws Exception {
        ijingleProMain main = openSettings();
        tab(main, 2);
        // webView1 is a container whose child 0 is the WebView. A tutorial tap adds that WebView,
        // and a second tap on the same tutorial removes it.
        ViewGroup web = main.findViewById(R.id.webView1);
        main.findViewById(R.id.tutorial1).performClick();
        Host.idle(300);
        // tutorial1 loads a local asset page, and tutorialText hides while a video plays.
        assertEquals("file:///android_asset/html/Looping.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        assertFalse(main.findViewById(R.id.tutorialText).isShown());
        // The expected embed ids follow the order of VideoController.ids. Index 0 is already
        // loaded by the tutorial1 tap above, so the loop taps only from index 1 on.
        String[] videos = {"dQWvaoCqPz0", "AiROsEnBxFw", "QuQ9cxT_a2o", "IE0_or-u-Pk", "OcjI8-BBuZI", "5Az5sp-xyvA", "kzeHCZJ0FlQ"};
        for (int i = 0; i < videos.length; i++) {
            if (i > 0) main.findViewById(VideoController.ids[i]).performClick();
            Host.idle(300);
            String page = shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl();
            try (InputStream in = main.getAssets().open(page.substring("file:///android_asset/".length()))) {
                assertTrue(page, new String(in.readAllBytes(), "UTF-8").contains("https://www.youtube.com/embed/" + videos[i]));
            }
        }
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.tutorial3).performClick();
        Host.idle(300);
        // Offline, the container still holds exactly one WebView, which now shows the error page.
        assertEquals(1, web.getChildCount());
        assertEquals("file:///android_asset/html/videoLoadError.html", shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
        // A second tap on the same tutorial stops it: the WebView is removed and tutorialText
        // shows again.
        main.findViewById(R.id.tutorial3).performClick();
        Host.idle(300);
        assertEquals(0, web.getChildCount());
        assertTrue(main.findViewById(R.id.tutorialText).isShown());
        // Tapping tutorialText brings up the view with id 3243.
        main.findViewById(R.id.tutorialText).performClick();
        Host.idle(500);
        assertTrue(main.findViewById(3243).isShown());
    }

    /** A phone opens each tutorial video in YoutubePlayerActivity, which shows that video's page. */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void helpOpensTheVideoOnAPhone() throws Exception {
        ijingleProMain main = openSettings();
        tab(main, 2);
        main.findViewById(R.id.tutorial2).performClick();
        // On a phone the tap starts an activity instead of filling the in-page container, and
        // getNextStartedActivity returns that intent.
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(YoutubePlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("AiROsEnBxFw", video.getStringExtra("video_id"));
        // The captured intent is fed into a YoutubePlayerActivity built by Robolectric, so that
        // activity's WebView can be checked.
        YoutubePlayerActivity player = Robolectric.buildActivity(YoutubePlayerActivity.class, video).setup().get();
        WebView page = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.youtube.com/watch?v=AiROsEnBxFw", shadowOf(page).getLastLoadedUrl());
        // A false result from shouldOverrideUrlLoading means the WebView loads the mobile watch
        // URL itself.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://m.youtube.com/watch?v=AiROsEnBxFw"));
        main.findViewById(R.id.tutorialText).performClick();
        Host.idle(500);
        assertTrue(main.findViewById(3243).isShown());
    }

    /**
     * Consumes the next started intent, so each call checks exactly one store launch. If nothing
     * was started, the intent is null and the call fails.
     */
    static void assertStorePage(ijingleProMain main) {
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.seltaren.ijingle", store.getDataString());
    }

    /** Without pro the upgrade tab shows first; its tiles and buy text open the pro app's store page. */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void upgradeTabOpensTheStoreAndRestoresPurchases() throws Exception {
        ijingleProMain main = openSettings();
        tab(main, 5);
        View upgrade = main.findViewById(R.id.upgrade_screen);
        int[] tiles = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6};
        // Each of the six tiles must start its own store intent.
        for (int id : tiles) {
            upgrade.findViewById(id).performClick();
            assertStorePage(main);
        }
        main.findViewById(R.id.shop_buy_text).performClick();
        assertStorePage(main);
        // The default network is left in place, so the test waits up to five seconds for the
        // completion dialog.
        main.findViewById(R.id.restorePurchases).performClick();
        assertTrue(Host.runUntil(() -> AppStartTest.dialogShows("Restore purchases complete"), 5000));
    }

    /** On a tablet Buy now opens the store; Restore purchases offline says so. */
    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void upgradeTabOnATablet() throws Exception {
        ijingleProMain main = openSettings();
        tab(main, 5);
        main.findViewById(R.id.buy_now).performClick();
        assertStorePage(main);
        // The network is dropped only after Buy now, so only Restore purchases sees the offline
        // state.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.restorePurchases).performClick();
        Host.idle(300);
        assertTrue(AppStartTest.dialogShows("No internet connection"));
    }

    /**
     * The community invite is behind pro: the first visit shows the settings tutorial, and without pro each later
     * visit opens on the upgrade tab, which skips the invite.
     */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void communityInviteWaitsBehindTheUpgradeTabWithoutPro() throws Exception {
        ijingleProMain main = openSettings();
        String invite = main.getString(R.string.join_to_ijingle);
        // The first settings visit shows the view with id 3243 and no invite dialog.
        assertTrue(main.findViewById(3243).isShown());
        assertFalse(AppStartTest.dialogShows(invite));
        // That view is closed through its own close button before going back. The second visit
        // then opens on upgrade_screen.
        main.findViewById(3243).findViewById(R.id.close).performClick();
        backToMain(main);
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        assertTrue(main.findViewById(R.id.upgrade_screen).isShown());
        assertFalse(AppStartTest.dialogShows(invite));
    }

    /** Sync drops the entry whose file is gone, shows the summary and the date, and the column reloads without it. */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void syncRemovesEntriesWhoseFilesAreGoneAndShowsTheSummary() throws Exception {
        ijingleProMain main = openSettings();
        // Deleting the seeded file under public Music/Studio leaves its database entry orphaned.
        // The assertTrue also proves the file existed.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Studio/News Intro.wav").delete());
        main.findViewById(R.id.sync_button).performClick();
        Host.idle(500);
        // The summary is read as screen text, so each TextView's text ends with a newline.
        String screen = screenText(main.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Summary\nLast sync summary: "));
        assertTrue(screen, screen.contains("Orphaned files removed (1)\n\nNews Intro"));
        // Only the date part is compared, formatted MM/dd/yyyy like the start of the sync_date
        // label.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertTrue(((TextView) main.findViewById(R.id.sync_date)).getText().toString().startsWith("Last sync: " + today));
        backToMain(main);
        // Column 1 now counts 1 entry in Station IDs, because the entry without a file is gone.
        assertEquals("Station IDs (1)", column1(main));
    }
}
