/*
 * Groups the Player objects of one column. It keeps the column number, a background resource and
 * the in-column index of the player started last. Global player positions become in-column indices
 * through getPlayerPosInCol, based on PlayersListManager.MAX_PLAYERS_PER_COLUMN.
 */
package com.seltaren.ijinglelibrary.model;

import com.seltaren.ijinglelibrary.engine.PlayersListManager;

import java.util.ArrayList;

public class JingleColumn {

    private int columnNr;
    private ArrayList<Player> players;
    private int lastStartedPos;
    private int mBgRes = 0;

    public JingleColumn(int colNr){
        columnNr = colNr;
        players = new ArrayList<>();
    }


    public int getColNr(){
        return columnNr;
    }

    public void addPlayer(Player p){
        players.add(p);
    }

    public void setLastStartedPlayer(Player p){
        // Stores the index within this column, derived from the player's global position, not the
        // global position itself.
        lastStartedPos = getPlayerPosInCol(p.position);
    }

    public int getLastStartedPos(){
        return lastStartedPos;
    }


    public ArrayList<Player> getPlayers(){
        return players;
    }

    public Player getPlayer(int pos){
        // Out-of-range indices, including negative ones, return null instead of throwing.
        if(pos<players.size() && pos>-1){
            return players.get(pos);
        }
        return null;
    }

    public static int getPlayerPosInCol(int pos){
        // Example: if the limit were 8, global position 19 gives column 2 and index 19-16=3, the
        // same as the position modulo the column size.
        int col = pos/PlayersListManager.MAX_PLAYERS_PER_COLUMN;
        int posInCol = pos-(col* PlayersListManager.MAX_PLAYERS_PER_COLUMN);
        return posInCol;
    }

    public void setBgRes(int resId) {
        mBgRes = resId;
    }

    public int getBgRes(){
        return mBgRes;
    }
}
