package com.seltaren.ijinglelibrary.ui.main;

import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.Player;

import java.util.ArrayList;

/**
 * Autoplay state is kept per column in SavePref. These helpers only read and write it.
 */
public class AutoplayManager {

	/**
	 * These values are stored per column, so renumbering them changes the meaning of saved
	 * settings.
	 */
	public static final int AUTOPLAY_REPEAT_ALL = 0, // repeat all the jingle column
							AUTOPLAY_REPEAT_FIRST = 1, // repeat the jingle that was played first in the column
							AUTOPLAY_NO_REPEAT = 2; // stop play when we finish the last jingle
	

	public static void setAutoplayOp(int op, int colNr) {
		SavePref.setAutoplayOp(op, colNr);
	}

	public static int getAutoplayOp(int colNr) {
		return SavePref.getAutoplayOp(colNr);
	}

	// given a player return the next one to be played, return null if isn't set autoplay
	public static Player getNextAutoplayPos(Player player, JingleColumn jingleCol) {

		Player nextPlayer = null;
		int autoplayOp;

		if (SavePref.isAutoplaySet(jingleCol.getColNr())) { // is this column in autoplay?

			// before we return the player we need to check that no other player
			// in the column is playing
			ArrayList<Player> jingles = jingleCol.getPlayers();
			// Compared by reference: the given player is skipped only if it is the same instance
			// the column holds.
			for (int i=0; i<jingles.size(); i++) {
				Player p = jingles.get(i);
				if (p != player) {
					if (p.isPlaying()) return null;
				}
			}

			// get next player position within column
			int posInCol = JingleColumn.getPlayerPosInCol(player.position) + 1;

			// get player column number
			int playerCol = player.column_nr;

			// get autoplay option
			autoplayOp = SavePref.getAutoplayOp(playerCol);

			// if reached the last jingle check autoplay option
			if (posInCol >= jingles.size()) {

				// With 5 players, the one at position 4 gives posInCol 5, which wraps to 0 under
				// repeat-all.
				switch (autoplayOp) {

					case AUTOPLAY_REPEAT_ALL: // repeat all
						posInCol = 0;
						break;

					case AUTOPLAY_REPEAT_FIRST: // repeat the first played
						posInCol = jingleCol.getLastStartedPos();
						break;

					case AUTOPLAY_NO_REPEAT: // stop
						return null;
				}
			}

			nextPlayer = jingleCol.getPlayer(posInCol);

		}

		return nextPlayer;
	}

	public static boolean isAutoPlaying(int colNr) {
		return SavePref.isAutoplaySet(colNr);
	}
}
