/*
 * Checks the main-screen tools of ijingleProMain under Robolectric; each test seeds the library
 * and starts the activity. The tests cover the column fader opened by a two-finger swipe once the
 * volume purchase is owned, the autoplay, repeat and drag gates, the search gate, stop all and the
 * studio clock, advanced settings and the exit prompt, and the silent-phone prompt with the sync
 * summary. restart runs the activity through pause, stop and destroy, then starts a new one after
 * Host.prepare is given a billing service, so purchases and saved settings can be checked across
 * starts. touch builds multi-finger MotionEvents that twoFingerSwipe sends, and tile reaches a
 * Player by index.
 */
package com.seltaren.ijinglelibrary;

import com.seltaren.ijinglelibrary.Host.Owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.vending.billing.StandInBillingService;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;
import com.seltaren.ijinglelibrary.widget.MutableRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Main-screen tools from the program's start: faders, column options, search, stop all and the studio clock,
 * advanced settings and exit, and the prompts after the start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenToolsTest {

    /** Closes the app and starts it again as a new process. */
    private static ijingleProMain restart(ijingleProMain main, StandInBillingService billing) {
        // Pause, stop and destroy are called in that order, as on leaving the app, before a new
        // start is prepared with the given billing service.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        device.callActivityOnDestroy(main);
        Host.prepare(billing);
        return AppStartTest.start();
    }

    /** Two fingers go down on the top edge of a view, move by dy and lift. */
    private static void twoFingerSwipe(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // Pointer index 1 shifted into the action's index bits, so that POINTER_DOWN and
        // POINTER_UP refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger goes down at a third of the width, 4 px from the top. The second goes
        // down 10 ms later, both move by dy, then the second lifts and finally the first.
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, v.getWidth() / 3f, 4));
        v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 2, v.getWidth() / 3f, 4));
        v.dispatchTouchEvent(touch(t, t + 40, MotionEvent.ACTION_MOVE, 2, v.getWidth() / 3f, 4 + dy));
        v.dispatchTouchEvent(touch(t, t + 50, MotionEvent.ACTION_POINTER_UP | second, 2, v.getWidth() / 3f, 4 + dy));
        v.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 1, v.getWidth() / 3f, 4 + dy));
    }

    /** A touch of count fingers, side by side from x at height y. */
    private static MotionEvent touch(long down, long time, int action, int count, float x, float y) {
        // Finger i gets id i and x + 40·i, so two fingers at x 100 land at 100 and 140, both at
        // height y with pressure and size 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 40 * i;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments set metaState, buttonState, deviceId, edgeFlags, source and
        // flags to zero and both precisions to 1.
        return MotionEvent.obtain(down, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static Player tile(ijingleProMain main, int i) {
        // Returns the i-th Player held by main.players; its view is the tile that the tests tap.
        return main.players.getPlayers()[i];
    }

    /**
     * The column fader opens and closes with a two-finger swipe once the volume control is bought (tried in the
     * phone form without it, in the tablet form with it).
     */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void twoFingerSwipeOpensTheColumnFaderWithTheVolumePurchase() throws Exception {
        // Without the purchase, a 60 px upward two-finger swipe leaves the fader closed and the
        // column untranslated.
        AppStartTest.seedLibrary(Host.prepare());
        ijingleProMain main = AppStartTest.start();
        twoFingerSwipe(tile(main, 0).view, -60);
        Host.idle(1000);
        assertFalse("gate: no fader without the purchase", tile(main, 0).getColumnMutableView().getFaderState());
        assertEquals(0f, tile(main, 0).getColumnMutableView().getTranslationY(), 0f);

        // Switching to the tablet form and restarting with an Owner for VOLUME_CONTROL_SKU makes
        // the purchase owned on the next start.
        RuntimeEnvironment.setQualifiers(AppStartTest.TABLET);
        main = restart(main, new Owner(ijingleProMain.VOLUME_CONTROL_SKU));
        Player p = tile(main, 0);
        MutableRelativeLayout column = p.getColumnMutableView();
        Thread.sleep(MutableRelativeLayout.FADER_ANIM_DURATION); // loading the column at the start slides its fader shut
        twoFingerSwipe(p.view, -60);
        Host.idle(1000);
        assertTrue(column.getFaderState());
        assertTrue(column.getTranslationY() < 0);
        View fader = p.getColumnFader();
        SeekBar volume = fader.findViewById(R.id.faders_seekbar);
        TextView shown = p.getColumnView().findViewById(R.id.progress_text);
        // The seekbar and the shown text differ: progress 80 shows 100, and progress 100 shows
        // 125.
        assertEquals(80, volume.getProgress());
        assertEquals("100", shown.getText().toString());
        // Setting 82, near the 100 % point, snaps back to 80.
        volume.setProgress(82);
        assertEquals("snaps to 100 %", 80, volume.getProgress());
        long lift = SystemClock.uptimeMillis();
        // After the cancel, SavePref holds 80 for column 0; setting 100 then shows 125 and saves
        // 100.
        volume.dispatchTouchEvent(touch(lift, lift, MotionEvent.ACTION_CANCEL, 1, 0, 0)); // the finger leaves the fader
        assertEquals(80, SavePref.getFaderValue(0));
        volume.setProgress(100);
        assertEquals("125", shown.getText().toString());
        assertEquals(100, SavePref.getFaderValue(0));

        // The gain knob turned to its right edge, the pan knob to its left edge: both are kept for this player.
        View gain = ((ViewGroup) fader.findViewById(R.id.faders_knob_gain)).getChildAt(0);
        View pan = ((ViewGroup) fader.findViewById(R.id.faders_knob_pan)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A tap at the gain knob's right edge and one at the pan knob's left edge; afterwards the
        // database holds volume 80 and pan 20 for this sound and player 0.
        gain.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, gain.getWidth(), gain.getHeight() / 2f));
        gain.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_UP, 1, gain.getWidth(), gain.getHeight() / 2f));
        pan.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, 0, pan.getHeight() / 2f));
        pan.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_UP, 1, 0, pan.getHeight() / 2f));
        assertEquals(80, DBHandler.getPlayerVolume(p.sound.getId(), 0));
        assertEquals(20, DBHandler.getPlayerPanValue(p.sound.getId(), 0));

        assertFalse("the VU meters of the column only show the level", fader.findViewById(R.id.faders_left_vu).isEnabled());

        Thread.sleep(MutableRelativeLayout.FADER_ANIM_DURATION); // the column takes a swipe once its slide is over
        // A 60 px downward swipe closes the fader and returns the column to translation 0.
        twoFingerSwipe(p.view, 60);
        Host.idle(1000);
        assertFalse(column.getFaderState());
        assertEquals(0f, column.getTranslationY(), 0f);
    }

    /** Autoplay and repeat need pro; lock and drag need the column-order purchase, which nothing enables. */
    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void columnOptionsAndColumnDragStayBehindTheirGates() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        ijingleProMain main = AppStartTest.start();
        ViewGroup first = (ViewGroup) tile(main, 0).getColumnView();
        // Without pro, the autoplay click saves nothing for column 0, the repeat button reports
        // that no click was handled, and checkBox1 stays invisible.
        first.findViewById(R.id.autoplayCheckbox).performClick();
        assertFalse(SavePref.isAutoplaySet(0));
        assertFalse("no repeat options", first.findViewById(R.id.auplaySettings).performClick());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.checkBox1).getVisibility());

        // The first column is dragged right in five steps of 0.3 widths each and released 1.5
        // widths from its middle. Without the column-order purchase it keeps its x, its tag 0 and
        // the column order.
        float x = first.getX();
        long t = SystemClock.uptimeMillis();
        float y = first.getHeight() / 2f, w = first.getWidth();
        first.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, w / 2, y));
        for (int i = 1; i <= 5; i++) {
            first.dispatchTouchEvent(touch(t, t + 20 * i, MotionEvent.ACTION_MOVE, 1, w / 2 + w * 0.3f * i, y));
        }
        first.dispatchTouchEvent(touch(t, t + 200, MotionEvent.ACTION_UP, 1, w / 2 + w * 1.5f, y));
        Host.idle(1000);
        assertEquals(x, first.getX(), 0f);
        assertEquals(0, first.getTag());
        assertEquals(0, ColumnOrder.getColumnNrFromPos(0));
        assertEquals(1, ColumnOrder.getColumnNrFromPos(1));
    }

    /** Search needs pro; the button offers the shop instead. */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void searchStaysBehindItsProGate() throws Exception {
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        ijingleProMain main = AppStartTest.start();
        // Search opens a PopupWindow holding the search warning and "Go PRO"; its done button
        // starts an activity whose data contains com.seltaren.ijingle.
        main.findViewById(R.id.search_btn).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertTrue(AppStartTest.holds(pop.getContentView(), main.getString(R.string.search_warning)));
        assertTrue(AppStartTest.holds(pop.getContentView(), "Go PRO"));
        pop.getContentView().findViewById(R.id.done).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertTrue(store.getDataString(), store.getDataString().contains("com.seltaren.ijingle"));
    }

    /** On a tablet, stop all stops every player; the free clock shows the time and asks for a like to unlock. */
    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void stopAllAndTheStudioClock() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        ijingleProMain main = AppStartTest.start();
        tile(main, 0).view.performClick();
        tile(main, 1).view.performClick();
        // Playback starts asynchronously, so runUntil waits up to 5 s for both players.
        assertTrue(Host.runUntil(() -> tile(main, 0).isPlaying() && tile(main, 1).isPlaying(), 5000));
        main.findViewById(R.id.stop_all).performClick();
        Host.idle(200);
        assertFalse(tile(main, 0).isPlaying());
        assertFalse(tile(main, 1).isPlaying());

        ViewGroup clocks = main.findViewById(R.id.studio_clocks_layout);
        TextView clock = clocks.findViewById(R.id.clock1);
        Host.idle(600);
        SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date now = new Date();
        String shown = clock.getText().toString();
        // The clock may have been set just before the second turned over, so either the current
        // second or the one before is accepted.
        assertTrue(shown, shown.equals(hms.format(now)) || shown.equals(hms.format(new Date(now.getTime() - 1000))));

        // Tapping the free clock opens the like-us dialog, and no second clock is added.
        clock.performClick();
        Host.idle(500);
        assertNotNull("like-us dialog", AppStartTest.dialogWith(main.getString(R.string.studio_clocks_dialog_like_us_message)));
        assertNull("clocks stay locked", clocks.findViewById(R.id.clock2));
    }

    /** Long-press opens the player's advanced settings; Back asks to exit and Yes finishes. */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void longPressOpensAdvancedSettingsAndBackAsksToExit() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        // Only consent is agreed, so the banners appear; 8 s of idle lets their countdown run
        // before Back closes them.
        SavePref.setAgreeWithApp();
        ijingleProMain main = AppStartTest.start();
        Host.idle(8000);
        main.onBackPressed(); // the upsell banners close once their countdown has run
        Host.idle(1000);
        tile(main, 0).view.performClick();
        assertTrue(Host.runUntil(() -> tile(main, 0).isPlaying(), 5000));
        // A long press on the second player moves to screen 2 with notelist3 visible and its title
        // shown, and the first player stops playing.
        tile(main, 1).view.performLongClick();
        Host.idle(1000);
        assertEquals(2, main.buttonControl.animation.getCurrentScreen());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notelist3).getVisibility());
        assertEquals("News Intro", ((TextView) main.findViewById(R.id.title_file)).getText().toString());
        assertFalse("the others stop without pro", tile(main, 0).isPlaying());

        // The first Back returns to screen 0. The second Back asks to exit, and that dialog's
        // button1 finishes the activity.
        main.onBackPressed();
        Host.idle(1000);
        assertEquals(0, main.buttonControl.animation.getCurrentScreen());
        main.onBackPressed();
        Dialog exit = AppStartTest.dialogWith(main.getString(R.string.app_exit_msg));
        assertNotNull(exit);
        exit.findViewById(R.id.button1).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * The silent-phone prompt (hidden for good by its checkbox) and the summary of the entries whose files are
     * gone, in the phone form and, after a restart, in the tablet form.
     */
    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void silentPromptAndSyncSummaryAfterTheStart() throws Exception {
        AppStartTest.seedLibrary(Host.prepare());
        // Deleting the file of library entry 1 makes the sync summary name News Intro.
        assertTrue(new File(DBHandler.getAllAudio().get(1).getPath()).delete());
        ijingleProMain main = AppStartTest.start();
        Dialog silent = AppStartTest.dialogWith(main.getString(R.string.dialog_silent_message));
        assertNotNull(silent);
        // The summary appears after about four seconds of idle.
        Host.idle(4000);
        assertTrue(AppStartTest.holds(main.findViewById(R.id.iJingleMain), "Last sync summary: "));
        assertTrue(AppStartTest.holds(main.findViewById(R.id.iJingleMain), "News Intro"));
        ((CheckBox) silent.findViewById(R.id.checkBox1)).performClick();
        // Checking the box before pressing button2 keeps the silent prompt from showing after the
        // restart.
        silent.findViewById(R.id.button2).performClick();
        assertFalse(silent.isShowing());

        // Entry 0's file is deleted as well, and the tablet start, identified by sync_anchor, then
        // lists Morning ID.
        assertTrue(new File(DBHandler.getAllAudio().get(0).getPath()).delete());
        RuntimeEnvironment.setQualifiers(AppStartTest.TABLET);
        main = restart(main, new StandInBillingService());
        assertNotNull("tablet form", main.findViewById(R.id.sync_anchor));
        assertNull(AppStartTest.dialogWith(main.getString(R.string.dialog_silent_message)));
        Host.idle(4000);
        assertTrue(AppStartTest.holds(main.findViewById(R.id.iJingleMain), "Morning ID"));
    }
}
