/*
 * Holds the state of one pad. That state covers a main and a second MyMediaPlayer that swap roles
 * when looping, volume from the gain slider, column fader and pan, a ducking preset and timer,
 * loop and cue settings, and run flags. getCurrentMediaPlayer picks the active player from
 * secondPlayerRunning. loop starts the background player and flips that flag, then quiets the old
 * one. start, stop and loop notify an optional MediaPlayerInterface listener. getMaxVolume is the
 * base for all volume math: it is the gain scaled by the column fader, or DEFAULT_VOL when volume
 * control is not enabled in Purchases.
 */
package com.seltaren.ijinglelibrary.model;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.DB.DBHelper;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.custom.MyMediaPlayer;
import com.seltaren.ijinglelibrary.custom.MyTimer;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.interfaces.MediaPlayerInterface;
import com.seltaren.ijinglelibrary.ui.advance_settings.DuckingSettings;
import com.seltaren.ijinglelibrary.widget.ColumnView;
import com.seltaren.ijinglelibrary.widget.MutableRelativeLayout;
import com.seltaren.ijinglelibrary.widget.MyRecycleView;

import java.util.Timer;
import java.util.TimerTask;

public class Player {

    /**
     * Holds one of the Player.State codes. setMaxVol reads it to decide whether currentVol may be
     * changed.
     */
    public int state;
    public View view;
    public int position;
    public int column_nr;
    public Handler handler;
    /**
     * Gain in percent. setMaxVol also copies it into realMaxValue.
     */
    public int max_vol = 50;
    private Runnable updateTask;
    public JingleSound sound;
    public boolean duck;
    public int realMaxValue;
    public boolean isDocking;
    public Timer loopingTask = null;
    public static final int DEFAULT_VOL = 50;
    public LoopPresets looping = new LoopPresets();

    /**
     * Pan position where 50 is centre. getLeftPan and getRightPan turn it into per-channel
     * percentages.
     */
    private int pan_value = DBHelper.PAN_VALUE;
    private MyMediaPlayer mp;
    private MyMediaPlayer secondMp;
    private boolean secondPlayerRunning = false;
    private boolean isEmpty = false;
    private DuckingPresets docking = null;
    /**
     * Stays -1 until setDockingPresetPos is called.
     */
    private int dockingPreset = -1;
    private int currentVol = 50;
    private CueModel cueSettings = new CueModel();
    private boolean isPaused = false;
    private boolean isLoopCanceled = false;
    private MediaPlayerInterface listener;
    private boolean canUpdate = true;
    private boolean startedNext = false;
    private boolean isEnding = false;
    private PlayerVolManager mVolManager = new PlayerVolManager(this);
    private boolean mIsStoppedByUser;
    private MyTimer mDuckingTimer;

    /**
     * Looks up the preset again in DuckingSettings by the stored preset's position. This way the
     * caller sees the current settings object and not the one stored here.
     */
    public DuckingPresets getDockingPresets() {
        return docking == null ? null : DuckingSettings.getInstance().getDuckingPreset(docking.getPosition());
    }

    public void setDockingPresets(DuckingPresets preset) {
        this.docking = preset;
    }

    public void setDockingPresetPos(int pos) {
        // dockingPreset is assigned first. If getDockPreset throws, the position changes but
        // docking keeps its old preset.
        try {
            this.dockingPreset = pos;
            this.docking = DBHandler.getDockPreset(pos);
        } catch (NullPointerException e) {
            Log.d(" set player dock preset ", e.toString());
        }
    }

    public int getDockingPresetPos() {
        return dockingPreset;
    }

    public LoopPresets getLoopSets() {
        return looping;
    }

    public void setLoopStartPoint(int pos) {
        looping.setLoopStartPos(pos);
    }

    public void setLoopEndPoint(int pos) {
        looping.setLoopEndPos(pos);
    }

    public void setLoopState(boolean flag) {
        looping.setLooping(flag);
    }

    public PlayerVolManager getVolManager() {
        return mVolManager;
    }

    public void setMaxVol(int value) {
        this.max_vol = value;
        this.realMaxValue = value;
        // While a fade or ducking is running, currentVol is left for that transition to drive.
        // Otherwise the duck flag keeps the ducked level. Only when neither applies is currentVol
        // reset to the new maximum.
        switch (state) {
            case State.FADING_IN:
            case State.FADING_OUT:
            case State.DOCKING:
                break;
            default:
                if (duck) {
                    return;
                }
                currentVol = getMaxVolume();
        }
    }

    /**
     * @returns Volume given by slider and column fader position
     */
    public int getMaxVolume() {
        // Example: gain 80 with the column fader at 50 gives 80 * 50 / 100 = 40. The integer
        // division truncates.
        return Purchases.isVolumeEnabled() ? max_vol * SavePref.getFaderValue(column_nr) / 100 : DEFAULT_VOL;
    }

    public int getPositioInCol() {
        // Index of this pad within its column, found from its overall position.
        return position % PlayersListManager.MAX_PLAYERS_PER_COLUMN;
    }

