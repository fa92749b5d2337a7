/*
 * Contract for the object that owns the array of Player slots. It builds a MediaPlayer for a slot,
 * reads and writes players by position, and wires event listeners onto each inflated player view
 * inside its JingleColumn. It also stops or pauses playback, moves players between positions, and
 * handles ducking exits and global-transition checks. It supplies the preset jingle lists, the
 * player count per column and the loading screen used while players are added.
 */
package com.seltaren.ijinglelibrary.interfaces;

import android.media.MediaPlayer;
import android.view.View;

import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.ui.LoadingScreen;

import java.util.ArrayList;

public interface AddMediaPlayerInterface {
    void addPlayers();

    MediaPlayer AddMediaPlayer(int playerPos, Player p);

    Player[] getPlayers();

    void setPlayer(int pos, Player player);

    Player getPlayer(int pos);

    void checkLoop(Player mPlayer);

    void onPause(int playerPosition);

    void stopAllPlayers();

    /**
     * Called with both the old and new slot positions so the implementer can update the slot array
     * for the moved Player.
     */
    void onPlayerMove(int oldPosition, int newPosition, Player p);

    void setPlayerEventListener(int playerPositionInGlobalList, View inflatedPlayerView,
                                boolean ifadd, JingleColumn col);


    boolean ignoreGlobalTransition(Player p);

    void onDuckingExit(Player p);

    ArrayList<JingleSound> getJingleList(Presets preset);

    int playersPerColumn();

    LoadingScreen getLoadingInstance();


}
