/*
 * Tracks which playing player has the most time left before its cue-out, so a subclass's setTime
 * can show a countdown for it. checkMaxTime is called with a player and the full player array. It
 * adopts that player if nothing is tracked or the tracked one has stopped, or if it has more time
 * left. stopAllPlayers and resetPlayer clear the tracked media player so the next call adopts
 * anew.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;

import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Utilities;

public abstract class Time_Left {
    protected Handler mHandler = new Handler();
    /**
     * The tracked media player; null means none is tracked.
     */
    protected MediaPlayer mp;
    protected Utilities utils;

    protected Player mPlayer;

    /**
     * The tracked player's cue-out time in milliseconds, the end point of the countdown.
     */
    protected long mPlayerDuration;

    protected Activity mActivity;
    protected PlayersListManager managePlayers;
    protected Player[] players;
    /**
     * Set by a subclass while its countdown loop runs, so setTime starts one loop only.
     */
    protected boolean time_started = false;

    public int mCurrentSeconds = 0, mCurrentMinutes = 0;

    public Time_Left(Activity mActivity, PlayersListManager managePlayers) {
        utils = new Utilities();
        this.mActivity = mActivity;
        this.managePlayers = managePlayers;
    }

    /**
     * Compares remaining times as cue-out minus current position: tracked 30000 - 25000 = 5000
     * against new 20000 - 2000 = 18000 switches to the new player. The array is stored for
     * stopAllPlayers and FindNextPlayer.
     */
    public void checkMaxTime(Player player, Player[] players) {
        this.players = players;
        MediaPlayer tempMp = player.getCurrentMediaPlayer();
        if (mp == null || !mp.isPlaying()) {
            mp = tempMp;
            mPlayer = player;
            mPlayerDuration = mPlayer.getCueSettings().getCueOutTime(mp.getDuration());
            setTime();
        } else {
            int maxT = mPlayer.getCueSettings().getCueOutTime(mp.getDuration())
                    - mp.getCurrentPosition();
            int newT = (player.getCueSettings().getCueOutTime(tempMp.getDuration()) -
                    tempMp.getCurrentPosition());
            if (newT > maxT) {
                mp = tempMp;
                mPlayer = player;
                mPlayerDuration = mPlayer.getCueSettings().getCueOutTime(mp.getDuration());
                setTime();
            }
        }
    }

    /**
     * Errors are swallowed per player so one failing player does not stop the loop; the inner
     * catch still lets the player stop itself when its media player throws.
     */
    public void stopAllPlayers() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                try {
                    final Player p = players[i];
                    MediaPlayer mp = p.getCurrentMediaPlayer();
                    try {
                        mp.stop();
                    } catch (Exception e) {
                    }
                    p.stop();
                    p.setStoppedByUser();

                } catch (Exception e) {
                }
            }
        }
        // Cleared so the next checkMaxTime adopts a player.
        mp = null;
    }

    /**
     * Get the player with time_to_end > '00:00:00:0'
     */
    public abstract void FindNextPlayer();

    /**
     * Called right after mp, mPlayer and mPlayerDuration are set.
     */
    public abstract void setTime();

    public void resetPlayer() {
        mp = null;
    }
}
