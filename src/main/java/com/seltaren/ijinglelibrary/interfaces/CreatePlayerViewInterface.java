/*
 * Notifies the listener while player views are built: once for each new Player with its column,
 * when a player's animation ends, and when a column's RecyclerView finishes loading.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.support.v7.widget.RecyclerView;

import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.Player;

public interface CreatePlayerViewInterface {
    void onNewPlayerViewCreated(Player jingle, JingleColumn column);

    void onPlayerAnimFinish(int id);

    void onColumnLoadFinished(RecyclerView columnRV);
}
