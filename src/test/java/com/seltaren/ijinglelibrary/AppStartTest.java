/*
 * Tests start the launcher activity under Robolectric in a phone form and a tablet form and check
 * what its main screen shows. Each start runs Host.prepare to reset the process and the device,
 * then seedLibrary to write two WAV files and their database and preference rows. Then start
 * builds the activity and pumps the main looper until the loading screen is hidden and billing
 * setup has finished. describe and screenshot record the result, and the assertions count columns,
 * count on-screen columns and look for the consent dialog. Seeding must come after prepare,
 * because prepare restores the app's static fields.
 */
package com.seltaren.ijinglelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnolix.wave.WaveWriter;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.inappbilling.InAppBillingClass;
import com.seltaren.ijinglelibrary.widget.ColumnView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * The program's start as Android runs it (IjingleApp, then ijingleProMain) with the host's part, in phone and tablet
 * form. Each start prints what the main screen shows and writes a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Robolectric resource qualifiers: a narrow portrait phone and a wide landscape tablet, for
     * which the tests expect two and five on-screen columns.
     */
    public static final String PHONE = "w411dp-h891dp-port-xxhdpi";
    public static final String TABLET = "w1280dp-h800dp-land-mdpi";

    /** A library the user imported earlier: two jingles in a category loaded into column 1, preset A. */
    public static void seedLibrary(Application app) throws Exception {
        // The folder sits under the public Music directory, which Host.prepare makes part of the
        // external storage root, so prepare must run before this.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Studio");
        dir.mkdirs();
        // DBHandler must be initialised before it is opened, and SavePref before saveColumnPreset
        // below.
        DBHandler.init(app);
        DBHandler.open();
        SavePref.init(app);
        long cat = DBHandler.addAndReturnId("Station IDs", 2);
        String[] titles = {"Morning ID", "News Intro"};
        for (int i = 0; i < titles.length; i++) {
            File f = new File(dir, titles[i] + ".wav");
            // 8000 Hz, mono, 16-bit, so each sample takes two bytes.
            WaveWriter w = new WaveWriter(f, 8000, 1, 16);
            w.createWaveFile();
            short[] pcm = new short[8000 * (2 + i)];
            // The amplitude of 8000 stays within the range of a short, so the cast never wraps.
            for (int s = 0; s < pcm.length; s++) pcm[s] = (short) (8000 * Math.sin(s * 0.3));
            w.writePCM(pcm, 0, pcm.length);
            w.closeWaveFile();
            // Registers the file's duration and tags so that MediaMetadataRetriever can answer for
            // this path.
            Host.addMedia(f);
            // The new row lands in Trunk and is then moved into the category by updateAudio.
            long id = DBHandler.addAudioAndReturnID(titles[i], "Studio", f.getAbsolutePath(), String.valueOf(2000 + 1000 * i), 0);
            DBHandler.updateAudio((int) id, (int) cat);
        }
        DBHandler.addPreset(0, 0, "Station IDs", (int) cat, 2);
        // Points column 0 at preset slot 0 in the preferences, which matches the preset row just
        // added.
        SavePref.saveColumnPreset(0, 0);
    }

    /** Starts the launcher activity and runs it until the main screen is built and every column has loaded. */
    public static ijingleProMain start() {
        ActivityController<ijingleProMain> c = Robolectric.buildActivity(ijingleProMain.class).setup();
        // The focus change is delivered by hand, so that any work the activity ties to gaining
        // focus also runs.
        c.get().onWindowFocusChanged(true);
        // Waits up to 20 s of real time for the loading screen to exist and be hidden, and the
        // assertion fails if it never is.
        assertTrue("columns loaded", Host.runUntil(() -> c.get().findViewById(R.id.loading_screen) != null
                && c.get().findViewById(R.id.loading_screen).getVisibility() != View.VISIBLE, 20000));
        // As on a device, the billing service has answered the inventory query moments after the start.
        Host.runUntil(() -> billingAnswered(c.get()), 5000);
        // Half a second of looper time lets the UI work posted by the billing answer settle.
        Host.idle(500);
        return c.get();
    }

    /**
     * Reads the private setupFinished flag by reflection. It is true only once setup has finished
     * and the helper runs no asynchronous operation. A reflection failure becomes an unchecked
     * exception, so it stops the test instead of reading as not yet answered.
     */
    private static boolean billingAnswered(ijingleProMain main) {
        try {
            InAppBillingClass billing = main.getInAppBillingClass();
            Field setup = InAppBillingClass.class.getDeclaredField("setupFinished");
            setup.setAccessible(true);
            return setup.getBoolean(billing) && !billing.getIabHelper().mAsyncInProgress;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the main screen shows, column by column, as a person reads it. */
    public static String describe(ijingleProMain main) {
        StringBuilder sb = new StringBuilder();
        ViewGroup cols = main.findViewById(R.id.main_columns);
        for (int i = 0; i < cols.getChildCount(); i++) {
            View col = cols.getChildAt(i);
            // Columns are numbered from 1, and "(visible)" follows the onScreen rule.
            sb.append("column ").append(i + 1).append(onScreen(col) ? " (visible)" : "").append(": ")
                    .append(((TextView) col.findViewById(R.id.category_name)).getText()).append(" |");
            ViewGroup list = col.findViewById(R.id.scrollView);
            for (int p = 0; p < list.getChildCount(); p++) {
                TextView title = list.getChildAt(p).findViewById(R.id.sound_title);
                // Tiles with no title are skipped, so only loaded jingles appear between the bars.
                if (title != null && title.getText().length() > 0) sb.append(' ').append(title.getText()).append(" |");
            }
            sb.append('\n');
        }
        sb.append("second touch: ").append(SavePref.getTouchOption()).append(", transition: ")
                .append(SavePref.getTransitionOp()).append(", header open: ").append(SavePref.getHeaderState());
        // getShownDialogs also returns dialogs that were dismissed, so isShowing filters those
        // out.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) sb.append("\ndialog: ").append(text(d.getWindow().getDecorView()).trim());
        }
        return sb.toString();
    }

    public static void screenshot(ijingleProMain main, String name) throws Exception {
        View root = main.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory the tests run in.
        new File("target").mkdirs();
        try (FileOutputStream o = new FileOutputStream("target/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** Whether a showing dialog holds this text. */
    public static boolean dialogShows(String text) {
        return dialogWith(text) != null;
    }

    /** The showing dialog that holds this text, or null. */
    public static Dialog dialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && holds(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    /** Whether a text view in this view holds this text. */
    public static boolean holds(View v, String text) {
        // Depth-first search that matches a substring, so a partial message also counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View v) {
        // Each text is followed by a space, so texts from sibling views stay apart, and describe
        // trims the final one.
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static int visibleColumns(ijingleProMain main) {
        ViewGroup cols = main.findViewById(R.id.main_columns);
        int n = 0;
        for (int i = 0; i < cols.getChildCount(); i++) {
            if (onScreen(cols.getChildAt(i))) n++;
        }
        return n;
    }

    /** Whether more than half of this column's width shows on the screen. */
    private static boolean onScreen(View col) {
        Rect r = new Rect();
        // The width must be strictly greater than half: a 400 px column showing 200 px does not
        // count, while one showing 201 px does.
        return col.getGlobalVisibleRect(r) && r.width() > col.getWidth() / 2;
    }

    private static ijingleProMain startAndShow(String form) throws Exception {
        seedLibrary(Host.prepare());
        ijingleProMain main = start();
        System.out.println("== main screen, " + form + " ==\n" + describe(main));
        screenshot(main, "start-" + form);
        ViewGroup cols = main.findViewById(R.id.main_columns);
        // All five columns are built on either form, and only the on-screen count differs.
        assertEquals(5, cols.getChildCount());
        assertTrue(cols.getChildAt(0) instanceof ColumnView);
        assertTrue(((TextView) cols.getChildAt(0).findViewById(R.id.category_name)).getText().toString()
                .startsWith("Station IDs"));
        return main;
    }

    @Test
    @Config(qualifiers = PHONE)
    public void phoneStartsWithTwoVisibleColumnsAndTheConsentDialog() throws Exception {
        ijingleProMain main = startAndShow("phone");
        assertEquals(2, visibleColumns(main));
        assertTrue(dialogShows(main.getString(R.string.notification_warning)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletStartsWithFiveColumns() throws Exception {
        ijingleProMain main = startAndShow("tablet");
        assertEquals(5, visibleColumns(main));
        assertTrue(dialogShows(main.getString(R.string.notification_warning)));
        // the header's handle lies over no tile, with the header open, then closed
        View handle = main.findViewById(R.id.panelHandle);
        // The first pass checks the header in its starting state; the click toggles it and the
        // second pass checks the other state. 500 ms lets the toggle finish.
        for (int i = 0; i < 2; i++) {
            assertFalse(Rect.intersects(onWindow(handle), onWindow(MainScreenPlayTest.tile(main, 0, 0))));
            handle.performClick();
            Host.idle(500);
        }
    }

    /**
     * Both views lie in the same window, so their rectangles in window coordinates can be compared
     * directly.
     */
    private static Rect onWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    @Test
    @Config(qualifiers = PHONE)
    public void noConsentDialogOnceAccepted() throws Exception {
        // No library is seeded here, only the agreement flag, which must be saved before the
        // activity starts.
        Application app = Host.prepare();
        SavePref.init(app);
        SavePref.setAgreeWithApp();
        ijingleProMain main = start();
        assertFalse(dialogShows(main.getString(R.string.notification_warning)));
        // An activity that is not finishing shows the start went on rather than closing after the
        // check.
        assertFalse(main.isFinishing());
    }
}
