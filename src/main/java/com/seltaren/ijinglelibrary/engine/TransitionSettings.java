/*
 * Starts a newly triggered player against the players already sounding, using one transition
 * option shared by all instances. transit picks the path: none plays directly, hard stops
 * everyone, crossFade fades the others out while fading the new player in from 0, and fade fades
 * the others out while the new player starts at its own level. Only startPlay applies ducking. It
 * remembers the last player with a ducking preset so that players started later can be lowered
 * while that one plays.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.AddMediaPlayerInterface;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.widget.QuickAction;

import java.util.ArrayList;

public class TransitionSettings {

    private AddMediaPlayerInterface listener;

    /**
     * Set in duck when a player with a ducking preset starts. Later plain starts are lowered only
     * while this player still reports isPlaying.
     */
    private Player duckingPlayer = null;
    QuickAction quickAction;

    public final static int none = 0;
    public final static int hard = 1;
    public final static int crossFade = 2;
    public final static int fade = 3;

    private static int selected_op = none;


    /**
     * Filled in by duck before duckAllPlayersExcept runs, because that method reads the preset
     * from this field instead of from a parameter.
     */
    private DuckingPresets duckPreset;


    public TransitionSettings(Activity mActivity, AddMediaPlayerInterface listener) {
        this.listener = listener;

    }

    /**
     * If the listener exempts this player from the global transition, it is started as if the
     * option were none, which includes ducking.
     */
    public void transit(int pos, Player player, ArrayList<Player> activePlayers) {
        if (listener.ignoreGlobalTransition(player)) {
            startPlay(pos, player, activePlayers);
            return;
        }

        switch (selected_op) {
            case none:
                startPlay(pos, player, activePlayers);
                break;
            case hard:
                // Hard and fade mark the slot PLAYING before the transition runs, while none and
                // crossFade leave that to startPlay or AddMediaPlayer.
                listener.getPlayers()[pos].state = Player.State.PLAYING;
                hardTrasition(pos, player, activePlayers);
                break;
            case crossFade:
                // With no active players there is nothing to cross-fade, so this falls back to a
                // plain start, and only this fallback applies ducking for the crossFade option.
                if (activePlayers.size() > 0) crossFadeTransition(pos, player, activePlayers);
                else {
                    startPlay(pos, player, activePlayers);
                }
                break;
            case fade:
                listener.getPlayers()[pos].state = Player.State.PLAYING;
                fade(pos, player, activePlayers);
                break;
        }

    }

    /**
     * Registers the player with the listener, marks its slot PLAYING, updates its view, then runs
     * duck, which may lower the other players or this one.
     */
    private void startPlay(int pos, Player player, ArrayList<Player> activePls) {
        listener.AddMediaPlayer(pos, player);
        listener.getPlayers()[pos].state = Player.State.PLAYING;
        setPlayerState(player);
        duckPreset = null;
        duckPreset = player.getDockingPresets();
        duck(pos, player, activePls);
    }


    public static void setSelectedOption(int value) {
        selected_op = value;
    }

    public static int getSelectedOption() {
        return selected_op;
    }


    /**
     * Stops every player in activePls with no position excluded, and only then adds the new one.
     */
    private void hardTrasition(int pos, Player player, ArrayList<Player> activePls) {
        stopAllPlayers(player.position, activePls);
        setPlayerState(player);
        listener.AddMediaPlayer(pos, player);
    }


    /**
     * The others fade out while the new player fades up from 0 over the same default duration, so
     * the two fades overlap.
     */
    private void crossFadeTransition(int pos, Player player, ArrayList<Player> activePlayers) {
        MediaPlayer mp;
        fadeOutAllPlayer(pos, activePlayers);
        setPlayerState(player);
        mp = listener.AddMediaPlayer(pos, player);
        if (mp != null && activePlayers.size() > 0) {
            PlayerVolManager pvm = listener.getPlayers()[pos].getVolManager();
            pvm.fadeInFrom_0(pvm.defaultFadeInListener, PlayerVolManager.DEFAULT_FADE_DURATION);
        }
    }


    /**
     * Does nothing unless Purchases reports ducking is enabled. A player with its own preset
     * lowers all the others and becomes the ducking player. A player without one is itself lowered
     * if the ducking player is still playing.
     */
    public void duck(int pos, Player player, ArrayList<Player> activePls) {
        duckPreset = player.getDockingPresets();

        if (Purchases.isDuckingEnabled()) {
            if (duckPreset != null) {
                duckAllPlayersExcept(pos, true, activePls);
                duckingPlayer = player;
            } else if (duckingPlayer != null && duckingPlayer.isPlaying()) {
                // lower this player to the volume set by the ducking player's preset
                duckPreset = duckingPlayer.getDockingPresets();
                // For example, with a max volume of 100 and a dock of 30, duckVol is 30. With left
                // pan 100, leftVol is ((30 / 100) * 100) / 100 = 0.3.
                float duckVol = (player.getMaxVolume() * duckPreset.getDock()) / 100;

                float leftVol = ((duckVol / 100) * player.getLeftPan()) / 100;
                float rigthVol = ((duckVol / 100) * player.getRightPan()) / 100;

                Log.e("IJIGLE", "left:" + leftVol + " right:" + rigthVol);

                player.getCurrentMediaPlayer().setVolume(leftVol, rigthVol, (int) duckVol);

                // The flag and current volume are stored so later volume handling sees this player
                // as ducked at the int value of duckVol.
                player.state = Player.State.DOCKING;
                player.duck = true;
                player.setCurrentVol((int) duckVol);
            }
        }
    }

    /**
     * Unlike crossFade, the new player is added with no fade-in, so it starts at its own level
     * while the others are still fading down.
     */
    private void fade(int pos, Player player, ArrayList<Player> activePlayers) {
        fadeOutAllPlayer(pos, activePlayers);
        setPlayerState(player);
        listener.AddMediaPlayer(pos, player);
    }

    /**
     * Each player gets its own try, so one failure is logged and the loop moves on to the
     * remaining players. Every player that is stopped is also marked as stopped by the user.
     */
    private void stopAllPlayers(int exception, ArrayList<Player> activePls) {
        for (int i = 0; i < activePls.size(); i++) {
            try {
                activePls.get(i).getCurrentMediaPlayer().stop();
                activePls.get(i).stop();

                activePls.get(i).setStoppedByUser();
            } catch (Exception e3) {
                Log.v("transition stop all exception", e3.toString());
            }
        }
    }


    /**
     * Each player is handled in its own try, and failures are dropped silently so the rest are
     * still processed.
     */
    private void fadeOutAllPlayer(int exception, ArrayList<Player> activePlayers) {
        for (int i = 0; i < activePlayers.size(); i++) {
            try {
                Player pl = activePlayers.get(i);

                // Skips only the player whose position equals exception. A playing player fades to
                // 0 and ends READY, a paused one is stopped, and any other has its media player
                // stopped if one exists.
                if (pl.position != exception) {
                    if (pl.isPlaying()) {
                        PlayerVolManager pvm = pl.getVolManager();
                        pvm.fadeOut(pvm.defaultFadeOutListener, 0, PlayerVolManager.DEFAULT_FADE_DURATION, Player.State.READY);
                    } else if (pl.isPaused()) {
                        pl.stop();
                    } else {
                        if (pl.getCurrentMediaPlayer()!=null) {
                            pl.getCurrentMediaPlayer().stop();
                        }
                    }
                    pl.setStoppedByUser();
                }
            } catch (Exception e2) {
            }
        }

    }

    /**
     * One try wraps the whole loop, so an exception on any player leaves the remaining players
     * unducked.
     */
    private void duckAllPlayersExcept(int pos, boolean fadeOut, ArrayList<Player> activePls) {
        try {
            for (int i = 0; i < activePls.size(); i++) {
                Player pl = activePls.get(i);
                if (pl.position != pos) {

                    int fadeTime = 0;

                    // With fadeOut false the fade time stays 0, so the level jumps straight to the
                    // target.
                    if (fadeOut) {
                        fadeTime = duckPreset.getFadeOutTime();
                    }
                    // For example, a max volume of 80 and a dock of 25 give a target of 20.
                    int duckTo = (pl.getMaxVolume() * duckPreset.getDock()) / 100;
                    PlayerVolManager pvm = pl.getVolManager();
                    // onStart shows "Fading out" only when the view is visible, and creates the
                    // Handler on the thread that calls it. onFinish posts "Playing" through that
                    // Handler only if onStart set up the status view.
                    pvm.fadeOut(new PlayerVolManager.OnVolChangeInterface() {
                        private TextView status;
                        private Handler handler;

                        @Override
                        public void onUpdate(Player player) {

                        }

                        @Override
                        public void onStart(Player player) {
                            player.state = Player.State.DOCKING;
                            if (player.isPlayerViewVisible()) {
                                status = (TextView) player.view.findViewById(R.id.status);
                                status.setText("Fading out");
                                handler = new Handler();
                            }

                        }

                        @Override
                        public void onIngnore(Player player) {

                        }

                        @Override
                        public void onFinish(Player player) {
                            if (status != null) {

                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        status.setText("Playing");
                                    }
                                });
                            }

                        }
                    }, duckTo, fadeTime, Player.State.DOCKING);
                    // These are set as soon as the fade is scheduled, before it finishes.
                    pl.duck = true;
                    pl.setCurrentVol(duckTo);

                }
            }
        } catch (Exception e1) {
        }
    }


    /**
     * Touches the UI only when the player's view is visible, and always selects the duck_on image,
     * whether or not ducking happens.
     */
    public void setPlayerState(Player player) {
        if (player.isPlayerViewVisible()) {
            View v = player.view;
            v.setSelected(true);
            TextView status = (TextView) v.findViewById(R.id.status);
            status.setText("Playing");

            ImageView duckImg = (ImageView) v.findViewById(R.id.duck_on);
            duckImg.setSelected(true);
        }
    }

    /**
     * Returns null until a player with a ducking preset has been started while ducking was
     * enabled.
     */
    public Player getDuckingPlayer() {
        return duckingPlayer;
    }
}
