/*
 * Robolectric tests of importing from the device's music library. importFromLibrary puts four MP3s
 * under Music, one of them already in the library, and picks through the overlay: a tap selects a
 * file, a long-press a folder, and Done imports and shows a summary popover. The phone test then
 * repeats a pick through MediaSelectorActivity started for a result, and feeds the result back to
 * the main screen. The static helpers are package-private and build on SettingsLibraryTest's list
 * helpers.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.JingleSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Settings, Library tab: import from the device's music library through the media selector overlay, and through
 * MediaSelectorActivity when Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLibraryImportTest {

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void phoneImportsFromTheMusicLibrary() throws Exception {
        ijingleProMain main = importFromLibrary();
        // Two files are added, Jingle 1 and Jingle 2; Top of Hour is already in the library and is
        // reported separately.
        assertTrue(popoverText(main).contains("Files added (2)"));

        // The same selection through the activity when Android starts it for a result; the result goes back to the
        // main screen.
        Intent start = new Intent(main, MediaSelectorActivity.class);
        // Robolectric only records the start. The selector is then built with that recorded
        // intent, so it sees the same extras as a real start would.
        main.startActivityForResult(start, MediaSelectorActivity.REQUEST_MEDIA);
        ActivityController<MediaSelectorActivity> c = Robolectric.buildActivity(MediaSelectorActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        MediaSelectorActivity selector = c.get();
        ListView list = selector.findViewById(R.id.listView1);
        // Polls up to 10 s for the folder scan to set an adapter.
        assertTrue("files listed", Host.runUntil(() -> list.getAdapter() != null, 10000));
        assertEquals("Set A, Set B, Top of Hour", rows(list));
        // Tapping a folder row opens it, so the list then shows its one file.
        tap(list, "Set B");
        Host.idle(300);
        assertEquals("Weather", rows(list));
        tap(list, "Weather");
        selector.findViewById(R.id.go_to_parent).performClick();
        Host.idle(300);
        assertEquals("Set A, Set B, Top of Hour", rows(list));
        tap(list, "Top of Hour");
        // Weather and Top of Hour are selected; Done finishes the activity with both in the
        // result.
        selector.findViewById(R.id.done).performClick();
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        @SuppressWarnings("unchecked")
        ArrayList<JingleSound> picked = (ArrayList<JingleSound>) result.getSerializableExtra(MediaSelectorActivity.RESULT);
        assertEquals(2, picked.size());
        // The result goes back under the same start intent, so the main screen gets it for
        // REQUEST_MEDIA.
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, result);
        Host.idle(1000);
        // Only Weather is new, so one file is added and Trunk ends with four jingles.
        assertTrue(popoverText(main).contains("Files added (1)"));
        assertEquals("Jingle 1, Jingle 2, Top of Hour, Weather", trunk(main));
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletImportsFromTheMusicLibrary() throws Exception {
        ijingleProMain main = importFromLibrary();
        assertTrue(popoverText(main).contains("Files added (2)"));
    }

    /**
     * Audio files in Music and its folders, one already in the library; the overlay lists them, a tap
     * selects a file, a long-press a folder, Done adds them to Trunk once each and shows the summary.
     */
    private ijingleProMain importFromLibrary() throws Exception {
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        audio("Set A/Jingle 1.mp3");
        audio("Set A/Jingle 2.mp3");
        audio("Set B/Weather.mp3");
        String top = audio("Top of Hour.mp3");
        // The entry uses the same path as the file on disk, which makes the import count it as
        // already existing.
        DBHandler.addAudioAndReturnID("Top of Hour", "Hours", top, "0:01", 0);
        ijingleProMain main = SettingsLibraryTest.startReturningUser(app);
        SettingsLibraryTest.openLibrary(main);
        SettingsLibraryTest.openCategory(main, "Trunk");
        assertEquals("Top of Hour", SettingsLibraryTest.jingles(main));
        SettingsLibraryTest.closeCategory(main);

        main.findViewById(R.id.library).performClick();
        View overlay = main.findViewById(R.id.media_selector);
        ListView list = overlay.findViewById(R.id.listView1);
        // Polls until the scan has set an adapter and the loading view is gone, up to 10 s.
        assertTrue("files listed", Host.runUntil(() -> list.getAdapter() != null
                && overlay.findViewById(R.id.loading).getVisibility() == View.GONE, 10000));
        Host.idle(500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("Set A, Set B, Top of Hour", rows(list));

        tap(list, "Top of Hour");
        // The long-press selects the whole folder; opening it below shows its files already
        // checked.
        SettingsLibraryTest.row(list, "Set A").performLongClick();
        Host.idle(300);
        assertTrue(((CheckBox) SettingsLibraryTest.row(list, "Top of Hour").findViewById(R.id.checkBox1)).isChecked());
        tap(list, "Set A");
        Host.idle(300);
        assertEquals("Jingle 1, Jingle 2", rows(list));
        assertTrue(((CheckBox) SettingsLibraryTest.row(list, "Jingle 2").findViewById(R.id.checkBox1)).isChecked());

        overlay.findViewById(R.id.done).performClick();
        Host.idle(1000);
        assertEquals(View.GONE, overlay.getVisibility());
        String summary = popoverText(main);
        // The summary names the skipped duplicate under its heading.
        assertTrue(summary, summary.contains("Files already existing in i-jingle - not added (1)\n\nTop of Hour"));
        assertEquals("Jingle 1, Jingle 2, Top of Hour", trunk(main));
        assertTrue(((TextView) main.findViewById(R.id.sync_date)).getText().toString().startsWith("Last sync: "));
        return main;
    }

    /** A short MP3 under the device's Music folder, known to its media scanner. */
    static String audio(String name) throws Exception {
        // Copies the tone.mp3 test resource to this path under Music and registers it with the
        // media store; the absolute path is returned for library entries.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        f.getParentFile().mkdirs();
        try (InputStream in = SettingsLibraryImportTest.class.getResourceAsStream("/waveform/tone.mp3")) {
            Files.copy(in, f.toPath());
        }
        Host.addMedia(f);
        return f.getAbsolutePath();
    }

    /** A tap on the row of the list with this title. */
    static void tap(ListView list, String title) {
        View row = SettingsLibraryTest.row(list, title);
        // The row's adapter position is looked up from its view, so the click reaches the item
        // with that title.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The titles of the list's rows, in alphabetical order (the folder scan's order is the file system's). */
    static String rows(ListView list) {
        // Builds a view for every adapter item, not only the laid-out ones, and sorts the titles
        // so that the file system's order does not matter.
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return sorted(titles);
    }

    static String sorted(java.util.List<String> titles) {
        // Sorts the given list in place, then joins it with ", ".
        java.util.Collections.sort(titles);
        return String.join(", ", titles);
    }

    static String trunk(ijingleProMain main) {
        // Splits the shown Trunk titles and sorts them. An empty list gives one empty string and
        // so returns "".
        return sorted(new ArrayList<>(java.util.Arrays.asList(SettingsLibraryTest.jingles(main).split(", "))));
    }

    /** The text of the summary popover on top. */
    static String popoverText(ijingleProMain main) {
        View p = SettingsLibraryTest.popup(main);
        // The popover must contain textView1 before its text is read.
        assertFalse(p.findViewById(R.id.textView1) == null);
        return ((TextView) p.findViewById(R.id.textView1)).getText().toString();
    }
}
