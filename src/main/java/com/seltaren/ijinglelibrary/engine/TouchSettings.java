/*
 * Decides what happens when the user touches a player that is already sounding, using one option
 * shared by all instances. stop applies that option to the player at the given index: loop
 * restarts it, stop_play stops it, fade fades it out and pause pauses it. Where needed it reports
 * back through the AddMediaPlayerInterface listener.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;

import com.seltaren.ijinglelibrary.interfaces.AddMediaPlayerInterface;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.ui.main.Time_Left;

public class TouchSettings {

    public final static int loop = 1;
    public final static int stop_play = 2;
    public final static int fade = 3;
    public final static int pause = 4;

    /**
     * This field is static, so setOption changes the behaviour of every TouchSettings object; it
     * defaults to stop_play.
     */
    private static int selected_option = stop_play;
    private Time_Left timeLeft;
    private AddMediaPlayerInterface listener;
    private Player[] players;


    public TouchSettings(Time_Left timeLeft, AddMediaPlayerInterface t) {
        this.timeLeft = timeLeft;
        listener = t;
    }

    /**
     * If the option holds any value other than the four constants, this method only stores pls and
     * does nothing else.
     */
    public void stop(MediaPlayer mp, Player[] pls, View mView, int pos, Activity mActivity) {
        this.players = pls;
        Player pl = players[pos];

        switch (selected_option) {
            // If the loop can't start on the background player, the catch only rewinds mp. A
            // player that is already looping is also just rewound to 0, and checkLoop runs in both
            // cases.
            case loop:
                // state 5: player is already looping
                if (pl.state != Player.State.LOOPING) {
                    try {
                        if (pl.getBackgroundMediaPlayer().getCurrentPosition() > 0) {
                            pl.getBackgroundMediaPlayer().seekTo(0);
                        }
                        pl.loop(mActivity, 0);
                    } catch (Exception e) {
                        mp.seekTo(0);
                    }
                } else mp.seekTo(0);

                listener.checkLoop(pl);

                break;
            case stop_play:
                // The countdown is reset first, then mp is paused, then the current media player
                // and the Player are stopped, and last the view loses its selected look.
                timeLeft.resetPlayer();

                mp.pause();
                this.players[pos].getCurrentMediaPlayer().stop();
                this.players[pos].stop();

                mView.setSelected(false);
                break;
            case fade:
                // Fades from the current level down to 0 over the default duration and leaves the
                // player in READY.
                pl.getVolManager().fadeOut(pl.getVolManager().defaultFadeOutListener, 0, PlayerVolManager.DEFAULT_FADE_DURATION, Player.State.READY);
                break;
            case pause:
                pl.pause();
                listener.onPause(pos);
                break;
        }
    }

    public static void setOption(int op) {
        selected_option = op;
    }


    public static int getSelectedOption() {
        return selected_option;
    }
}
