/*
 * Drives the main screen of ijingleProMain under Robolectric through the jobs met from a fresh
 * start: the consent dialog and tutorial, the upsell banners, the header's second-touch,
 * transition and fade controls with the top panel, the preset buttons, and adding sounds through a
 * column's "+" slot. Each test calls Host.prepare, often followed by AppStartTest.seedLibrary,
 * before AppStartTest.start. Several call Host.prepare and start again to check what was kept
 * across a restart. The static helpers find the views the tests need: a dialog by its message
 * text, the topmost PopoverView, a column and its listed titles, a popup's first visible text, and
 * the rows of an import dialog. wav writes a silent file and registers it with Host.
 */
package com.seltaren.ijinglelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.SearchView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.wave.WaveWriter;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.TouchSettings;
import com.seltaren.ijinglelibrary.engine.TransitionSettings;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.widget.ButtonMultipleStates;
import com.seltaren.ijinglelibrary.widget.Panel;
import com.seltaren.ijinglelibrary.widget.PopoverView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Main screen jobs from the program's start: first start and banners, header, presets, import. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /** The showing dialog whose message holds this text. */
    static Dialog dialog(String text) {
        // Keeps the last match in ShadowDialog's list rather than the first, so the latest dialog
        // carrying the text wins; returns null when none matches.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(R.id.textView1);
            // Dialogs that are no longer showing, or that lack a textView1, are skipped, so stale
            // entries left in the shown list never match.
            if (d.isShowing() && message != null && message.getText().toString().contains(text)) found = d;
        }
        return found;
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void firstStartConsentCancelFinishesAndOkShowsTutorialThatBackCloses() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        ijingleProMain main = AppStartTest.start();
        // button2 declines the consent, and the activity must finish at once.
        dialog(main.getString(R.string.notification_warning)).findViewById(R.id.button2).performClick();
        assertTrue(main.isFinishing());

        // A second Host.prepare, without seeding, starts over so the accepting path can be tried
        // on a new start.
        Host.prepare();
        main = AppStartTest.start();
        Dialog consent = dialog(main.getString(R.string.notification_warning));
        consent.findViewById(R.id.button1).performClick();
        // Idling lets the dismissal and the tutorial's insertion run before the checks.
        Host.idle(100);
        assertFalse(consent.isShowing());
        ViewPager tutorial = main.findViewById(3243);
        assertNotNull(tutorial.findViewById(R.id.tutorialMask));
        // Back closes the tutorial rather than the activity: the tutorial view leaves the layout,
        // SavePref reports it as seen, and the activity keeps running.
        main.onBackPressed();
        assertNull(main.findViewById(3243));
        assertTrue(SavePref.getMainToturial());
        assertFalse(main.isFinishing());
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tutorialCloseButtonThenLaterStartShowsBannersLeadingToShop() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        ijingleProMain main = AppStartTest.start();
        dialog(main.getString(R.string.notification_warning)).findViewById(R.id.button1).performClick();
        Host.idle(100);
        ViewPager tutorial = main.findViewById(3243);
        // In the tablet form the tutorial's own close button ends it with the same saved flag that
        // Back sets.
        tutorial.findViewById(R.id.close).performClick();
        assertNull(main.findViewById(3243));
        assertTrue(SavePref.getMainToturial());

        // With this banner flag closed before the restart, the next start shows the upsell banners
        // pager with eight pages.
        SavePref.closeFacebookBanner();
        Host.prepare();
        main = AppStartTest.start();
        ViewPager banners = main.findViewById(R.id.bannersPager);
        assertEquals(8, banners.getAdapter().getCount());
        // closeBanners does not remove the pager at once; the pager is still there a second later,
        // so the close waits on a countdown.
        main.findViewById(R.id.closeBanners).performClick();
        Host.idle(1000);
        assertNotNull(main.findViewById(R.id.bannersPager));
        // After about eight seconds in all, every banner child whose button text contains SHOP is
        // clicked.
        Host.idle(7000);
        for (int i = 0; i < banners.getChildCount(); i++) {
            TextView button = banners.getChildAt(i).findViewById(R.id.button1);
            if (button.getText().toString().contains("SHOP")) button.performClick();
        }
        Host.idle(1000);
        // Following SHOP removes the pager and moves to screen 1, with the settings tab control at
        // position 4.
        assertNull(main.findViewById(R.id.bannersPager));
        assertEquals(1, main.buttonControl.animation.getCurrentScreen());
        assertEquals(4, main.settings.getTabControler().getCurrentPos());
    }

    /**
     * A one-finger drag from (10,10) that moves by dy (downward when positive, upward when
     * negative), sent as down, move and up events 50 ms apart in event time, then 500 ms of idle
     * so any animation it starts can settle.
     */
    static void swipe(View v, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
        Host.idle(500);
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void headerModesFadeTimeAndPanelChangePlaybackAndSurviveARestart() throws Exception {
        ijingleProMain main = MainScreenPlayTest.startAgreed();
        // sec_touch_change reveals the second-touch options; picking loop both hides them again
        // and sets TouchSettings to loop.
        main.findViewById(R.id.sec_touch_change).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sec_touch_layout).getVisibility());
        main.findViewById(R.id.loop_button).performClick();
        Host.idle(200);
        assertEquals(TouchSettings.loop, TouchSettings.getSelectedOption());
        assertTrue(main.findViewById(R.id.sec_touch_layout).getVisibility() != View.VISIBLE);
        // Same pattern for the transition: hard_button selects the hard transition before two
        // tiles are played.
        main.findViewById(R.id.transition_change).performClick();
        main.findViewById(R.id.hard_button).performClick();
        Host.idle(200);
        View morning = MainScreenPlayTest.tile(main, 0, 0), news = MainScreenPlayTest.tile(main, 0, 1);
        morning.performClick();
        Host.idle(300);
        news.performClick(); // a hard transition stops the one playing
        Host.idle(300);
        assertEquals("Ready", MainScreenPlayTest.text(morning, R.id.status));
        assertEquals("Playing", MainScreenPlayTest.text(news, R.id.status));
        news.performClick(); // loop mode: starts again, still playing
        // Real time must pass as well as looper time, because the looped restart runs on a timer
        // thread.
        Thread.sleep(300);
        Host.idle(100);
        assertEquals("Playing", MainScreenPlayTest.text(news, R.id.status));

        // A long press on fade_button opens the fade-time popover, which starts at 2.0s.
        main.findViewById(R.id.fade_button).performLongClick();
        Host.idle(200);
        View popover = popover(main);
        TextView time = popover.findViewById(R.id.textView1);
        assertEquals("2.0s", time.getText().toString());
        // imageView2 steps up by 0.5s and imageView1 steps down. Eight ups from 2.0s would reach
        // 6.0s, but the text stops at 5.0s, so that is the top. One down gives 4.5s, and nine more
        // would reach 0.0s, but the text stops at 0.5s, the bottom.
        for (int i = 0; i < 8; i++) popover.findViewById(R.id.imageView2).performClick();
        assertEquals("5.0s", time.getText().toString());
        popover.findViewById(R.id.imageView1).performClick();
        assertEquals("4.5s", time.getText().toString());
        for (int i = 0; i < 9; i++) popover.findViewById(R.id.imageView1).performClick();
        assertEquals("0.5s", time.getText().toString());
        // One step up to 1.0s and then cancel; the restart later finds DEFAULT_FADE_DURATION at
        // 1000 ms, so the stepped value is kept even though the popover was cancelled.
        popover.findViewById(R.id.imageView2).performClick();
        popover.findViewById(R.id.cancel).performClick();
        Host.idle(500);
        assertNull(popover(main));

        Panel panel = main.findViewById(R.id.topPanel);
        // panelHandler2 closes the top panel; dragging the header down by 100 reopens it, and
        // dragging it up by 100 closes it again.
        main.findViewById(R.id.panelHandler2).performClick();
        Host.idle(500);
        assertFalse(panel.isOpen());
        swipe(main.findViewById(R.id.general_header), 100);
        assertTrue(panel.isOpen());
        swipe(main.findViewById(R.id.general_header), -100);
        assertFalse(panel.isOpen());

        // After a restart, the closed panel, the loop and hard selections and the 1000 ms fade
        // time are all expected back.
        Host.prepare();
        main = AppStartTest.start();
        assertFalse(((Panel) main.findViewById(R.id.topPanel)).isOpen());
        assertTrue(main.findViewById(R.id.loop_button).isSelected());
        assertEquals(TouchSettings.loop, TouchSettings.getSelectedOption());
        assertTrue(main.findViewById(R.id.hard_button).isSelected());
        assertEquals(TransitionSettings.hard, TransitionSettings.getSelectedOption());
        assertEquals(1000, PlayerVolManager.DEFAULT_FADE_DURATION);
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletHeaderCrossFadeFadeTimeAndPanelHandleSurviveARestart() throws Exception {
        ijingleProMain main = MainScreenPlayTest.startAgreed();
        // On the tablet the cross-fade time opens in a PopupWindow rather than a PopoverView, so
        // it is read from Robolectric's latest popup window. One step up shows 2.5s, which the
        // restart reads back as 2500 ms.
        main.findViewById(R.id.c_fade_button).performLongClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.imageView2).performClick();
        assertEquals("2.5s", ((TextView) popup.findViewById(R.id.textView1)).getText().toString());
        // Cross-fade and pause mode are selected before the two tiles play, and both selections
        // are checked again after the restart.
        main.findViewById(R.id.c_fade_button).performClick();
        main.findViewById(R.id.pause_play_button).performClick();
        View morning = MainScreenPlayTest.tile(main, 0, 0), news = MainScreenPlayTest.tile(main, 0, 1);
        morning.performClick();
        Host.idle(300);
        news.performClick(); // a cross-fade fades out the one playing
        Host.idle(100);
        assertEquals("Fading out", MainScreenPlayTest.text(morning, R.id.status));
        // The tablet layout's handle is panelHandle rather than panelHandler2; one click closes
        // the panel.
        main.findViewById(R.id.panelHandle).performClick();
        Host.idle(500);
        assertFalse(((Panel) main.findViewById(R.id.topPanel)).isOpen());

        Host.prepare();
        main = AppStartTest.start();
        assertFalse(((Panel) main.findViewById(R.id.topPanel)).isOpen());
        assertTrue(main.findViewById(R.id.c_fade_button).isSelected());
        assertTrue(main.findViewById(R.id.pause_play_button).isSelected());
        assertEquals(TouchSettings.pause, TouchSettings.getSelectedOption());
        assertEquals(2500, PlayerVolManager.DEFAULT_FADE_DURATION);
    }

    /** The popover shown over the main screen. */
    static PopoverView popover(ijingleProMain main) {
        // Scans the main layout's children from last to first, so the most recently added
        // PopoverView is returned. It returns null when none is attached, which the tests use to
        // confirm that a popover has closed.
        ViewGroup root = main.findViewById(R.id.iJingleMain);
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof PopoverView) return (PopoverView) root.getChildAt(i);
        }
        return null;
    }

    /**
     * Builds "category: t1 | t2 |" from category_name and the sound_title of each attached row,
     * skipping rows whose title is missing or empty. For example, a category with two sounds gives
     * "Station IDs (2): Morning ID | News Intro |", and an unloaded column gives just ":".
     */
    static String titles(View column) {
        StringBuilder sb = new StringBuilder(((TextView) column.findViewById(R.id.category_name)).getText() + ":");
        ViewGroup list = column.findViewById(R.id.scrollView);
        for (int p = 0; p < list.getChildCount(); p++) {
            TextView title = list.getChildAt(p).findViewById(R.id.sound_title);
            if (title != null && title.getText().length() > 0) sb.append(' ').append(title.getText()).append(" |");
        }
        return sb.toString();
    }

    static View column(ijingleProMain main, int i) {
        // Column i is the i-th child of main_columns, so it follows the on-screen view order.
        return ((ViewGroup) main.findViewById(R.id.main_columns)).getChildAt(i);
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void presetButtonsLoadUnloadAssignAndLockBehindGoPro() throws Exception {
        final ijingleProMain main = MainScreenPlayTest.startAgreed();
        final View first = column(main, 0), second = column(main, 1);
        assertEquals("Station IDs (2): Morning ID | News Intro |", titles(first));
        View buttonA = first.findViewById(R.id.ButtonA);
        // The long press is built from raw events with uptime timestamps, so the view's own
        // long-press timeout fires instead of performLongClick.
        long t = SystemClock.uptimeMillis();
        buttonA.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.idle(ViewConfiguration.getLongPressTimeout() + 100); // a long press opens the category picker
        buttonA.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle(500);
        assertTrue("lifting the finger is no click", buttonA.isSelected());
        // Dismisses the category picker that the long press opened, so the next click reaches the
        // button.
        popover(main).dissmissPopover(false);
        first.findViewById(R.id.ButtonA).performClick(); // the selected one unloads
        // The unload happens asynchronously, so runUntil polls for up to 15 s until the column
        // lists nothing.
        assertTrue(Host.runUntil(() -> titles(first).equals(":"), 15000));
        assertFalse(first.findViewById(R.id.ButtonA).isSelected());
        // A further click on the now unselected A loads the preset again with its two sounds.
        first.findViewById(R.id.ButtonA).performClick();
        assertTrue(Host.runUntil(() -> titles(first).equals("Station IDs (2): Morning ID | News Intro |"), 15000));

        first.findViewById(R.id.ButtonB).performClick(); // locked without the presets purchase
        Host.idle(100);
        PopoverView pro = popover(main);
        assertEquals(main.getString(R.string.presets_warning), ((TextView) pro.findViewById(R.id.textView1)).getText().toString());
        // done on the PRO popover starts an activity whose data contains com.seltaren.ijingle.
        pro.findViewById(R.id.done).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getData().toString().contains("com.seltaren.ijingle"));
        Host.idle(500);

        // Column 2's A holds nothing, so a long press opens the picker with the one category;
        // checking that category and pressing done loads both sounds into the second column.
        second.findViewById(R.id.ButtonA).performLongClick();
        Host.idle(100);
        PopoverView picker = popover(main);
        ListView list = picker.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        picker.findViewById(R.id.done).performClick();
        assertTrue(Host.runUntil(() -> titles(second).equals("Station IDs (2): Morning ID | News Intro |"), 15000));
        Host.idle(500);
        second.findViewById(R.id.ButtonA).performLongClick(); // uncheck: removes the category
        Host.idle(100);
        picker = popover(main);
        list = picker.findViewById(R.id.listView1);
        list.getAdapter().getView(0, null, list).performClick();
        picker.findViewById(R.id.done).performClick();
        assertTrue(Host.runUntil(() -> titles(second).equals(":"), 15000));
        // Once its only category is removed, the preset button reports that it is not available.
        assertFalse(((ButtonMultipleStates) second.findViewById(R.id.ButtonA)).isAvailable());
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void presetWithNoCategoriesOffersSettings() throws Exception {
        // Only the consent and prompt flags are set and no library is seeded, so the first
        // column's preset A has no categories and a click shows the add-category popup.
        Application app = Host.prepare();
        SavePref.init(app);
        SavePref.setAgreeWithApp();
        SavePref.closeMainTutorial();
        SavePref.closeFacebookBanner();
        ijingleProMain main = AppStartTest.start();
        column(main, 0).findViewById(R.id.ButtonA).performClick();
        Host.idle(100);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(main.getString(R.string.main_add_categoty_popup_text), text(popup));
        // done goes to screen 1, the same screen that SHOP led to in the banner test.
        popup.findViewById(R.id.done).performClick();
        Host.idle(1000);
        assertEquals(1, main.buttonControl.animation.getCurrentScreen());
    }

    /**
     * Depth-first search for the first non-empty TextView text. Views with the ids done, cancel
     * and title are skipped, so a popup's message is found rather than its buttons or heading.
     * Returns null when nothing qualifies.
     */
    static String text(View v) {
        if (v instanceof TextView && v.getId() != R.id.done && v.getId() != R.id.cancel && v.getId() != R.id.title)
            return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null && t.length() > 0) return t;
            }
        }
        return null;
    }

    /**
     * The pcm array holds 8000 × seconds zero samples (8000 for one second), so the written file
     * is silent; the file is passed to Host.addMedia before it is returned.
     */
    static File wav(File f, int seconds) throws Exception {
        WaveWriter w = new WaveWriter(f, 8000, 1, 16);
        w.createWaveFile();
        short[] pcm = new short[8000 * seconds];
        w.writePCM(pcm, 0, pcm.length);
        w.closeWaveFile();
        Host.addMedia(f);
        return f;
    }

    /** The import popover that the "+" slot of this column opens. */
    static ViewGroup importRows(ijingleProMain main, int column, int slot) {
        // Clicking a "+" tile opens a dialog whose body rows are the import sources; in these
        // tests row 0 is Trunk and row 1 is the picker app.
        MainScreenPlayTest.tile(main, column, slot).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d.findViewById(R.id.body);
    }

    /** Picks this file in the picker app row of the "+" slot, as the picker returns it. */
    static void pick(ijingleProMain main, int column, int slot, Uri picked) {
        // Row 1 launches the picker. The request must be ACTION_GET_CONTENT, and it is answered
        // with RESULT_OK and the picked Uri, followed by 1.5 s of idle for the import.
        importRows(main, column, slot).getChildAt(1).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        Host.idle(1500);
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void plusSlotAddsFromTrunkAndFromThePickerApp() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        // Two one-second files in the public Music/Studio folder are added to the database under
        // Studio, which gives the trunk its two entries.
        File studio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Studio");
        for (String title : new String[] {"Weather Bed", "Traffic Bed"}) {
            DBHandler.addAudioAndReturnID(title, "Studio", wav(new File(studio, title + ".wav"), 1).getAbsolutePath(), "1000", 0);
        }
        File appFolder = new File(Constants.LOCAL_APP_FOLDER); // fixed when the app's classes load
        appFolder.mkdirs();
        // One audio file and one text file in the app folder, used later for a duplicate pick and
        // a non-audio pick.
        File sports = wav(new File(appFolder, "Sports Intro.wav"), 1);
        File notes = new File(appFolder, "notes.txt");
        Files.write(notes.toPath(), "running order".getBytes());
        // Registers a picker app labelled Files, which appears as row 1 of the import dialog.
        Host.addAudioPicker("com.example.files", "Files");
        SavePref.setAgreeWithApp();
        SavePref.closeMainTutorial();
        SavePref.closeFacebookBanner();
        ijingleProMain main = AppStartTest.start();

        ViewGroup rows = importRows(main, 0, 2);
        assertEquals("Trunk", ((TextView) rows.getChildAt(0).findViewById(R.id.popover_item_import)).getText().toString());
        assertEquals("Files", ((TextView) rows.getChildAt(1).findViewById(R.id.popover_item_import)).getText().toString());
        rows.getChildAt(0).performClick();
        PopoverView trunk = popover(main);
        ListView list = trunk.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        ((SearchView) trunk.findViewById(R.id.searchView1)).setQuery("Weather", false);
        assertEquals(1, list.getAdapter().getCount());
        // the rows the column's list is told of add up to its adapter's count
        RecyclerView.Adapter<?> rowsAdapter = ((RecyclerView) column(main, 0).findViewById(R.id.scrollView)).getAdapter();
        // told starts at the adapter's count and follows each insert and remove notification.
        // After the import it must equal getItemCount, which holds only if every row change was
        // announced with its range.
        int[] told = {rowsAdapter.getItemCount()};
        rowsAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                told[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                told[0] -= count;
            }
        });
        // Clicking the Weather Bed row adds it to the first column, whose header count goes from 2
        // to 3.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle(1500);
        assertTrue(Host.runUntil(() -> titles(column(main, 0)).equals("Station IDs (3): Morning ID | News Intro | Weather Bed |"), 15000));
        assertEquals(rowsAdapter.getItemCount(), told[0]);

        pick(main, 1, 0, Uri.fromFile(sports)); // the column has no category yet
        // The column had no category, so the import names one "column2 preset1" for it.
        Host.runUntil(() -> titles(column(main, 1)).equals("column2 preset1 (1): Sports Intro |"), 15000);
        assertEquals("column2 preset1 (1): Sports Intro |", titles(column(main, 1)));
        // A second pick of the same file shows the already-exists dialog, a text file shows the
        // audio-only dialog, and a content Uri from another provider shows the purchase-PRO title;
        // none of these changes the column.
        pick(main, 1, 1, Uri.fromFile(sports));
        assertNotNull(dialog(main.getString(R.string.single_player_addition_song_already_exists)));
        pick(main, 1, 1, Uri.fromFile(notes));
        assertNotNull(dialog(main.getString(R.string.single_player_addition_import_audio_only)));
        pick(main, 1, 1, Uri.parse("content://com.example.cloud/audio/7"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertEquals(main.getString(R.string.single_player_addition_purchase_pro_for_this_title), title.getText().toString());
        assertEquals("column2 preset1 (1): Sports Intro |", titles(column(main, 1)));
        // an audio app's pick from the media store is allowed without PRO
        pick(main, 1, 1, Host.addToMediaStore(wav(new File(studio, "Promo.wav"), 1)));
        // The media-store pick is added as the column's second sound.
        assertTrue(Host.runUntil(() -> titles(column(main, 1)).equals("column2 preset1 (2): Sports Intro | Promo |"), 15000));

        // a storage permission request that was interrupted returns no results: no chooser opens
        main.onRequestPermissionsResult(423, new String[0], new int[0]);
        // Both permission callbacks get empty arrays, and neither may start an activity for a
        // result.
        main.onRequestPermissionsResult(424, new String[0], new int[0]);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