    public int getCurrentVol() {
        // Capped by getMaxVolume, so lowering the gain or fader lowers the reported volume right
        // away, even if currentVol is higher.
        return Math.min(currentVol, getMaxVolume());
    }

    public void setCurrentVol(int value) {
        this.currentVol = value;
    }

    public void setUpdateTask(Runnable task) {
        updateTask = task;
    }

    public Runnable getUpdateTask() {
        return updateTask;
    }

    public static class State {
        public static final int READY = 0;
        public static final int PLAYING = 1;
        public static final int FADING_IN = 2;
        public static final int FADING_OUT = 3;
        public static final int DOCKING = 4;
        public static final int LOOPING = 5;
    }

    public boolean isSecondPlayerRunning() {
        return secondPlayerRunning;
    }

    public void setSecondPlayer(boolean run) {
        secondPlayerRunning = run;
    }

    public int getRightVolume() {
        // Both channel volumes scale the full maximum, not currentVol. For example, max 40 with a
        // right pan of 50 gives 20.
        int currentVol = getMaxVolume();
        return currentVol * getRightPan() / 100;
    }

    public int getLeftVolume() {
        int currentVol = getMaxVolume();
        return currentVol * getLeftPan() / 100;
    }

    public int getLeftPan() {
        // Example: pan 50 gives 100 on both sides. Pan 75 gives left 50 and right 150, which is
        // clamped to 100. Pan 0 gives left 100 and right 0.
        int temp = 100 - (getPanValue() - 50) * 2;
        if (temp > 100) {
            temp = 100;
        }

        return temp;
    }

    public int getRightPan() {
        int temp = 100 - (50 - getPanValue()) * 2;
        if (temp > 100) {
            temp = 100;
        }
        return temp;
    }

    public int getGainValue() {
        return this.max_vol;
    }

    public void setPanValue(int value) {
        this.pan_value = value;
        // Sends the new channel percentages straight to the volume manager, so the pan takes
        // effect without a restart.
        mVolManager.setPan(getLeftPan(), getRightPan());
    }

    public int getPanValue() {
        return pan_value;
    }

    public MyMediaPlayer getCurrentMediaPlayer() {
        // The two players swap roles: whichever is not current is the background player that loop
        // starts next.
        return this.secondPlayerRunning ? secondMp : mp;
    }

    public MyMediaPlayer getBackgroundMediaPlayer() {
        return !this.secondPlayerRunning ? secondMp : mp;
    }

    public MediaPlayer getMainMp() {
        return this.mp;
    }

    public void setMainMp(MyMediaPlayer mp) {
        // Clears secondPlayerRunning so that the new main player becomes the current one.
        this.isPaused = false;
        this.secondPlayerRunning = false;
        this.mp = mp;
    }

    public void setSecond(MyMediaPlayer mp) {
        this.secondMp = mp;
    }

    public MediaPlayer getSecondMp() {
        return this.secondMp;
    }

    public void releasePlayers() {
        Log.e("player", "in release players");
        // Nothing is released while the second player is current, so a running loop pass is not
        // cut off.
        if (this.secondPlayerRunning) {
            return;
        }
        Log.e("player", "can release players");
        this.isPaused = false;
        // secondMp is released whenever mp is non-null, so the two must be assigned together.
        if (this.mp != null) {
            this.mp.release();
            this.secondMp.release();
        }
        this.mp = null;
        this.secondMp = null;
    }

    public void startSecondMediaPlayer() {}

    public void startMainMediaPlayer() {}

    public static void setPlayerVolume(Player player) {
        try {
            // Turns 0-100 channel levels into the 0-1 range the player takes. Any failure, such as
            // an already released player, is logged and ignored.
            float volR = player.getRightVolume() / 100f;
            float volF = player.getLeftVolume() / 100f;
            player.getCurrentMediaPlayer().setVolume(volF, volR, player.getMaxVolume());
        } catch (Exception e) {
            Log.d("player stoped", e.toString());
        }
    }

    public void getNewMediaPlayer() {}

