/*
 * Codes for kinds of settings edits. Change pairs one code with a jingle id. The codes are static
 * but not final, so any code can reassign them.
 */
package com.seltaren.ijinglelibrary.model;

public class SettingsChanges {

	public static int CATEGORY_NAME_CHANGE = 0;
	public static int PLAYER_NAME_CHANGE = 2;
	public static int REORDER_PLAYERS = 3;
	public static int PLAYER_MOVE = 4;
	public static int PLAYER_ADD = 5;
	public static int PLAYER_REMOVE = 6;
	public static int PRESET_CHANGE = 7;

	public static class Change {
		private int mType;
		private int mJingleId;
		
		public Change(int type, int jingleId) {
			mType = type;
			mJingleId = jingleId;
		}
	}
	
}
