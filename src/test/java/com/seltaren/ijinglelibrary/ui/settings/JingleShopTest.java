/*
 * Robolectric tests that start the app, open the shop tab of settings and drive it through its
 * views. Before each test, the Backendless and Dropbox folders are set as system properties. The
 * catalogue is built by uploading preview audio through Backendless.Files and writing the product
 * table as JSON; the stream URL's base is then published as a property. One scenario checks
 * listing, sorting, search, categories, preview, a refused paid buy, a free download and a
 * restore. It runs on a phone with no purchases and on a tablet whose billing owns Sport beds.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import com.seltaren.ijinglelibrary.Host.Owner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.selnolix.wave.WaveWriter;
import com.seltaren.ijinglelibrary.AppStartTest;
import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.Host;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** The jingle shop (settings, shop tab) from the program's start: catalogue from Backendless, prices from billing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JingleShopTest.DeviceSpinner.class)
public class JingleShopTest {

    /** As on a device, a spinner tells its listener of a new selection after layout, with the selected row's view. */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * Fresh folders for each test, so catalogue files and the table never carry over.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File backendless;

    /**
     * Both properties must be set before the app starts; files uploaded through Backendless land
     * under this folder.
     */
    @Before
    public void folders() throws Exception {
        backendless = tmp.newFolder("backendless");
        System.setProperty("backendless.dir", backendless.getPath());
        System.setProperty("dropbox.dir", tmp.newFolder("dropbox").getPath());
    }

    /**
     * Saves the bytes at this path, with overwrite set, and returns the URL the callback delivers.
     * If no URL arrives within 2000 ms, url.get(0) throws IndexOutOfBoundsException and the test
     * stops there.
     */
    private static String upload(String path, byte[] content) {
        // A list serves as the holder because the anonymous callback can only capture an
        // effectively final local.
        final List<String> url = new ArrayList<>();
        Backendless.Files.saveFile(path, content, true, new AsyncCallback<String>() {
            @Override
            public void handleResponse(String response) {
                url.add(response);
            }

            @Override
            public void handleFault(BackendlessFault fault) {
            }
        });
        Host.runUntil(() -> !url.isEmpty(), 2000);
        return url.get(0);
    }

    /**
     * The shop's catalogue in Backendless (products of the billing stand-in's list, News intros free), each product's four
     * files, and the preview streams: 2 s of audio, served by the Backendless stand-in, where the setting points.
     */
    private void catalogue() throws Exception {
        // 16000 samples at 8000 Hz make the 2 s preview that the playback check waits past.
        File wav = tmp.newFile("preview.wav");
        WaveWriter w = new WaveWriter(wav, 8000, 1, 16);
        w.createWaveFile();
        w.writePCM(new short[16000], 0, 16000);
        w.closeWaveFile();
        String[][] products = {{"jingle_ims_station_ids", "Station IDs"}, {"jingle_ims_news_intros", "News intros"},
                {"jingle_ims_sport_beds", "Sport beds"}};
        String[] columns = {"fullSize", "s15sec", "s30sec", "s60sec"};
        JSONArray rows = new JSONArray();
        String stream = null;
        for (String[] p : products) {
            // isFree is true only for the product whose id contains "news", which the shop then
            // lists as FREE.
            JSONObject row = new JSONObject().put("productId", p[0]).put("name", p[1]).put("isFree", p[0].contains("news"));
            for (int i = 0; i < 4; i++) {
                // Each column i gets the file shop/<productId>/<i>.mp3. The restore check later
                // deletes index 1 of Sport beds, its s15sec file, to make a download fail.
                row.put(columns[i], upload("shop/" + p[0] + "/" + i + ".mp3", Files.readAllBytes(wav.toPath())));
                // Durations are registered under the local paths the shop saves to, for example
                // JINGLE_SHOP_PATH + "/News intros (15 sec).mp3". SUFFIX[i] pairs with columns[i].
                ShadowMediaMetadataRetriever.addMetadata(Constants.JINGLE_SHOP_PATH + "/" + p[1] + SUFFIX[i],
                        MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            }
            rows.put(row);
            // Each pass replaces stream, so only the last product's URL is kept; just its folder
            // part is used.
            stream = upload("jingles/" + p[1] + "(watermark).mp3", Files.readAllBytes(wav.toPath()));
        }
        // The Backendless table for the shop model is read from data/JingleShopModel.json under
        // the Backendless folder.
        File table = new File(backendless, "data/JingleShopModel.json");
        table.getParentFile().mkdirs();
        Files.write(table.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
        // Keeps everything up to and including the last '/'. For a URL ending in "jingles/Sport
        // beds(watermark).mp3", only the part ending in "jingles/" is kept.
        System.setProperty("jingleshop.stream.url", stream.substring(0, stream.lastIndexOf('/') + 1));
    }

    /**
     * One suffix per file column, in the order of columns.
     */
    private static final String[] SUFFIX = {" Full.mp3", " (15 sec).mp3", " (30 sec).mp3", " (60 sec).mp3"};

    /**
     * The catalogue and the stream setting are written before the app starts; tab 4 is the shop.
     */
    private ijingleProMain openShop(StandInBillingService billing) throws Exception {
        AppStartTest.seedLibrary(Host.prepare(billing));
        Host.streamFromThisMachine();
        catalogue();
        SavePref.setAgreeWithApp();
        ijingleProMain main = AppStartTest.start();
        main.findViewById(R.id.settings_button).performClick();
        Host.idle(1000);
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(4).performClick();
        Host.idle(1000);
        return main;
    }

    /** The jingles the shop lists, with their prices; an owned one can't be bought again. */
    private static String rows(ijingleProMain main) {
        // Reads only the laid-out rows. A product whose buy button is disabled is shown as owned.
        ListView list = main.findViewById(R.id.jingle_shop_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(((TextView) row.findViewById(R.id.title)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.price)).getText())
                    .append(row.findViewById(R.id.buy).isEnabled() ? "" : " (owned)").append('|');
        }
        return sb.toString();
    }

    /**
     * Returns null when no laid-out row has this title, so callers that chain findViewById on the
     * result would fail with a NullPointerException.
     */
    private static View row(ijingleProMain main, String name) {
        ListView list = main.findViewById(R.id.jingle_shop_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    private static void category(ijingleProMain main, int pos) {
        // The category control depends on the inflated layout: a Spinner when jingle_shop_cat
        // exists, otherwise a list whose row is clicked at the same position.
        if (main.findViewById(R.id.jingle_shop_cat) != null) {
            ((Spinner) main.findViewById(R.id.jingle_shop_cat)).setSelection(pos);
        } else {
            ListView cats = main.findViewById(R.id.jingles_shop_cat_list);
            cats.performItemClick(cats.getChildAt(pos), pos, 0);
        }
        Host.idle(300);
    }

    /** The product's four files joined the library's Trunk as shop jingles. */
    private static boolean inLibrary(String name) {
        // Counts entries under the product's shop path that are in category 1, have source 2 and
        // have a non-empty file. Exactly four, one per column, counts as a full download.
        int found = 0;
        for (JingleSound s : DBHandler.getAllAudio()) {
            if (s.getPath().startsWith(Constants.JINGLE_SHOP_PATH + "/" + name) && s.getCategoryId() == 1 && s.getSource() == 2
                    && new File(s.getPath()).length() > 0) found++;
        }
        return found == 4;
    }

    private void shop(boolean ownsSportBeds) throws Exception {
        ijingleProMain main = openShop(ownsSportBeds ? new Owner("jingle_ims_sport_beds") : new StandInBillingService());
        String owned = ownsSportBeds ? " (owned)" : "";
        // Waits for the catalogue to load from the Backendless folder.
        assertTrue(Host.runUntil(() -> rows(main).length() > 0, 5000));
        // The default order is by name. Prices come from billing, and a free product reads FREE.
        assertEquals("News intros FREE|Sport beds $2.99" + owned + "|Station IDs $4.99|", rows(main));
        main.findViewById(R.id.sort_by_date).performClick();
        Host.idle(100);
        assertEquals("Station IDs $4.99|Sport beds $2.99" + owned + "|News intros FREE|", rows(main));
        main.findViewById(R.id.sort_by_alphabet).performClick();
        ((SearchView) main.findViewById(R.id.searchViewJingleShop)).setQuery("SPORT", false);
        Host.idle(100);
        assertEquals("Sport beds $2.99" + owned + "|", rows(main));
        ((SearchView) main.findViewById(R.id.searchViewJingleShop)).setQuery("", false);
        // Categories: All genres, Purchased, then one per product category.
        category(main, 1);
        // Category 1 lists only purchased products: Sport beds when owned, otherwise nothing.
        assertEquals(ownsSportBeds ? "Sport beds $2.99 (owned)|" : "", rows(main));
        category(main, 2);
        assertEquals("News intros FREE|", rows(main));
        category(main, 0);

        // Preview: the stream plays until its 2 s end.
        View play = row(main, "News intros").findViewById(R.id.play);
        // The spinner on the row hides once the stream starts. The play button stays selected
        // while it plays and clears after the 2 s preview ends.
        play.performClick();
        assertTrue(Host.runUntil(() -> !row(main, "News intros").findViewById(R.id.progressBar1).isShown(), 3000));
        assertTrue(play.isSelected());
        Host.idle(2500);
        assertFalse(play.isSelected());

        // A paid product: the billing stand-in refuses the buy, so nothing is bought or downloaded.
        int before = DBHandler.getAllAudio().size();
        // The buy is refused, so the button stays enabled and the library keeps its size.
        row(main, "Station IDs").findViewById(R.id.buy).performClick();
        Host.idle(1000);
        assertTrue(row(main, "Station IDs").findViewById(R.id.buy).isEnabled());
        assertEquals(before, DBHandler.getAllAudio().size());

        // The free product: after the confirm its four files download and join the library.
        row(main, "News intros").findViewById(R.id.buy).performClick();
        Host.idle(300);
        assertTrue(AppStartTest.dialogShows(main.getString(R.string.jingle_shop_dialog_message)));
        // button1 confirms the download dialog; the four files of the free product then arrive
        // within 10 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(Host.runUntil(() -> inLibrary("News intros"), 10000));

        // Restore: only what the user owns comes back.
        main.findViewById(R.id.restore_jingle_shop).performClick();
        // With Sport beds owned, the restore brings back its four files; without a purchase it
        // reports that there is nothing to restore.
        if (ownsSportBeds) {
            assertTrue(Host.runUntil(() -> inLibrary("Sport beds"), 10000));
            // a file that fails to download: the error shows and the loading screen still closes
            assertTrue(new File(backendless, "files/shop/jingle_ims_sport_beds/1.mp3").delete());
            main.findViewById(R.id.restore_jingle_shop).performClick();
            assertTrue(Host.runUntil(() -> AppStartTest.dialogShows(main.getString(R.string.jingle_shop_download_jingle_error)), 10000));
            assertTrue(Host.runUntil(() -> !main.findViewById(R.id.loading_screen).isShown(), 10000));
            // a product the catalogue no longer lists: the restore ends instead of waiting for its files
            Files.write(new File(backendless, "data/JingleShopModel.json").toPath(), "[]".getBytes(StandardCharsets.UTF_8));
            main.findViewById(R.id.restore_jingle_shop).performClick();
            Host.idle(1000);
            assertFalse(main.findViewById(R.id.loading_screen).isShown());
        } else {
            Host.idle(1000);
            assertTrue(AppStartTest.dialogShows(main.getString(R.string.no_jingles_to_restore)));
        }
        // Station IDs is never bought in either run, so none of its files may be in the library.
        assertFalse(inLibrary("Station IDs"));
    }

    @Test
    @Config(qualifiers = AppStartTest.PHONE)
    public void shopOnPhone() throws Exception {
        // Phone form with billing that owns nothing.
        shop(false);
    }

    @Test
    @Config(qualifiers = AppStartTest.TABLET)
    public void shopOnTabletRestoresWhatIsOwned() throws Exception {
        // Tablet form with billing that owns Sport beds, so its row reads owned and the restore
        // downloads it.
        shop(true);
    }
}