    /**
     * This function starts player and notifies {@link MediaPlayerInterface} listener attached to this player (if any)
     */
    public void start() {
        // Resets the next, ending and user-stop flags so that canStartNext is true again for the
        // new run (unless the pad is looping).
        startedNext = false;
        isEnding = false;
        mIsStoppedByUser = false;
        // Always starts mp, whichever player is current.
        mp.start();
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * This function stops player and notifies {@link MediaPlayerInterface} listener attached to this player (if any)
     */
    public void stop() {
        // Only clears the duck, pause and loop-cancel flags and notifies the listener. No media
        // player method is called here.
        duck = false;
        isPaused = false;
        isLoopCanceled = false;
        if (listener != null) {
            listener.onStop();
        }
    }

    public void setStoppedByUser() {
        this.mIsStoppedByUser = true;
    }

    public void setMediaPlayerListener(MediaPlayerInterface listener) {
        this.listener = listener;
    }

    public void loop(Activity mActivity, final int startPosition) {
        // Both players are captured before the flag flips. After that, getCurrentMediaPlayer
        // returns the player that was just started.
        final MyMediaPlayer runningMp = getCurrentMediaPlayer();
        final MyMediaPlayer backMp = getBackgroundMediaPlayer();
        backMp.start();
        this.secondPlayerRunning = !this.secondPlayerRunning;

        final Timer timer = new Timer();
        // Runs once after 120 ms, so the two players overlap briefly. Then the old player is
        // paused, muted and rewound to startPosition for the next pass, and its volume moves to
        // the new player. Example: old volume 60 at centre pan gives 0.6 on both channels. The
        // timer then cancels itself.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                int t = runningMp.getVol();
                float temp = t / 100f;
                float leftV = getLeftPan() * temp / 100f;
                float rightV = getRightPan() * temp / 100f;

                try {
                    runningMp.pause();
                    runningMp.setVolume(0.0f, 0.0f);
                    runningMp.seekTo(startPosition);
                    backMp.setVolume(leftV, rightV, t);

                } catch (Exception e) {
                    Log.e("IJIGLE", "Player-loop: player released");
                }
                timer.cancel();
            }

        }, 120);
        if (listener != null) {
            listener.onLoop();
        }
    }

    public int getNowVolume() {
        return getCurrentMediaPlayer().getVol();
    }

    public boolean isPlaying() {
        boolean isPlaying = false;

        try {
            // Any exception, such as a released or null player, is reported as not playing.
            isPlaying = getCurrentMediaPlayer().isPlaying();
        } catch (Exception e) {}
        return isPlaying;
    }

    public boolean isIgnoreGlobalSettingOn() {
        // Ignores the global transition only when a ducking preset exists and ducking is enabled.
        // Otherwise the answer is false.
        return getDockingPresets() != null && Purchases.isDuckingEnabled() ? getDockingPresets().getIgnoreTransition() : false;
    }

    public void setCueSettings(CueModel cueSettings) {
        this.cueSettings = cueSettings;
    }

    public CueModel getCueSettings() {
        return cueSettings;
    }

    public ColumnView getColumnView() {
        // Climbs three parents from the pad view. This depends on the pad sitting exactly three
        // levels inside its ColumnView.
        return (ColumnView) view.getParent().getParent().getParent();

    }

    public View getColumnFader() {
        return getColumnView().findViewById(R.id.fader);
    }

    public MutableRelativeLayout getColumnMutableView() {
        return (MutableRelativeLayout) getColumnView().findViewById(R.id.mutableLayout);

    }

    public MyRecycleView getColumnListView() {
        return (MyRecycleView) getColumnView().findViewById(R.id.scrollView);
    }

    public void pause() {
        // Pauses whichever player is current and starts the blinking pause animation on the pad
        // view. resume restarts that same player.
        this.isPaused = true;
        getCurrentMediaPlayer().pause();
        startPauseAnim();
    }

    public void startPauseAnim() {
        Animation anim1 = AnimationUtils.loadAnimation(this.view.getContext(), R.anim.blink_pause);
        this.view.startAnimation(anim1);
    }

    public void cancelLoop() {
        isLoopCanceled = true;
    }

    public boolean isPaused() {
        return this.isPaused;
    }

    public boolean isLoopCanceled() {
        return this.isLoopCanceled;
    }

    public void resume() {
        this.isPaused = false;
        getCurrentMediaPlayer().start();
    }

    public boolean canUpdateView() {
        return canUpdate;
    }

    public void setCanUpdateView(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public void setDuckingTimer(MyTimer timer) {
        mDuckingTimer = timer;
    }

    public Timer getDuckingTimer() {
        return mDuckingTimer;
    }

    public boolean isTimerRunning() {
        return mDuckingTimer != null && !mDuckingTimer.isCanceled();
    }

    /**
     * Cancels and purges the ducking timer only if one is set and not yet cancelled. It returns
     * whether a cancel took place.
     */
    public boolean cancelDuckingTimers() {
        if(isTimerRunning()) {
            getDuckingTimer().cancel();
            getDuckingTimer().purge();
            return true;
        }
        return false;

    }

    public int getMpNowVol() {

        // Uses the louder channel. Example: right 0.6 and left 0.4 give 60.
        float mpV = Math.max(getCurrentMediaPlayer().getRightVolume(), getCurrentMediaPlayer().getLeftVolume());
        Log.e("IJIGLE", "rigth: " + getCurrentMediaPlayer().getRightVolume() + "left: " + getCurrentMediaPlayer().getLeftVolume());
        return (int) (100 * mpV);
    }

    public void jumpNext() {
        this.startedNext = true;
    }

    public boolean isNextStarted() {
        return startedNext;
    }

    public boolean canStartNext() {
        // The next pad may start only once per run, not after the user stopped this pad, and not
        // while it is looping.
        return !isNextStarted() && !isStoppedByUser() && state != State.LOOPING;
    }

    public void setIsEnding() {
        isEnding = true;
    }

    public boolean isEnding() {
        return isEnding;
    }

    public boolean isPlayerViewVisible() {
        return this.view != null;
    }

    public boolean isStoppedByUser() {
        return mIsStoppedByUser;
    }

    public boolean isEmpty() {
        return this.isEmpty;
    }

    public void setEmpty(boolean empty) {
        this.isEmpty = empty;

    }

}
