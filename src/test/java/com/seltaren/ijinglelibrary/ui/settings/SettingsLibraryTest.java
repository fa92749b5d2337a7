/*
 * Robolectric tests of the settings Library tab, each run in phone and in tablet form. From a
 * returning user's start they open settings and switch tabs, then go back and check that the
 * changed column reloads. They add, rename, recolour and delete categories, and reorder, move,
 * rename, delete and search jingles. The static helpers find rows by title, read lists through
 * their adapters, and locate the popover on top, whether a PopupWindow or a PopoverView in the
 * view tree. They also simulate a drag by stepping the clock and the main looper frame by frame.
 * SettingsLibraryImportTest reuses these helpers.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.widget.PopoverView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Settings, Library tab: opening settings from the main screen, the categories and the jingles of a category, in
 * phone and tablet form, from the program's start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsLibraryTest {

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void phoneOpensSettingsSwitchesTabsAndBackReloadsTheColumn() throws Exception {
        // Phone form of the open, switch tabs and Back scenario.
        openSwitchTabsAndBack();
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletOpensSettingsSwitchesTabsAndBackReloadsTheColumn() throws Exception {
        // Tablet form of the same scenario.
        openSwitchTabsAndBack();
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void phoneAddsRenamesAndDeletesCategories() throws Exception {
        // Phone form of the category scenario.
        categories();
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletAddsRenamesAndDeletesCategories() throws Exception {
        // Tablet form of the category scenario.
        categories();
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void phoneReordersMovesRenamesDeletesAndSearchesJingles() throws Exception {
        // Phone form of the jingle scenario.
        jingles();
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void tabletReordersMovesRenamesDeletesAndSearchesJingles() throws Exception {
        // Tablet form of the jingle scenario.
        jingles();
    }

    /** Settings open on the upgrade tab with the players stopped; tabs switch; Back reloads the changed column. */
    private void openSwitchTabsAndBack() throws Exception {
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        ijingleProMain main = startReturningUser(app);
        ViewGroup column1 = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_columns)).getChildAt(0);
        ((ViewGroup) column1.findViewById(R.id.scrollView)).getChildAt(0).performClick();
        Host.idle(300);
        assertEquals(1, main.players.getActivePlayers().size());

        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        assertEquals(0, main.players.getActivePlayers().size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notelist2).getVisibility());
        // Settings first show content child 5 alone.
        assertEquals("5", shownTabs(main));
        // Each of the six tabs must show its own content child and no other.
        for (int tab = 0; tab < 6; tab++) {
            showTab(main, tab);
            assertEquals(String.valueOf(tab), shownTabs(main));
        }

        showTab(main, 0);
        openCategory(main, "Station IDs");
        ListView list = main.findViewById(R.id.list);
        View row = row(list, "News Intro");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Host.idle(600);
        // The selected jingle is removed and confirmed in the popover, which leaves Station IDs
        // with one jingle.
        main.findViewById(R.id.remove).performClick();
        popup(main).findViewById(R.id.done).performClick();
        Host.idle(500);
        assertEquals("Morning ID", jingles(main));

        main.onBackPressed();
        TextView progress = main.findViewById(R.id.back_progress);
        // Back first shows its progress at 0%. Once the main screen returns, the progress is
        // hidden and column 1 shows the reduced Station IDs.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals("0%", progress.getText().toString());
        assertTrue("back to the main screen", Host.runUntil(
                () -> main.findViewById(R.id.notelist).getVisibility() == View.VISIBLE, 5000));
        Host.idle(1000);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(AppStartTest.describe(main), AppStartTest.describe(main).startsWith(
                "column 1 (visible): Station IDs (1) | Morning ID |\n"));
    }

    /** The category list; add, rename and recolour, delete an empty one; the others are refused. */
    private void categories() throws Exception {
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        ijingleProMain main = startReturningUser(app);
        openLibrary(main);
        // The seeded library has three categories; each name is followed by its jingle count.
        assertEquals("Trunk 0, Purchases 0, Station IDs 2", categories(main));

        main.findViewById(R.id.add_category).performClick();
        View p = popup(main);
        ((TextView) p.findViewById(R.id.editText1)).setText("Ads");
        ((ViewGroup) p.findViewById(R.id.colors)).getChildAt(2).performClick();
        p.findViewById(R.id.done).performClick();
        Host.idle(500);
        assertEquals("Trunk 0, Purchases 0, Station IDs 2, Ads 0", categories(main));
        assertEquals(ItemsBg.blue.getcolor(), colour(main, "Ads"));

        // A long-press on Purchases opens no edit popover, while one on Ads opens it with the
        // current name.
        categoryRow(main, "Purchases").performLongClick();
        assertFalse("no edit of the purchases row", popupShows(main));
        categoryRow(main, "Ads").performLongClick();
        p = popup(main);
        assertEquals("Ads", ((TextView) p.findViewById(R.id.editText1)).getText().toString());
        ((TextView) p.findViewById(R.id.editText1)).setText("Adverts");
        ((ViewGroup) p.findViewById(R.id.colors)).getChildAt(4).performClick();
        p.findViewById(R.id.done).performClick();
        Host.idle(500);
        assertEquals("Trunk 0, Purchases 0, Station IDs 2, Adverts 0", categories(main));
        assertEquals(ItemsBg.yellow.getcolor(), colour(main, "Adverts"));

        // The removal is refused with the same message for each of these three, even for Trunk and
        // Purchases, which hold 0 jingles.
        for (String name : new String[]{"Trunk", "Purchases", "Station IDs"}) {
            openCategory(main, name);
            closeCategory(main);
            main.findViewById(R.id.edit_category).performClick();
            Host.idle(300);
            assertTrue(name, AppStartTest.dialogShows("Only empty categories can be removed"));
            dismissDialogs();
        }
        openCategory(main, "Adverts");
        closeCategory(main);
        main.findViewById(R.id.edit_category).performClick();
        Host.idle(300);
        // Adverts is removed without the message, and the list returns to the seeded three.
        assertFalse(AppStartTest.dialogShows("Only empty categories can be removed"));
        assertEquals("Trunk 0, Purchases 0, Station IDs 2", categories(main));
    }

    /**
     * The jingles of a category: drag in edit mode and the order is kept; a move above a column's maximum is
     * refused, into Trunk it is done; rename by long-press; select all and delete; search the Trunk by title.
     */
    private void jingles() throws Exception {
        Application app = Host.prepare();
        AppStartTest.seedLibrary(app);
        DBHandler.addAudioAndReturnID("Traffic Bed", "Beds", musicFile("Beds/Traffic Bed.mp3"), "0:05", 0);
        DBHandler.addAudioAndReturnID("Weather Bed", "Beds", musicFile("Beds/Weather Bed.mp3"), "0:05", 0);
        // Spots is filled with 40 jingles, so a move into it is refused by the destination's
        // maximum.
        long full = DBHandler.addAndReturnId("Spots", 1);
        for (int i = 0; i < 40; i++) {
            long id = DBHandler.addAudioAndReturnID("Spot " + i, "Spots", musicFile("Spots/" + i + ".mp3"), "0:30", 0);
            DBHandler.updateAudio((int) id, (int) full);
        }
        ijingleProMain main = startReturningUser(app);
        // News Intro plays; without pro, opening settings stops it, so its move below asks no confirm.
        ViewGroup column1 = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_columns)).getChildAt(0);
        ((ViewGroup) column1.findViewById(R.id.scrollView)).getChildAt(1).performClick();
        Host.idle(300);
        assertEquals(1, main.players.getActivePlayers().size());
        openLibrary(main);
        ListView list = main.findViewById(R.id.list);

        openCategory(main, "Station IDs");
        assertEquals("Morning ID, News Intro", jingles(main));
        // The first click turns edit mode on and shows the drag handles; the second turns it off.
        // Reopening through Trunk proves the new order was stored.
        main.findViewById(R.id.edit_audio).performClick();
        Host.idle(300);
        drag(row(list, "Morning ID"), row(list, "News Intro"));
        assertEquals("News Intro, Morning ID", jingles(main));
        main.findViewById(R.id.edit_audio).performClick();
        closeCategory(main);
        openCategory(main, "Trunk");
        openCategory(main, "Station IDs");
        assertEquals("News Intro, Morning ID", jingles(main));

        View row = row(list, "News Intro");
        list.performItemClick(row, list.getPositionForView(row), 0);
        Host.idle(600);
        assertTrue(main.findViewById(R.id.move).isEnabled());
        // The move into Spots is refused with a dialog naming its 40 jingles, and the order stays.
        // The move into Trunk is done without a popover.
        moveTo(main, "Spots");
        assertTrue(AppStartTest.dialogShows("The destination category contains 40 jingle(s)"));
        dismissDialogs();
        assertEquals("News Intro, Morning ID", jingles(main));
        moveTo(main, "Trunk");
        assertFalse(popupShows(main));
        assertEquals("Morning ID", jingles(main));

        row(list, "Morning ID").performLongClick();
        View p = popup(main);
        // The rename popover shows the file path, which ends in the seeded Studio/Morning ID.wav.
        assertTrue(((TextView) p.findViewById(R.id.textView3)).getText().toString().endsWith("Studio/Morning ID.wav"));
        ((TextView) p.findViewById(R.id.editText1)).setText("Morning Show ID");
        p.findViewById(R.id.done).performClick();
        Host.idle(500);
        assertEquals("Morning Show ID", jingles(main));

        closeCategory(main);
        openCategory(main, "Spots");
        main.findViewById(R.id.selectAll).performClick();
        // The list fills its selection on a thread of its own, so a real pause comes before the
        // main looper is idled.
        Thread.sleep(300); // a person's pause: the list fills its selection on a thread of its own
        Host.idle(600);
        main.findViewById(R.id.remove).performClick();
        popup(main).findViewById(R.id.done).performClick();
        Host.idle(500);
        assertEquals("", jingles(main));
        // The deleted spots leave the library rather than move to Trunk. Trunk holds 3: the two
        // beds and News Intro.
        assertEquals("Trunk 3, Purchases 0, Station IDs 1, Spots 0", categories(main));

        closeCategory(main);
        openCategory(main, "Trunk");
        assertEquals("Traffic Bed, Weather Bed, News Intro", jingles(main));
        SearchView search = main.findViewById(R.id.searchView1);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "bed" matches both beds whatever the case. The search view shows in Trunk and is gone in
        // Station IDs.
        search.setQuery("bed", false);
        Host.idle(300);
        assertEquals("Traffic Bed, Weather Bed", jingles(main));
        closeCategory(main);
        openCategory(main, "Station IDs");
        assertEquals(View.GONE, search.getVisibility());
    }

    /** A user who has seen the tutorials, agreed to the terms and closes the promo banners once they can be closed. */
    static ijingleProMain startReturningUser(Application app) throws Exception {
        // The preferences are set before start, so no tutorial, terms or community dialog comes
        // up. The 8 s idle waits until the banners can be closed.
        SavePref.init(app);
        SavePref.setAgreeWithApp();
        SavePref.closeSettingsTutorial();
        SavePref.closeIJingleCommunityDialog();
        ijingleProMain main = AppStartTest.start();
        Host.idle(8000);
        main.findViewById(R.id.closeBanners).performClick();
        Host.idle(1000);
        return main;
    }

    /**
     * Tab 0 is the Library tab.
     */
    static void openLibrary(ijingleProMain main) {
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        showTab(main, 0);
    }

    static void showTab(ijingleProMain main, int tab) {
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(tab).performClick();
        Host.idle(1000);
    }

    /** Which tab contents show. */
    static String shownTabs(ijingleProMain main) {
        // Indices of the content children that are VISIBLE, separated by spaces; only the upgrade
        // tab gives "5".
        StringBuilder sb = new StringBuilder();
        ViewGroup content = main.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) sb.append(sb.length() > 0 ? " " : "").append(i);
        }
        return sb.toString();
    }

    /** Taps the category's row; on a phone the jingle panel slides in. */
    static void openCategory(ijingleProMain main, String name) {
        // On a phone the jingle panel must show with the category's name as its header; a tablet
        // gets no such check.
        categoryRow(main, name).performClick();
        Host.idle(1000);
        if (!UserUtils.isTablet) {
            assertEquals(name, ((TextView) main.findViewById(R.id.cat)).getText().toString());
            assertEquals(View.VISIBLE, main.findViewById(R.id.settings_jingle).getVisibility());
        }
    }

    /** On a phone, goes back from the jingle panel to the categories. */
    static void closeCategory(ijingleProMain main) {
        // Does nothing on a tablet.
        if (!UserUtils.isTablet) {
            main.findViewById(R.id.categoty_close).performClick();
            Host.idle(1000);
        }
    }

    static View categoryRow(ijingleProMain main, String name) {
        // The click and long-click listeners sit on the row's item_layout, not on the row itself.
        return row((ListView) main.findViewById(R.id.listView1), name).findViewById(R.id.item_layout);
    }

    static int colour(ijingleProMain main, String name) {
        View row = row((ListView) main.findViewById(R.id.listView1), name);
        // The category's colour view must have a ColorDrawable background, or the cast throws
        // ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.category_color).getBackground()).getColor();
    }

    /** The categories as the list shows them: name and number of jingles. */
    static String categories(ijingleProMain main) {
        ListView list = main.findViewById(R.id.listView1);
        StringBuilder sb = new StringBuilder();
        // Views are built from the adapter for every item, so rows that are scrolled off still
        // count.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.textView1)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.nr_sounds)).getText());
        }
        return sb.toString();
    }

    /** The jingle titles as the list shows them. */
    static String jingles(ijingleProMain main) {
        ListView list = main.findViewById(R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.title)).getText());
        }
        return sb.toString();
    }

    /** The laid-out row of this list whose title reads this text. */
    static View row(ListView list, String text) {
        // The short idle lets pending layout finish before the laid-out children are searched.
        Host.idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Jingle rows carry their title in title, while category and popover rows carry it in
            // textView1.
            TextView t = r.findViewById(R.id.title) != null ? (TextView) r.findViewById(R.id.title)
                    : (TextView) r.findViewById(R.id.textView1);
            if (t != null && t.getText().toString().equals(text)) return r;
        }
        // A missing row fails the test with the missing title in its message.
        throw new AssertionError("no row " + text);
    }

    /** Move, pick the category in the popover, Done. */
    static void moveTo(ijingleProMain main, String category) {
        main.findViewById(R.id.move).performClick();
        View p = popup(main);
        // The destination is picked by its row in the popover's category list before Done.
        row((ListView) p.findViewById(R.id.listView1), category).performClick();
        Host.idle(100);
        p.findViewById(R.id.done).performClick();
        Host.idle(1000);
    }

    /** The popover on top: a popup window that shows, else the last popover in the screen. */
    static View popup(ijingleProMain main) {
        // The idle lets a popover finish showing. A showing PopupWindow takes priority; otherwise
        // the last PopoverView in the window's view tree is used.
        Host.idle(500);
        PopupWindow w = shadowOf(main.getApplication()).getLatestPopupWindow();
        if (w != null && w.isShowing()) return w.getContentView();
        View found = lastPopover(main.getWindow().getDecorView());
        assertTrue("a popover shows", found != null);
        return found;
    }

    static boolean popupShows(ijingleProMain main) {
        Host.idle(500);
        PopupWindow w = shadowOf(main.getApplication()).getLatestPopupWindow();
        // True when either kind of popover is found, using the same search as popup but without
        // failing.
        return (w != null && w.isShowing()) || lastPopover(main.getWindow().getDecorView()) != null;
    }

    private static View lastPopover(View v) {
        // A PopoverView is returned at once, without searching inside it.
        if (v instanceof PopoverView) return v;
        View found = null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = lastPopover(((ViewGroup) v).getChildAt(i));
                // A later match replaces an earlier one, so the last-added popover in depth-first
                // order wins.
                if (f != null) found = f;
            }
        }
        return found;
    }

    static void dismissDialogs() {
        // Dismisses only dialogs still showing, then idles so the dismissal takes effect.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        Host.idle(100);
    }

    /** An (empty) file in the device's Music folder. */
    static String musicFile(String name) throws IOException {
        // An empty file is enough, because only the path is stored; an existing file is kept.
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f.getAbsolutePath();
    }

    /** A finger on the drag handle of one row, moved down onto another row and lifted. */
    static void drag(View from, View to) {
        View h = from.findViewById(R.id.drag_handle);
        View root = h.getRootView();
        int[] a = new int[2], b = new int[2];
        h.getLocationOnScreen(a);
        to.getLocationOnScreen(b);
        // The finger starts at the handle's centre. It ends three quarters of the way down the
        // target row, for example at b[1] + 60 for a 80 px tall row.
        float x = a[0] + h.getWidth() / 2f, y = a[1] + h.getHeight() / 2f, y2 = b[1] + to.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        // Every event shares the down time t, so the list treats them as one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten equal steps, each after four 5 ms frames, cover the distance in about 200 ms. The
        // 100 frames after the lift give 500 ms for the drop animation to finish.
        for (int s = 1; s <= 10; s++) {
            frames(4);
            root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y + (y2 - y) * s / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
        frames(100);
        Host.idle(300);
    }

    /**
     * Runs the main looper one task at a time while the clock moves on 5 ms a step, as frames do: the drag list's
     * animators post themselves again at once until their time is up, which a plain idle would never reach.
     */
    static void frames(int steps) {
        // Each step moves the clock by 5 ms and runs at most one queued main-looper task, so
        // animators that post themselves again see time pass.
        for (int i = 0; i < steps; i++) {
            ShadowSystemClock.advanceBy(5, TimeUnit.MILLISECONDS);
            if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
