/*
 * Exercises a player's advanced settings end to end from app start, on phone and tablet
 * configurations. Long-pressing a main-screen tile opens the panel, and its four tabs (volume,
 * ducking, looping, auto cue) are worked through synthesized clicks and touch events. Results are
 * checked in the DBHandler store and in playback on the main screen. The static helpers find
 * views, build gestures and advance time. Most tests then close the panel and tap the tile, where
 * the owned SKUs decide whether playback applies the setting.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import com.seltaren.ijinglelibrary.Host.Owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.CueModel;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Advanced settings of one player, from the program's start: a long-press on a main-screen tile opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsJobsTest {

    /** The tile of the player at this row of this column on the main screen. */
    static View tile(ijingleProMain main, int column, int row) {
        // Columns are indexed from 0 and each keeps its tiles in a scrollView, so row is a child
        // index in that list.
        ViewGroup cols = main.findViewById(R.id.main_columns);
        ViewGroup list = cols.getChildAt(column).findViewById(R.id.scrollView);
        return list.getChildAt(row);
    }

    static ijingleProMain startApp(StandInBillingService billing) throws Exception {
        // The library is seeded before start, so the first column fills with the jingles the row
        // indices point at.
        AppStartTest.seedLibrary(Host.prepare(billing));
        return AppStartTest.start();
    }

    /** Long-presses this tile of column 1: the advanced settings of its player open. */
    static void open(ijingleProMain main, int row) {
        tile(main, 0, row).performLongClick();
        // 1.5 s of host time lets the panel open before its views are looked up.
        Host.idle(1500);
    }

    static void tab(ijingleProMain main, int pos) {
        ViewGroup tabs = main.findViewById(R.id.notelist3).findViewById(R.id.tab_layout);
        tabs.getChildAt(pos).performClick();
        Host.idle(800);
    }

    static String text(ijingleProMain main, int id) {
        // Lookups go through notelist3, the view holding the advanced settings panel.
        return ((TextView) main.findViewById(R.id.notelist3).findViewById(id)).getText().toString();
    }

    static View adv(ijingleProMain main, int id) {
        return main.findViewById(R.id.notelist3).findViewById(id);
    }

    /** A finger down at one fraction of the bar's width, moved to another, and lifted. */
    static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Fractions map onto the padded track, not the whole view: with width 500 and 20 px
        // padding on each side, 0.5 lands at 20 + 0.5 × 460 = 250.
        float x0 = bar.getPaddingLeft() + from * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float x1 = bar.getPaddingLeft() + to * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Every event shares down time t, as all events of one gesture must, and they are 30 ms
        // apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x1, y, 0));
    }

    static void doubleTap(View v) {
        long t = SystemClock.uptimeMillis();
        // Two 50 ms taps at a quarter of the width, 120 ms apart, well inside the usual double-tap
        // window; the final idle lets the reset settle.
        float x = v.getWidth() / 4f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 170, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(400);
    }

    /** Presses and holds a button for this long, as a finger does, then lets go. */
    static void hold(View v, long ms) {
        // The pressed state plus a long click starts the button's repeating steps; clearing the
        // pressed state ends them, and the extra 200 ms lets the last step land.
        v.setPressed(true);
        v.performLongClick();
        Host.idle(ms);
        v.setPressed(false);
        Host.idle(200);
    }

    /** Lets this much time pass on the main looper's clock and in real time together (the player's timers run on threads). */
    static void live(long ms) throws InterruptedException {
        // Runs in 10 ms steps, so live(800) is 80 rounds, each idling the looper 10 ms and
        // sleeping 10 ms; looper callbacks and thread timers stay close together.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    static String popover() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns "" when no popup is showing, so a contains check fails instead of throwing.
        return w != null && w.isShowing() ? textOf(w.getContentView()) : "";
    }

    static String textOf(View v) {
        // Each TextView's text ends with a space so neighbours don't run together; any other view
        // adds only its children's text, depth first.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private void openSwitchTabsAndClose() throws Exception {
        ijingleProMain main = startApp(new StandInBillingService());
        View tile = tile(main, 0, 0);
        // Before any change the tile's ducking indicator is hidden.
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.duck_on).getVisibility());
        open(main, 0);
        assertEquals("Morning ID", text(main, R.id.title_file));
        for (int t = 0; t < 4; t++) {
            tab(main, t);
            // Tab t must show its own layout: 0 volume, 1 ducking, 2 looping, 3 auto cue.
            assertEquals(View.VISIBLE, main.findViewById(new int[]{R.id.volume_layout, R.id.ducking_layout,
                    R.id.looping_layout, R.id.auto_cue_layout}[t]).getVisibility());
        }
        // The first preset button is at index 0 on a phone and 1 on a tablet; the tablet ducking
        // test likewise uses index 2 for preset 1.
        tab(main, 1);
        ((ViewGroup) adv(main, R.id.buttons_layout)).getChildAt(main.getResources().getBoolean(R.bool.isTablet) ? 1 : 0)
                .performClick();
        tab(main, 2);
        adv(main, R.id.start_loop).performClick();
        // Closing with the panel's back button must carry the new ducking and loop state onto the
        // tile.
        adv(main, R.id.back).performClick();
        Host.idle(1000);
        assertEquals(View.VISIBLE, tile.findViewById(R.id.duck_on).getVisibility());
        assertEquals(View.VISIBLE, tile.findViewById(R.id.loop_time).getVisibility());
        assertTrue(((TextView) tile.findViewById(R.id.curr_time)).getText().toString().contains("00:02"));

        // The same two clicks switch ducking and looping off again; closing with the system back
        // this time, the hidden indicators show this path applies the change too.
        open(main, 0);
        tab(main, 1);
        ((ViewGroup) adv(main, R.id.buttons_layout)).getChildAt(main.getResources().getBoolean(R.bool.isTablet) ? 1 : 0)
                .performClick();
        tab(main, 2);
        adv(main, R.id.start_loop).performClick();
        main.onBackPressed();
        Host.idle(1000);
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.duck_on).getVisibility());
        assertEquals(View.INVISIBLE, tile.findViewById(R.id.loop_time).getVisibility());
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void phoneOpensSwitchesTabsAndClosesWithTheTileUpdated() throws Exception {
        openSwitchTabsAndClose();
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletOpensSwitchesTabsAndClosesWithTheTileUpdated() throws Exception {
        openSwitchTabsAndClose();
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void volumeSliderButtonsDoubleTapSavedAndPlayedWithThePurchase() throws Exception {
        // Only the volume SKU is owned, so main-screen playback at the end uses the stored volume.
        ijingleProMain main = startApp(new Owner("volume_control123456"));
        open(main, 0);
        SeekBar bar = (SeekBar) adv(main, R.id.seekBar1);
        assertEquals("100%", text(main, R.id.volum_percent));
        drag(bar, 0.5f, 0.75f);
        Host.idle(700);
        int v = bar.getProgress();
        // A drag from the middle to three quarters must take the value above 130; the label shows
        // the progress itself as a percentage.
        assertTrue("dragged up: " + v, v > 130);
        assertEquals(v + "%", text(main, R.id.volum_percent));
        int id = main.advSettings.player.sound.getId(), column = main.advSettings.player.column_nr;
        // Another column holding the same jingle is set to 40, to prove the store keeps one volume
        // per column.
        DBHandler.updatePlayerVolume(40, id, column + 1); // the same jingle in another column
        // The store holds half the bar value: progress 150 is saved as 75, and 100 % as 50.
        assertEquals(v / 2, DBHandler.getPlayerVolume(id, column));
        adv(main, R.id.btn_add).performClick();
        assertEquals((v + 1) + "%", text(main, R.id.volum_percent));
        // The value is v + 1 before this; holding minus for 500 ms plus one click must end more
        // than two below v, which only repeated steps reach.
        hold(adv(main, R.id.btn_minus), 500);
        adv(main, R.id.btn_minus).performClick();
        int held = bar.getProgress();
        assertTrue("held minus repeats: " + held, held < v - 2);
        Host.idle(700);
        // The store is read only after 700 ms of host time.
        assertEquals(held / 2, DBHandler.getPlayerVolume(id, column));
        doubleTap(bar);
        // A double tap resets the bar to 100 %, stored as 50.
        assertEquals("100%", text(main, R.id.volum_percent));
        Host.idle(700);
        assertEquals(50, DBHandler.getPlayerVolume(id, column));
        assertEquals("the other column keeps its own", 40, DBHandler.getPlayerVolume(id, column + 1));
        drag(bar, 0.5f, 0.75f);
        Host.idle(700);
        v = bar.getProgress();
        adv(main, R.id.back).performClick();
        Host.idle(1000);
        tile(main, 0, 0).performClick();
        Host.idle(300);
        Player player = main.players.getPlayer(0);
        assertTrue(player.isPlaying());
        // The media volume is the stored half value scaled by the column fader at 80 %, with
        // integer division: v = 150 gives 75 × 80 / 100 = 60.
        assertEquals("plays at the set volume (column fader 80 %)", v / 2 * 80 / 100, player.getCurrentMediaPlayer().getVol());
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void infoButtonsShowTheirPopovers() throws Exception {
        ijingleProMain main = startApp(new StandInBillingService());
        open(main, 0);
        adv(main, R.id.info_volume).performClick();
        Host.idle(300);
        // Each info button must show a PopupWindow whose text contains the matching string
        // resource.
        assertTrue(popover(), popover().contains(main.getString(R.string.volume_info)));
        tab(main, 2);
        adv(main, R.id.info_looping).performClick();
        Host.idle(300);
        assertTrue(popover().contains(main.getString(R.string.looping_info)));
        tab(main, 3);
        adv(main, R.id.info_cue).performClick();
        Host.idle(300);
        assertTrue(popover().contains(main.getString(R.string.auto_cue_info_text)));
        tab(main, 1);
        ((ViewGroup) adv(main, R.id.buttons_layout)).getChildAt(0).performLongClick();
        // A long click on the first preset opens its editor; the fade-in info there is searched in
        // the whole window's view tree, not in the latest popup.
        Host.idle(800);
        ((ViewGroup) adv(main, R.id.presetSet)).getChildAt(3).findViewById(R.id.info).performClick();
        Host.idle(300);
        assertTrue(textOf(adv(main, R.id.notelist3).getRootView()).contains(main.getString(R.string.fade_in_info)));
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        // Pause and stop are driven by raw touches at (1, 1) rather than by performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private void previewPlayPauseStopSeek() throws Exception {
        ijingleProMain main = startApp(new StandInBillingService());
        open(main, 0);
        SeekBar bar = (SeekBar) adv(main, R.id.player_seekBar);
        adv(main, R.id.play).performClick();
        Host.idle(500);
        assertTrue(adv(main, R.id.play).isSelected());
        int playing = bar.getProgress();
        // Within 500 ms of starting the preview, the bar must pass 150.
        assertTrue("moves while playing: " + playing, playing > 150);
        touch(adv(main, R.id.pause));
        Host.idle(500);
        // While paused, the position may drift by at most 20.
        assertEquals(playing, bar.getProgress(), 20);
        assertTrue(adv(main, R.id.pause).isSelected());
        adv(main, R.id.play).performClick();
        Host.idle(300);
        assertTrue(bar.getProgress() > playing + 50);
        drag(bar, 0.3f, 0.8f);
        Host.idle(100);
        assertTrue("seeks: " + bar.getProgress(), bar.getProgress() >= 780);
        assertTrue(text(main, R.id.playerTime), text(main, R.id.playerTime).startsWith("00:01 / 00:02"));
        touch(adv(main, R.id.stop));
        Host.idle(200);
        // Stop rewinds to 0 and deselects play.
        assertEquals(0, bar.getProgress());
        assertFalse(adv(main, R.id.play).isSelected());
        adv(main, R.id.play).performClick();
        Host.idle(1000);
        assertTrue(bar.getProgress() > 0);
        // After 2.5 s in all, the preview has reached cue-out: it has stopped by itself and is
        // back at 0.
        Host.idle(1500);
        assertEquals("stops at cue-out", 0, bar.getProgress());
        assertFalse(adv(main, R.id.play).isSelected());
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void phonePreviewPlaysPausesSeeksAndStopsAtCueOut() throws Exception {
        previewPlayPauseStopSeek();
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletPreviewPlaysPausesSeeksAndStopsAtCueOut() throws Exception {
        previewPlayPauseStopSeek();
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void duckingPresetChosenEditedSavedAndDucksTheOthersWithThePurchase() throws Exception {
        // Only the ducking SKU is owned, so the ducked volume check at the end applies.
        ijingleProMain main = startApp(new Owner("ducking123456"));
        open(main, 0);
        tab(main, 1);
        int id = main.advSettings.player.sound.getId(), column = main.advSettings.player.column_nr;
        ViewGroup buttons = (ViewGroup) adv(main, R.id.buttons_layout);
        // Another column of the same jingle gets preset 3, to show choices stay per column.
        DBHandler.updatePlayerDock(3, id, column + 1); // the same jingle in another column
        buttons.getChildAt(1).performClick();
        assertTrue(buttons.getChildAt(1).isSelected());
        // Clicking the second button stores preset 1; clicking it again deselects it and stores
        // -1, and the other column keeps 3.
        assertEquals(1, DBHandler.getPlayerDock(id, column));
        buttons.getChildAt(1).performClick();
        assertFalse(buttons.getChildAt(1).isSelected());
        assertEquals(-1, DBHandler.getPlayerDock(id, column));
        assertEquals(3, DBHandler.getPlayerDock(id, column + 1));

        // A long click on the first button opens edit_layout for preset 0.
        buttons.getChildAt(0).performLongClick();
        Host.idle(800);
        assertEquals(View.VISIBLE, adv(main, R.id.edit_layout).getVisibility());
        ViewGroup rows = (ViewGroup) adv(main, R.id.presetSet);
        SeekBar dock = (SeekBar) adv(main, R.id.seekBar04);
        int before = dock.getProgress();
        // Row 2's plus raises the duck level by one, shown in dockText and saved to preset 0 at
        // once.
        rows.getChildAt(2).findViewById(R.id.btn_add_).performClick();
        Host.idle(200);
        assertEquals((before + 1) + "%", text(main, R.id.dockText));
        assertEquals(before + 1, DBHandler.getDockPreset(0).getDock());
        SeekBar fadeUp = (SeekBar) adv(main, R.id.SeekBar02);
        int up = fadeUp.getProgress();
        // Held for 450 ms, row 4's plus must add at least 300.
        hold(rows.getChildAt(4).findViewById(R.id.btn_add_), 450);
        assertTrue("held plus repeats", fadeUp.getProgress() >= up + 300);
        // A double tap resets this bar; it shows as 0.5s in fadeOutText and is stored as a 500 ms
        // fade-out in preset 0.
        doubleTap(fadeUp);
        assertEquals("0.5s", text(main, R.id.fadeOutText));
        drag(adv(main, R.id.SeekBar01), 0.2f, 0.5f);
        Host.idle(200);
        // The exit time is stored as 2000 minus the bar progress: progress 800 saves 1200.
        assertEquals(2000 - ((SeekBar) adv(main, R.id.SeekBar01)).getProgress(), DBHandler.getDockPreset(0).getExitTime());
        assertEquals(500, DBHandler.getDockPreset(0).getFadeOutTime());

        TextView name = (TextView) adv(main, R.id.preset_name);
        name.requestFocus();
        name.setText("Talk over");
        // IME done commits the name to both the first preset button and the store.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idle(300);
        assertEquals("Talk over", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("Talk over", DBHandler.getDockPreset(0).getPresetName());
        CheckBox ignore = (CheckBox) adv(main, R.id.checkBox1);
        boolean was = ignore.isChecked();
        ignore.performClick();
        // The checkbox writes the ignore-global-settings preference through SavePref straight
        // away.
        assertEquals(!was, SavePref.isIgnoreGlobalSettingsOn());
        adv(main, R.id.close_d).performClick();
        Host.idle(800);
        assertEquals(View.VISIBLE, adv(main, R.id.scrollView1).getVisibility());
        // Preset 0 is chosen before closing, so the first tile ducks the others when it plays.
        buttons.getChildAt(0).performClick();
        adv(main, R.id.back).performClick();
        Host.idle(1000);
        Player other = main.players.getPlayer(1);
        tile(main, 0, 1).performClick();
        // The second tile plays first; 200 ms of live time gives its full volume.
        live(200);
        int full = other.getCurrentMediaPlayer().getVol();
        tile(main, 0, 0).performClick();
        // Starting the first tile ducks the second; after 800 ms its volume is the preset level:
        // full 80 and level 21 give 80 × 21 / 100 = 16, within 2.
        live(800);
        int ducked = other.getCurrentMediaPlayer().getVol();
        assertTrue(other.isPlaying());
        assertEquals("ducked to the preset's level", full * (before + 1) / 100, ducked, 2);
        // After 1.6 s more the second player is back at full volume.
        live(1600);
        assertEquals("comes back", full, other.getCurrentMediaPlayer().getVol());
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void loopPointsStepJumpStayInsideTheCueSavedAndRepeatWithThePurchase() throws Exception {
        // Only the looping SKU is owned, so the loop repeats in main-screen play.
        ijingleProMain main = startApp(new Owner("looping123456"));
        open(main, 0);
        tab(main, 2);
        int id = main.advSettings.player.sound.getId(), column = main.advSettings.player.column_nr;
        View start = adv(main, R.id.loop_point_layout1), end = adv(main, R.id.loop_point_layout2);
        // Loop points 5 and 6 in another column must survive the edits below.
        DBHandler.saveStartPoint(id, 5, column + 1); // the same jingle in another column
        DBHandler.saveEndPoint(id, 6, column + 1);
        // A fast step is 100 ms and a single step 10 ms: from 0, 100 + 10 reads 0.11s, and one
        // decrease leaves 100.
        start.findViewById(R.id.FastIncrease).performClick();
        start.findViewById(R.id.increase).performClick();
        assertEquals("0.11s", ((TextView) start.findViewById(R.id.loopPoint)).getText().toString());
        start.findViewById(R.id.decrease).performClick();
        assertEquals(100, DBHandler.getLoopingSets(id, column).getLoopStartPoint());
        // Holding fast increase for 240 ms must reach at least 400; the following fast decrease
        // takes 100 off.
        hold(start.findViewById(R.id.FastIncrease), 240);
        assertTrue(DBHandler.getLoopingSets(id, column).getLoopStartPoint() >= 400);
        start.findViewById(R.id.fastDecrease).performClick();
        // Dragging the end bar from 1 to 0.75 gives 1500 ± 60, so the bar spans the 2000 ms cue
        // window.
        drag(((ViewGroup) end).findViewById(R.id.looping_seekBar), 1f, 0.75f);
        Host.idle(100);
        int endPoint = DBHandler.getLoopingSets(id, column).getLoopEndPoint();
        assertEquals(1500, endPoint, 60);
        // Eight fast steps would pass 2000, so the end point stops there; five fast decreases then
        // bring it back to 1500.
        for (int i = 0; i < 8; i++) end.findViewById(R.id.FastIncrease).performClick();
        assertEquals("kept inside the cue window", 2000, DBHandler.getLoopingSets(id, column).getLoopEndPoint());
        assertEquals("2.00s", ((TextView) end.findViewById(R.id.loopPoint)).getText().toString());
        for (int i = 0; i < 5; i++) end.findViewById(R.id.fastDecrease).performClick();
        adv(main, R.id.play).performClick();
        Host.idle(700);
        // After 700 ms of preview, jump_to moves the loop start to the playing position, about
        // 700.
        start.findViewById(R.id.jump_to).performClick();
        assertEquals(700, DBHandler.getLoopingSets(id, column).getLoopStartPoint(), 60);
        // start_loop toggles the saved looping flag on and off, and the other column keeps its
        // points 5 and 6.
        adv(main, R.id.start_loop).performClick();
        assertTrue(adv(main, R.id.start_loop).isSelected());
        assertTrue(DBHandler.getLoopingSets(id, column).isLooping());
        adv(main, R.id.start_loop).performClick();
        assertFalse(DBHandler.getLoopingSets(id, column).isLooping());
        assertEquals(5, DBHandler.getLoopingSets(id, column + 1).getLoopStartPoint());
        assertEquals(6, DBHandler.getLoopingSets(id, column + 1).getLoopEndPoint());
        // Looping is switched on again and the preview stopped before the panel closes.
        adv(main, R.id.start_loop).performClick();
        touch(adv(main, R.id.stop));
        adv(main, R.id.back).performClick();
        Host.idle(1000);
        Player player = main.players.getPlayer(0);
        tile(main, 0, 0).performClick();
        // After 4 s the player must still be playing, at a position between 600 and 1500: the loop
        // span with its tolerance.
        live(4000);
        assertTrue("repeats the loop", player.isPlaying());
        int at = player.getCurrentMediaPlayer().getCurrentPosition();
        assertTrue("inside the loop: " + at, at >= 600 && at <= 1500);
        // A second tap must stop it within 2.5 s.
        tile(main, 0, 0).performClick();
        live(2500);
        assertFalse("stops when tapped", player.isPlaying());
    }

    /** The waveform helper's tone files (silence, a tone from 0.5 s to 1 s, silence) added to column 1's category. */
    static void addTones(Application app) throws Exception {
        // Files go to a Studio folder under the public Music directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), "Studio");
        int cat = DBHandler.getCategoryId(1);
        String[][] files = {{"tone.wav", "Tone WAV"}, {"tone.mp3", "Tone MP3"}, {"tone.ogg", "Tone OGG"}, {"tone.wav", "Tone WMA"}};
        for (String[] f : files) {
            // The name comes from the title and the extension from its last word, so "Tone WMA"
            // becomes Tone_WMA.wma while its content is tone.wav.
            File to = new File(dir, f[1].replace(' ', '_') + "." + f[1].substring(5).toLowerCase());
            try (InputStream in = AdvancedSettingsJobsTest.class.getResourceAsStream("/waveform/" + f[0])) {
                Files.copy(in, to.toPath());
            }
            // Each file is registered through Host.addMedia and stored with "1500", the length in
            // ms the cue checks use, then moved into column 1's category.
            Host.addMedia(to);
            long id = DBHandler.addAudioAndReturnID(f[1], "Studio", to.getAbsolutePath(), "1500", 0);
            DBHandler.updateAudio((int) id, cat);
        }
    }

    static View tileNamed(ijingleProMain main, String title) {
        ViewGroup list = ((ViewGroup) main.findViewById(R.id.main_columns)).getChildAt(0).findViewById(R.id.scrollView);
        for (int p = 0; p < list.getChildCount(); p++) {
            TextView t = list.getChildAt(p).findViewById(R.id.sound_title);
            // Titles must match exactly in the first column's list; a missing title fails the
            // test.
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(p);
        }
        throw new AssertionError("no tile " + title);
    }

    /** Opens the auto cue tab of this player, taps Auto cue and waits for its waveform; returns the percentages seen. */
    static Set<String> autoCue(ijingleProMain main, String title) {
        tileNamed(main, title).performLongClick();
        Host.idle(1500);
        tab(main, 3);
        adv(main, R.id.auto_cue).performClick();
        // Each poll adds the percentage label to seen, keeping every loading value until the
        // waveform has a width, for up to 20 s.
        final Set<String> seen = new HashSet<String>();
        final WaveformView wave =
                (WaveformView) adv(main, R.id.waveform);
        final TextView percent = (TextView) adv(main, R.id.waveform1_percentage);
        assertTrue(title + " waveform drawn", Host.runUntil(() -> {
            seen.add(percent.getText().toString());
            return wave.getWaveWidth() > 0;
        }, 20000));
        Host.idle(1500);
        return seen;
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void autoCueWaveformsManualMarkersAndTheCuePurchase() throws Exception {
        // Only the cue SKU is owned, so main-screen playback follows the cue points.
        Application app = Host.prepare(new Owner("cue123456"));
        AppStartTest.seedLibrary(app);
        addTones(app);
        ijingleProMain main = AppStartTest.start();
        TextView tileTime = tileNamed(main, "Tone WAV").findViewById(R.id.curr_time);
        // Without cues, the 1.5 s file shows 00:01 on its tile.
        assertTrue(tileTime.getText().toString().contains("00:01"));
        Set<String> seen = autoCue(main, "Tone WAV");
        assertTrue("percentage while loading: " + seen, seen.toString().contains("%"));
        Player player = main.advSettings.player;
        int id = player.sound.getId(), column = player.column_nr;
        // Another column's cue options are set to 7 and 8, to show the edits stay per column.
        DBHandler.updatePlayerCueOptions(id, column + 1, 1, 7, 8, 7, 8, ""); // the same jingle in another column
        // Auto cue must find the tone at about 500 to 1000 ms, within 200.
        assertEquals(500, player.getCueSettings().getCueInTime(), 200);
        assertEquals(1000, player.getCueSettings().getCueOutTime(1500), 200);
        assertEquals(text(main, R.id.auto_cue_start_time),
                Utilities.milisecondsToTime(player.getCueSettings().getCueInTime(), 2));

        adv(main, R.id.manual_cue_button).performClick();
        Host.idle(500);
        int in = player.getCueSettings().getCueInTime();
        adv(main, R.id.activate_cue_in).performClick();
        adv(main, R.id.auto_cue_layout).findViewById(R.id.increase).performClick();
        adv(main, R.id.auto_cue_layout).findViewById(R.id.FastIncrease).performClick();
        // Manual mode starts from the auto points; increase plus fast increase moves cue-in by 10
        // + 100 = 110.
        assertEquals(in + 110, player.getCueSettings().getCueInTime());
        View marker = adv(main, R.id.startmarker);
        int width = ((WaveformView) adv(main, R.id.waveform)).getWaveWidth();
        long t = SystemClock.uptimeMillis();
        // The marker's x maps ms onto the waveform width as ms × width / 1500; moving width / 6
        // shifts cue-in by 1500 / 6 = 250 ms, within 130.
        float x = (in + 110) * width / 1500f;
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + width / 6f, 10, 0));
        marker.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + width / 6f, 10, 0));
        Host.idle(300);
        int dragged = player.getCueSettings().getCueInTime();
        assertEquals("dragged a sixth of the waveform", in + 110 + 250, dragged, 130);
        // Cue-out gets five fast steps; then jump_to, after 300 ms of preview that began at
        // cue-in, sets it to about dragged + 300.
        adv(main, R.id.activate_cue_out).performClick();
        for (int i = 0; i < 5; i++) adv(main, R.id.auto_cue_layout).findViewById(R.id.FastIncrease).performClick();
        adv(main, R.id.play).performClick();
        Host.idle(300);
        adv(main, R.id.auto_cue_layout).findViewById(R.id.jump_to).performClick();
        int out = player.getCueSettings().getCueOutTime(1500);
        assertEquals("cue out jumped to the playing position", dragged + 300, out, 80);
        touch(adv(main, R.id.stop));
        // Switching manual cue off uses the whole file, 0 to 1500; switching it on again restores
        // the manual points.
        adv(main, R.id.manual_cue_button).performClick();
        Host.idle(300);
        assertEquals("none: the whole file", 0, player.getCueSettings().getCueInTime());
        assertEquals(1500, player.getCueSettings().getCueOutTime(1500));
        adv(main, R.id.manual_cue_button).performClick();
        Host.idle(300);
        assertEquals(dragged, player.getCueSettings().getCueInTime());
        adv(main, R.id.back).performClick();
        Host.idle(1000);
        // Closing must save the manual state, both points and a waveform cache file; the other
        // column keeps cue-in 7.
        CueModel saved = DBHandler.getCueSettings(id, column);
        assertEquals(CueController.MANUAL_CUE_SELECTED, saved.getCueState());
        assertEquals(dragged, saved.getCueInTime());
        assertEquals(out, saved.getCueOutTime(1500));
        assertEquals(7, DBHandler.getCueSettings(id, column + 1).getCueInTime());
        File cache = new File(saved.getWaveformFile());
        assertTrue(cache.exists());
        long cachedAt = cache.lastModified();

        // cue purchase: the main-screen player starts at cue-in and ends at cue-out
        View tile = tileNamed(main, "Tone WAV");
        // With the cue span under a second, the tile shows 00:00.
        assertTrue("the tile shows the cue span", tileTime.getText().toString().contains("00:00"));
        tile.performClick();
        Host.idle(100);
        assertTrue(player.isPlaying());
        assertTrue("starts at cue-in", player.getCurrentMediaPlayer().getCurrentPosition() >= dragged);
        // Waiting the cue span plus 500 ms lets playback reach cue-out and stop.
        Host.idle(out - dragged + 500);
        assertFalse("ended at cue-out", player.isPlaying());

        // the next opening draws from the cache
        tileNamed(main, "Tone WAV").performLongClick();
        // On reopening, manual mode stays selected and the cache file's modification time is
        // unchanged.
        Host.idle(1500);
        tab(main, 3);
        Host.runUntil(() -> ((WaveformView) adv(main, R.id.waveform)).getWaveWidth() > 0, 10000);
        assertTrue(adv(main, R.id.manual_cue_button).isSelected());
        assertEquals(cachedAt, cache.lastModified());
        main.onBackPressed();
        Host.idle(1000);

        for (String other : new String[]{"Tone MP3", "Tone OGG"}) {
            // MP3 and OGG copies of the same tone must give the same cue points.
            autoCue(main, other);
            assertEquals(other, 500, main.advSettings.player.getCueSettings().getCueInTime(), 200);
            assertEquals(other, 1000, main.advSettings.player.getCueSettings().getCueOutTime(1500), 200);
            main.onBackPressed();
            Host.idle(1000);
        }
        tileNamed(main, "Tone WMA").performLongClick();
        Host.idle(1500);
        tab(main, 3);
        adv(main, R.id.auto_cue).performClick();
        // The WMA-named file is refused: auto cue shows bad_extension_error followed by " wma".
        assertTrue(Host.runUntil(() -> AppStartTest.dialogShows(main.getString(R.string.bad_extension_error) + " wma"), 10000));
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletDuckingPresetChosenEditedWithItsInfoPopover() throws Exception {
        // No SKU is owned, yet the ducking editor still edits and saves.
        ijingleProMain main = startApp(new StandInBillingService());
        open(main, 0);
        tab(main, 1);
        int id = main.advSettings.player.sound.getId(), column = main.advSettings.player.column_nr;
        ViewGroup buttons = (ViewGroup) adv(main, R.id.buttons_layout), edit = (ViewGroup) adv(main, R.id.buttons_layout2);
        // On a tablet the third chooser button stores preset 1, and buttons_layout2 holds separate
        // edit buttons, whose third selects preset 1 for editing.
        buttons.getChildAt(2).performClick();
        assertEquals(1, DBHandler.getPlayerDock(id, column));
        buttons.getChildAt(2).performClick();
        assertEquals(-1, DBHandler.getPlayerDock(id, column));
        edit.getChildAt(2).performClick();
        assertTrue(edit.getChildAt(2).isSelected());
        SeekBar dock = (SeekBar) adv(main, R.id.seekBar04);
        int before = dock.getProgress();
        ((ViewGroup) adv(main, R.id.presetSet)).getChildAt(2).findViewById(R.id.btn_minus_).performClick();
        Host.idle(200);
        // Row 2's minus lowers preset 1's duck level by one.
        assertEquals(before - 1, DBHandler.getDockPreset(1).getDock());
        ((ViewGroup) adv(main, R.id.presetSet)).getChildAt(5).findViewById(R.id.info).performClick();
        Host.idle(300);
        // Row 5's info button shows the exit info popover.
        assertTrue(popover().contains(main.getString(R.string.exit_info)));
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletAutoCueWaveformAndManualCue() throws Exception {
        // No SKU is owned, so the cue edits are saved but main-screen playback ignores them.
        Application app = Host.prepare(new StandInBillingService());
        AppStartTest.seedLibrary(app);
        addTones(app);
        ijingleProMain main = AppStartTest.start();
        autoCue(main, "Tone WAV");
        Player player = main.advSettings.player;
        assertEquals(500, player.getCueSettings().getCueInTime(), 200);
        // The tablet layout draws a second waveform, waveform2.
        assertTrue(((WaveformView) adv(main, R.id.waveform2)).getWaveWidth() > 0);
        adv(main, R.id.manual_cue_button).performClick();
        Host.idle(500);
        int in = player.getCueSettings().getCueInTime();
        adv(main, R.id.activate_cue_in).performClick();
        adv(main, R.id.cue_in_layout).findViewById(R.id.FastIncrease).performClick();
        // Fast increase alone moves cue-in by 100.
        assertEquals(in + 100, player.getCueSettings().getCueInTime());
        main.onBackPressed();
        Host.idle(1000);
        // The system back saves the manual cue-in, while the tile still shows the whole file's
        // 00:01 without the cue purchase.
        assertEquals(in + 100, DBHandler.getCueSettings(player.sound.getId(), player.column_nr).getCueInTime());
        assertTrue("without the cue purchase the tile keeps the whole file",
                ((TextView) tileNamed(main, "Tone WAV").findViewById(R.id.curr_time)).getText().toString().contains("00:01"));
    }
}
