/*
 * Tests DBHandler's static API against the database that Robolectric's application gives each
 * test, opened before and closed after every test. They cover the rows a new database holds,
 * moving imported jingles from Trunk into a category, rejecting duplicate paths, finding titles
 * that contain apostrophes, keeping one preset per column and slot, and restoring from a JSON
 * backup. A backup restores exactly, while a malformed one leaves the data unchanged.
 */
package com.seltaren.ijinglelibrary.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.model.ItemsBg;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.Presets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

	/**
	 * Opens with the same two calls in the same order as the app.
	 */
	@Before
	public void openAsTheAppDoes() {
		// ijingleProMain.initDataHadlers
		DBHandler.init(RuntimeEnvironment.getApplication());
		DBHandler.open();
	}

	@After
	public void close() {
		// Closing after each test lets the next one open its database again.
		DBHandler.close();
	}

	/** What ijingleProMain.downloadAndAddToCategory does: the file lands in Trunk, then moves to the column's category. */
	private static int importInto(int categoryId, String title, String path, int pos) {
		// The row is created in Trunk; -1 would mean a row with this path already exists.
		int id = (int) DBHandler.addAudioAndReturnID(title, "album", path, "00:05", JingleSound.SOURCE_NONE);
		// Moves the row into the category at the given position.
		DBHandler.updateAudioToPos(id, categoryId, pos);
		return id;
	}

	@Test
	public void newDatabaseHoldsTrunkAndTenDuckingPresets() {
		ArrayList<Category> categories = DBHandler.getAllCategories();
		assertEquals(1, categories.size());
		assertEquals(DBHelper.TRUNK_ID, categories.get(0).getID());
		assertEquals("Trunk", categories.get(0).getName());
		assertEquals(ItemsBg.orange.getId(), categories.get(0).getBg());

		ArrayList<DuckingPresets> ducking = DBHandler.getDockingPresets();
		assertEquals(DBHelper.DOCKING_PRESETS, ducking.size());
		// Index 9 is the tenth preset, because indexes start at 0 while the names start at 1.
		DuckingPresets last = DBHandler.getDockPreset(9);
		assertEquals("Ducking preset 10", last.getPresetName());
		assertEquals(DBHelper.DOCKING_DEFAULT, last.getDock());
		assertEquals(DBHelper.FADE_OUT_DEFAULT, last.getFadeOutTime());
		assertTrue(last.getIgnoreTransition());
		assertEquals("", DBHandler.getLastSyncDate());

		// A player row made by one setting takes the schema defaults for the others.
		DBHandler.updatePlayerDock(3, 7, 0);
		assertEquals(50, DBHandler.getPlayerVolume(7, 0));
		assertEquals(50, DBHandler.getPlayerPanValue(7, 0));
		assertEquals(2, DBHandler.getCueSettings(7, 0).getCueState());
	}

	@Test
	public void importedJingleMovesFromTrunkIntoItsCategory() {
		int cat = (int) DBHandler.addAndReturnId("column1 preset1", ItemsBg.red.getId());
		// The apostrophes in both the title and the path test that these values are quoted
		// correctly in the queries.
		int first = importInto(cat, "Rock'n Roll", "/music/rock'n.mp3", 0);
		int second = importInto(cat, "Second", "/music/second.mp3", 1);

		// After both imports, Trunk holds nothing.
		assertEquals(0, DBHandler.getCategoryAudio(DBHelper.TRUNK_ID).size());
		ArrayList<JingleSound> sounds = DBHandler.getCategoryAudio(cat);
		assertEquals(2, sounds.size());
		assertEquals(first, sounds.get(0).getId());
		assertEquals("Rock'n Roll", sounds.get(0).getTitle());
		assertEquals("/music/rock'n.mp3", sounds.get(0).getPath());
		assertEquals(second, sounds.get(1).getId());
		assertEquals(2, DBHandler.getCategoryAudioCount(cat));
		assertEquals(2, DBHandler.getCategorySoundCount(cat));

		// The same file is not added twice.
		assertTrue(DBHandler.fileExist("", "/music/rock'n.mp3"));
		// A second add with a different title but the same path is refused with -1.
		assertEquals(-1, DBHandler.addAudioAndReturnID("Again", "album", "/music/rock'n.mp3", "00:05", 0));

		// A jingle moved in from another category goes last; positions are renumbered from 0.
		int other = (int) DBHandler.addAndReturnId("other", ItemsBg.blue.getId());
		int third = importInto(other, "Third", "/music/third.mp3", 0);
		DBHandler.updateAudio(third, cat);
		sounds = DBHandler.getCategoryAudio(cat);
		assertEquals(third, sounds.get(2).getId());
		assertEquals(2, sounds.get(2).getPosition());
	}

	@Test
	public void titlesWithApostrophesAreFound() {
		int cat = (int) DBHandler.addAndReturnId("news", ItemsBg.green.getId());
		importInto(cat, "Rock'n Roll", "/music/rock.mp3", 0);
		int renamed = importInto(cat, "Second", "/music/second.mp3", 1);
		// Renames a jingle through the updateAudio overload that takes a title.
		DBHandler.updateAudio(renamed, "Jack's ID");
		DBHandler.addPreset(0, 0, "Rock'n news", cat, ItemsBg.green.getId());

		Presets preset = DBHandler.getPreset(0, 0);
		// The search is limited to the preset's category.
		assertEquals("Rock'n Roll", DBHandler.search("Rock'n", preset).get(0).getSound().getTitle());
		assertEquals("Jack's ID", DBHandler.search("Jack's", preset).get(0).getSound().getTitle());
		ArrayList<Integer> loaded = new ArrayList<Integer>();
		loaded.add(cat);
		assertEquals(1, DBHandler.searchInLoadesCategories("Rock'n", loaded, true).size());
	}

	@Test
	public void presetBelongsToOneColumnAndSlot() {
		int cat = (int) DBHandler.addAndReturnId("news", ItemsBg.green.getId());
		int cat2 = (int) DBHandler.addAndReturnId("sport", ItemsBg.blue.getId());
		DBHandler.addPreset(2, 1, "news", cat, ItemsBg.green.getId());

		Presets preset = DBHandler.getPreset(2, 1);
		assertEquals(cat, preset.getCategoryId());
		assertEquals(2, preset.getColumn());
		assertEquals("B", preset.getPresetString());
		// A preset is found only by its exact column and slot: the same column with slot 0 and the
		// same slot in column 3 both give null.
		assertNull(DBHandler.getPreset(2, 0));
		assertNull(DBHandler.getPreset(3, 1));

		// Saving the same slot again replaces its category; the slot keeps one row.
		DBHandler.addPreset(2, 1, "sport", cat2, ItemsBg.blue.getId());
		assertEquals(1, DBHandler.getPresetForColumn(2).size());
		assertEquals(cat2, DBHandler.getPreset(2, 1).getCategoryId());

		// Deleting the category empties the slot.
		DBHandler.deleteCategory(cat2);
		// Deleting a category also removes any preset that points to it.
		assertNull(DBHandler.getPreset(2, 1));
		assertEquals(0, DBHandler.getPresetForColumn(2).size());
	}

	@Test
	public void restoreFromJsonReplacesRowsAndKeepsIds() throws Exception {
		int cat = (int) DBHandler.addAndReturnId("jingles", ItemsBg.yellow.getId());
		int sound = importInto(cat, "Intro", "/music/intro.mp3", 0);
		DBHandler.addPreset(0, 0, "jingles", cat, ItemsBg.yellow.getId());
		DBHandler.updatePlayerVolume(80, sound, 0);
		DBHandler.updateDockingPreset(0, 40, 100, 200, 300, false);
		DBHandler.updateSyncDate("synced");
		// Captured before the backup, so the check at the end can show that restoring leaves it
		// alone.
		String syncData = DBHandler.getLastSyncData();
		// Backup.java uploads the JSON as text and parses it again on restore.
		JSONObject backup = new JSONObject(DBHandler.toJson().toString());

		// Changes made after the backup.
		DBHandler.addAndReturnId("after backup", ItemsBg.blue.getId());
		// After the restore, this Trunk row and the extra category must be gone.
		importInto(DBHelper.TRUNK_ID, "New", "/music/new.mp3", 0);
		DBHandler.removePreset(0, 0);
		DBHandler.updatePlayerVolume(20, sound, 0);
		DBHandler.updateDockingPreset(0, 10, 10, 10, 10, true);

		DBHandler.createDataBaseFromJson(backup);

		// Equal JSON shows that rows added after the backup are removed and that the restored rows
		// keep their ids.
		assertEquals(backup.toString(), DBHandler.toJson().toString());
		assertEquals(cat, DBHandler.getPreset(0, 0).getCategoryId());
		assertEquals("Intro", DBHandler.getCategoryAudio(cat).get(0).getTitle());
		assertEquals(80, DBHandler.getPlayerVolume(sound, 0));
		// NULL, exported as "", is NULL again.
		assertNull(DBHandler.getCueSettings(sound, 0).getWaveformFile());
		assertEquals(40, DBHandler.getDockPreset(0).getDock());
		assertFalse(DBHandler.getDockPreset(0).getIgnoreTransition());
		// sync_date is not part of the backup and keeps its row.
		assertEquals(syncData, DBHandler.getLastSyncData());
	}

	@Test
	public void brokenBackupChangesNothing() throws Exception {
		// Snapshot taken before the bad restore, to compare against afterwards.
		String before = DBHandler.toJson().toString();
		JSONObject backup = new JSONObject();
		backup.put(DBHandler.CATEGORY_TABLE, new JSONArray());
		// The audio table is given as a string instead of an array of rows.
		backup.put(DBHandler.AUDIO_TABLE, "not rows");

		DBHandler.createDataBaseFromJson(backup);

		// The restore is all or nothing: the valid, empty category table does not wipe the
		// existing categories either.
		assertEquals(before, DBHandler.toJson().toString());
	}
}
