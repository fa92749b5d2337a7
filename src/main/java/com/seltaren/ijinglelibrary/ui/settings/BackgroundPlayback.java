/*
 * Shows confirmation popups and answers questions about which players are active, reading the
 * active players live from the main activity's player manager. Each popup dismisses itself before
 * forwarding Proceed or Cancel to the caller's listener. The player queries filter by sound id, by
 * a column's position range, or by the columns listed in ReloadMain.modifiedCol. findNewPlayesPos
 * uses getPlayerNewPos to work out which column each affected player's sound belongs to and hands
 * that grouping to the player manager. For this reason, ReloadMain.modifiedCol and
 * ReloadMain.containsNewJingles must be filled before the reordering runs.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;
import com.seltaren.ijinglelibrary.widget.MyPopOver;
import com.seltaren.ijinglelibrary.widget.PopoverView;
import com.seltaren.ijinglelibrary.widget.PopoverViewPhone;
import com.seltaren.ijinglelibrary.widget.QuickAction;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;

public class BackgroundPlayback {
	public static int ACTION_DELETE = 0;
	public static int ACTION_MOVE = 1;
	public static int ACTION_RESTORE = 2;
	public static int ACTION_CHANGE_PRESET = 3;

	/**
	 * Gives access to the shared player manager through its players field.
	 */
	private ijingleProMain mainActivity;

	public BackgroundPlayback(ijingleProMain main) {
		this.mainActivity = main;
	}

	/**
	 * Tablet variant: the popup is anchored to the given view, and its button texts are set after
	 * it is shown.
	 */
	public void showConfirmActionPopup(View anchor, String message, int type, final ConfimPopupInterface listener) {
		final MyPopOver quickAction = new MyPopOver(anchor.getContext(), 0);
		quickAction.setAnimStyle(5);
		quickAction.setContentView(message);
		quickAction.setTitle("Confirm");

		quickAction.show(anchor);
		quickAction.setCancelButtonText("Cancel");
		quickAction.setDoneButtonText("Proceed");

		quickAction.setOnClickListeners(new QuickAction.PopupListener() {
			
			@Override
			public void onDone() {
				quickAction.dismiss();
				listener.onProceed();
			}
			
			@Override
			public void onCancel() {
				quickAction.dismiss();
				listener.onCancel();
				
			}
		});
	}
	
	/**
	 * Phone variant: the popover is placed in the notelist2 view group of the given activity, so
	 * that view must exist in the current layout. The message is written into the popover's
	 * textView1.
	 */
	public void showConfirmActionPopupPhone(Activity activity, String message, int type, final ConfimPopupInterface listener) {
		final PopoverViewPhone popover = new PopoverViewPhone( activity ,R.layout.popup_body_action ,R.layout.popover_message);
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.notelist2);
		popover.showPopoverFromRectInViewGroup(content, true);

		popover.setTitle("Confirm");
		popover.setDone("Proceed");
		View root = popover.getRootView();
		TextView messageTxt = (TextView) root.findViewById(R.id.textView1);
		messageTxt.setText(message);
		popover.setListener(new PopoverView.PopupListener() {
			
			@Override
			public void onDone() {
				popover.dissmissPopover(true);
				listener.onProceed();
				
			}
			
			@Override
			public void onCancel() {
				popover.dissmissPopover(true);
				listener.onCancel();
				
			}
		});
		
		
	}

	/**
	 * Callback for both confirmation popups: exactly one of the two methods runs per button press,
	 * after the popup is dismissed.
	 */
	public interface ConfimPopupInterface {
		void onProceed();

		void onCancel();
	}

	/**
	 * Players with no sound loaded are skipped, and an empty result means the sound is not
	 * currently playing.
	 */
	public ArrayList<Player> getActivePlayers(int soundId) {
		ArrayList<Player> activePlayers = mainActivity.players.getActivePlayers();
		int temp = activePlayers.size();
		ArrayList<Player> list = new ArrayList<Player>();
		for (int i = 0; i < temp; i++) {
			Player pl = activePlayers.get(i);
			if (pl.sound != null && pl.sound.getId() == soundId) {
				list.add(pl);
			}
		}
		return list;
	}
	
	public ArrayList<Player> getColumnActivePlayers(int preset, int columnPos) {
		ArrayList<Player> list = new ArrayList<Player>();
		ArrayList<Player> activePlayers = mainActivity.players.getActivePlayers();
		int temp = activePlayers.size();
		int columnNr = ColumnOrder.getColumnNrFromPos(columnPos);
		int p = SavePref.getColumnPreset(columnNr);
		// If the column's saved preset differs from the requested one, no player counts and the
		// list stays empty.
		if (p == preset) {
			// Each column owns a fixed block of positions: with N players per column, column
			// number 2 covers positions 2N through 3N-1.
			int minPos = columnNr * PlayersListManager.MAX_PLAYERS_PER_COLUMN;
			int maxPos = minPos + PlayersListManager.MAX_PLAYERS_PER_COLUMN;
			for (int i = 0; i < temp; i++) {
				Player pl = activePlayers.get(i);
				if (pl.position >= minPos && pl.position < maxPos) {
					list.add(pl);
				}
			}
		}
		
		return list;
	}

	public boolean isAnyPlayingJingle() {
		return mainActivity.players.getActivePlayers().size() > 0;
	}

	public ArrayList<Player> getPlayingJingles() {
		return mainActivity.players.getActivePlayers();
	}

	public ArrayList<Player> getAffectedPlayers() {
		ArrayList<Player> list = new ArrayList<Player>();
		ArrayList<Player> activePlayers = mainActivity.players.getActivePlayers();
		int temp = activePlayers.size();
		// Collects the active players of every modified column. A column listed twice adds its
		// players twice.
		for (int j = 0; j < ReloadMain.modifiedCol.size(); j++) {
			int columnNr = ColumnOrder.getColumnNrFromPos(ReloadMain.modifiedCol.get(j).intValue());
			int minPos = columnNr * PlayersListManager.MAX_PLAYERS_PER_COLUMN;
			int maxPos = minPos + PlayersListManager.MAX_PLAYERS_PER_COLUMN;
			for (int i = 0; i < temp; i++) {
				Player pl = activePlayers.get(i);
				if (pl.position >= minPos && pl.position < maxPos) {
					list.add(pl);
				}
			}
		}
		
		return list;
	}

	public void findNewPlayesPos() {
		ArrayList<Player> players = getAffectedPlayers();
		Multimap<Integer, Player> reorderPlayers = ArrayListMultimap.create();
		int t = players.size();
		for (int i = 0; i < t; i++) {
			Player pl = players.get(i);
			int newPos = getPlayerNewPos(pl);
			int colPos = ColumnOrder.getColumnPos(newPos);
			// Players with no matching column (-1), or whose target column is not among the
			// modified ones, are left out. Keys are column numbers, so several players can be
			// grouped under one new column.
			if (newPos >= 0 && ReloadMain.modifiedCol.contains(colPos)) {
				reorderPlayers.put(newPos, pl);
			}
		}
		mainActivity.players.setUnorderedPlayers(reorderPlayers);
	}

	/**
	 * Returns a column number, not a slot. It returns the player's current column if that column's
	 * active preset uses the sound's category. Otherwise it returns the first column in
	 * ReloadMain.containsNewJingles whose preset matches, and otherwise -1. For example, a
	 * category-4 sound in a column whose preset now shows category 7 goes to the first new-jingle
	 * column with a category-4 preset.
	 */
	private int getPlayerNewPos(Player player) {
		int newPos = -1;
		if (player.sound == null) {
			return newPos;
		}
		int soundId = player.sound.getId();
		int playerCatId = DBHandler.getCategoryId(soundId);
		int p = SavePref.getColumnPreset(player.column_nr);
		Presets preset = DBHandler.getPreset(player.column_nr, p);
		if (preset != null && preset.getCategoryId() == playerCatId) {
			return player.column_nr;
		}

		for (int i = 0; i < ReloadMain.containsNewJingles.size(); i++) {
			int columnNr = ColumnOrder.getColumnNrFromPos(ReloadMain.containsNewJingles.get(i).intValue());
			p = SavePref.getColumnPreset(columnNr);
			preset = DBHandler.getPreset(columnNr, p);
			if (preset != null && preset.getCategoryId() == playerCatId) {
				return columnNr;
			}
		}
		return newPos;
	}
}
