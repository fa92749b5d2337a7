/*
 * Drives the playback panel for one jingle: play, pause, stop and loop buttons, a seek bar
 * measured in thousandths of the sound, a time label and two loop-point indicators. Playback uses
 * three MediaPlayers on the same file: mp is kept at zero volume and serves only as the position
 * clock, while two loop players take turns being audible. setPlayer must run before any playback
 * call, since nearly every method reads player. startPlay then builds the players, a 40 ms handler
 * loop mirrors mp's position onto the seek bar and stops at cue-out, and, while looping, a 10 ms
 * timer seeks mp back near the loop end and hands the sound to the other loop player. Loop-point
 * and state changes are reported to the listener.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.PlayerSettingsInterface;
import com.seltaren.ijinglelibrary.model.CueModel;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.MyImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerSettings {
    public static final int FREQ_DIVISIONS = 4;
    /**
     * Widest overshoot past the loop end, in milliseconds, at which the loop timer still jumps
     * back to the loop start.
     */
    public static final int MAX_LOOP_DISTANCE = 300;
    /**
     * Shortest loop, in milliseconds, that the loop timer will repeat; the end point must exceed
     * the start point by more than this.
     */
    public static final int MIN_LOOP = 350;
    /**
     * Values of currentPlayer that pick which loop MediaPlayer is the audible one.
     */
    protected static final int PLAYER_LOOP_1 = 0;
    protected static final int PLAYER_LOOP_2 = 1;
    private ImageButton play, pause, stop, loop;
    private TextView playerTime;
    private boolean isPaused = false;
    private int plSeekBarWidth = 0;
    private boolean isLooping = false;
    public int startPointPos = 0;//start loop value in milisecond
    private int endPointPos = 0;//end loop value in milisecond
    /**
     * Drives the loop-button blink animation; progressHandler below drives the seek-bar refresh.
     */
    protected Handler handler = new Handler();
    private Handler progressHandler = new Handler();
    /**
     * True while the user drags the seek bar; it blocks the loop timer from jumping back so the
     * drag is not fought.
     */
    boolean isHovered = false;
    /**
     * Silent reference player: startMp sets its volume to zero, and its position decides seek-bar
     * progress, loop jumps and the cue-out stop.
     */
    public MediaPlayer mp;
    Utilities utils = new Utilities();
    Looping loopSets;
    /**
     * Volume from 0 to 1 given to whichever loop player is audible.
     */
    private float realVol = 0.5f;
    public Player player;
    protected MediaPlayer loopMediaPlayer1;
    protected MediaPlayer loopMediaPlayer2;
    protected int currentPlayer = PLAYER_LOOP_1;
    /**
     * Set once the blink animation has been started for the current pass through the loop window,
     * so it is not restarted every 10 ms tick.
     */
    boolean animStarted = false;
    private String totalDuration;
    private Activity mActivity;
    private boolean isUserDragging =false;
    public int cue_in_time=0;
    public int cue_out_time=0;
    private MyImageView loop_end, loop_start;
    private Timer mLoopTimer;
    protected View mView;
    private PlayerSettingsInterface mListener;
    private SeekBar seekBar;

    public PlayerSettings(Activity activity, PlayerSettingsInterface listener) {
        mActivity = activity;
        mLoopTimer = new Timer();
        mView = activity.findViewById(R.id.notelist3);
        mListener = listener;
        seekBar = (SeekBar) mView.findViewById(R.id.player_seekBar);
        loop_end = (MyImageView) mView.findViewById(R.id.loop_end);
        loop_start = (MyImageView) mView.findViewById(R.id.loop_start);
        Drawable indicator = activity.getResources().getDrawable(R.drawable.loop_start);
        ViewTreeObserver vo = loop_start.getViewTreeObserver();
        vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass but computes the width only once a positive value is
                // seen; step is then pixels per percent, e.g. a 500 px view minus a 40 px
                // indicator gives 460 px and a step of 4.6.
                if (plSeekBarWidth <= 0) {
                    plSeekBarWidth = loop_start.getWidth() - indicator.getIntrinsicWidth();
                    step = (plSeekBarWidth / 100.0D);
                }
            }
        });

        initListener();
    }

    public void initListener() {
        playerTime = (TextView) mView.findViewById(R.id.playerTime);
        playerTime.setTypeface(Fonts.setHelveticaNeueLTStd_Roman(mActivity));
        play = (ImageButton) mView.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (play.getVisibility() == View.VISIBLE)
                    startPlay();
            }
        });

        pause = (ImageButton) mView.findViewById(R.id.pause);
        // Reacts to any touch action, not just a press, and returns false so the button still gets
        // the event.
        pause.setOnTouchListener(new View.OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Pauses both the silent clock and the audible loop player so they stay in step; a
                // null or released mp throws and is ignored.
                try {
                    if (mp.isPlaying()) {
                        mp.pause();
                        getPlayingPlayer().pause();
                        isPaused = true;
                        mListener.onPause();
                        setSelectedBtn(1);
                    }
                } catch (Exception e) {
                }
                return false;
            }
        });
        stop = (ImageButton) mView.findViewById(R.id.stop);
        stop.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the press only; stopMp throws if mp is null, but the buttons are still
                // shown as stopped.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        stopMp();
                    } catch (Exception e) {
                    }
                    setSelectedBtn(2);
                }
                return false;
            }
        });
        loop = (ImageButton) mView.findViewById(R.id.loop);
        loop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an active loop is left: the looping flag is cleared so the loop timer stops
                // jumping back and playback runs on past the loop end.
                if (loop.isSelected()) {
                    jumpFromLoop();
                }

            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isHovered = false;
                if (mp != null) {
                    // The bar's progress is in thousandths of max_val, as updateProgressBar fills
                    // it, so it is mapped back to milliseconds before seeking both the clock and
                    // the audible player.
                    int temp = utils.getValFromPerThousand(seekBar.getProgress(), max_val);
                    try {
                        mp.seekTo(temp);
                        getPlayingPlayer().seekTo(temp);
                    } catch (IllegalStateException e) {
                        Log.e("player settings ", e.toString());
                    }


                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the time label for every change, whether from the user or from
                // updateProgressBar.
                int temp = utils.getValFromPerThousand(progress, max_val);
                setPlayerTime(temp);
                if (fromUser) {
                    isHovered = true;
                }
                try {
                    // Reports mp's real position while playing, and otherwise the position implied
                    // by the bar; if mp throws, the bar value is used instead.
                    if (mp != null && mp.isPlaying()) {
                        mListener.onProgressUpdate(mp.getCurrentPosition());

                    } else {
                        int t = utils.getValFromPerThousand(seekBar.getProgress(), max_val);
                        mListener.onProgressUpdate(t);
                    }
                } catch (Exception e) {
                    int t = utils.getValFromPerThousand(seekBar.getProgress(), max_val);
                    mListener.onProgressUpdate(t);
                }
            }
        });

        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch ( action ) {
                    case MotionEvent.ACTION_DOWN :
                        // isUserDragging stops updateProgressBar from moving the thumb under the
                        // user's finger; returning false lets the seek bar still handle the touch.
                        isUserDragging=true;
                        break;
                    case MotionEvent.ACTION_MOVE :
                        break;
                    case MotionEvent.ACTION_UP :
                        isUserDragging=false;
                        break;
                }
                return false;
            }
        });


    }

    /**
     * Builds a fresh silent clock at the bar's current position, then the two loop players at the
     * same position. prepare() is synchronous, so the file is loaded before the seek. realVol is
     * taken from player.realMaxValue, e.g. 80 gives 0.8. On IOException mp is released and cleared
     * so play() skips starting it; a NullPointerException is dropped silently.
     */
    public void startMp() {
        if (mp != null)
            mp.release();

        try {
            mp = new MediaPlayer();
            mp.reset();
            mp.setDataSource(player.sound.getPath());
            mp.prepare();
            int temp = utils.getValFromPerThousand(seekBar.getProgress(), max_val);
            mp.seekTo(temp);

            realVol = player.realMaxValue / 100.0F;
            createAdditioMediaPlayers(temp);
            mp.setVolume(0, 0);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clock reaches the file's end, all three players are released and
                    // the paused state is cleared.
                    stopMusic();
                    isPaused = false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            mp = null;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Loads the loop points, cue-out and duration for the given player, resets the time label, and
     * pulls the loop points inside the cue range through checkCue before putting the bar back to
     * zero.
     */
    public void setPlayer(Player player) {
        this.player = player;

        endPointPos = player.looping.getLoopEndPoint();
        startPointPos = player.looping.getLoopStartPoint();
        JingleSound jingle = player.sound;
        this.cue_out_time=player.getCueSettings().getCueOutTime(jingle.getDuration());

        max_val = jingle.getDuration();
        totalDuration = utils.milliSecondsToTimer(max_val);
        setPlayerTime(0);
        loop.setActivated(false);
        CueModel cueSettings = player.getCueSettings();
        int cue_in = cueSettings.getCueInTime();
        int cue_out = cueSettings.getCueOutTime(max_val);
        checkCue(cue_in, cue_out);
        seekBar.setProgress(0);
    }

    /**
     * Starts the clock and the audible loop player together so their positions match; the progress
     * loop is posted even when mp could not be built, and its first tick then resets the bar.
     */
    public void play() {
        startMp();
        if (mp != null) {
            mp.start();

            getPlayingPlayer().start();
            if (isLooping)
                updateLoop();
        }
        updateProgressBar();
    }

    /**
     * 0 means playing (play is made unclickable so it cannot restart), 1 paused, 2 stopped, and 3
     * toggles the loop button's selection.
     */
    public void setSelectedBtn(int pos) {
        switch (pos) {
            case 0:
                play.setSelected(true);
                play.setClickable(false);
                pause.setSelected(false);
                break;
            case 1:
                play.setSelected(false);
                play.setClickable(true);
                pause.setSelected(true);
                break;
            case 2:
                play.setSelected(false);
                play.setClickable(true);
                pause.setSelected(false);
                break;
            case 3:
                if (loop.isSelected())
                    loop.setSelected(false);
                else
                    loop.setSelected(true);
                break;
        }
    }

    /**
     * Calls stop rather than release, so the players stay allocated until stopMusic; a null mp
     * throws to the caller.
     */
    public void stopMp() {
        isPaused = false;

        mp.stop();

        getPlayingPlayer().stop();
        seekBar.setProgress(0);
        mListener.onPlayerStop();
    }

    /**
     * Releases the clock and both loop players; an exception at any step skips the rest, but the
     * listener is still told playback stopped.
     */
    public void stopMusic() {
        try {
            mp.release();
            loopMediaPlayer1.release();
            loopMediaPlayer2.release();


            loopMediaPlayer1 = null;
            loopMediaPlayer2 = null;
            mp = null;
        } catch (Exception e) {
        }
        mListener.onPlayerStop();
    }

    /**
     * Maps AdvanceSettings.VOLUME onto 0 to 1, e.g. 100 gives 0.5, and applies it only to the
     * audible loop player, since the clock stays silent; the other loop player gets realVol when
     * it next takes over.
     */
    public void changeVol() {
        try {
            realVol = AdvanceSettings.VOLUME / 200.0F;
            Log.d("change volume player settings", String.valueOf(realVol));
            getPlayingPlayer().setVolume(realVol, realVol);

        } catch (Exception e) {
            Log.d("player is relesed", "change volume");
        }

    }

    public float getMPCurrentDuration() {
        return mp.getCurrentPosition();
    }

    private long max_val;

    public void setSeekBarMax(int max) {
        // Recomputes step as pixels per ten milliseconds of sound, e.g. 460 px over a 4600 ms
        // sound gives 1 px per 10 ms.
        double test = player.sound.getDuration() / 10;
        step = plSeekBarWidth / test;
    }

    double step;

    /**
     * Takes a position in milliseconds, converts it to a percentage of max_val for the indicator,
     * and keeps start at or below end by moving the end point along when needed, e.g. end 3000 and
     * new start 4000 put both at 4000.
     */
    public void setLoopStartPos(int realVal) {
        int progress = utils.getProgressPercentage(realVal, max_val);
        saveStartPoint(progress, realVal);

        if (startPointPos > endPointPos) {
            saveEndPoint(progress, realVal);
        }
    }

    /**
     * Mirror of setLoopStartPos: an end point placed before the start point drags the start point
     * to the same value.
     */
    public void setLoopEndPos(int realVal) {
        int progress = utils.getProgressPercentage(realVal, max_val);
        saveEndPoint(progress, realVal);

        if (endPointPos < startPointPos) {
            saveStartPoint(progress, realVal);
        }
    }


    /**
     * Starts the loop timer and records the enabled state on both the listener and the player
     * model.
     */
    public void startLooping() {
        isLooping = true;
        updateLoop();

        mListener.onLoopStateChange(player.sound.getId(),true,player.column_nr);
        player.setLoopState(true);
    }

    public void stopLooping() {

        isLooping = false;
        mListener.onLoopStateChange(player.sound.getId(), false, player.column_nr);
        // Requires setLoopControler to have been called, since loopSets is read here.
        loopSets.startLoop.setSelected(false);
        loop.setSelected(false);
        player.setLoopState(false);
        if (mp != null)
            mp.setLooping(false);

    }

    /**
     * Unlike stopLooping, only clears the flag and the button; the listener and the player model
     * are not told.
     */
    public void jumpFromLoop() {

        isLooping = false;
        loop.setSelected(false);

    }

    public boolean isLooping() {
        return isLooping;
    }


    /**
     * A cancelled Timer cannot be rescheduled, so any previous timer is cancelled and a new one
     * made each call. The task runs every 10 ms on the timer's own thread.
     */
    public void updateLoop() {
        animStarted = false;

        mLoopTimer.cancel();
        mLoopTimer.purge();
        mLoopTimer = new Timer();

        mLoopTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    // Jumps when mp is inside a window from 120 ms before the loop end up to
                    // MAX_LOOP_DISTANCE after it, e.g. start 1000 and end 3000 fire anywhere in
                    // 2881 to 3299 ms, and only if the loop is longer than MIN_LOOP and the user
                    // is not dragging.
                    Log.d("IJIGLE", "update loop timer -> currentTime: " + mp.getCurrentPosition() + " endtime:" + endPointPos + "startTime: " + startPointPos);
                    // near the loop end: jump back to the loop start
                    if (mp.getCurrentPosition() > endPointPos - 120 && endPointPos > startPointPos + MIN_LOOP
                            && isHovered == false && mp.getCurrentPosition() < endPointPos + MAX_LOOP_DISTANCE && isLooping) {
                        Log.d("IJIGLE", "update loop timer -> onLoop");
                        mp.setLooping(true);
                        mp.seekTo(startPointPos);
                        onPlayerLoop();
                    }
                    if (mp.isPlaying() && isLooping) {
                        boolean state;
                        // Marks the loop as active while mp is between 120 ms before the start and
                        // 120 ms after the end, starting the blink once per entry into that
                        // window.
                        if ((mp.getCurrentPosition() > startPointPos - 120)
                                & (!(mp.getCurrentPosition() >= endPointPos + 120))) {
                            state = true;
                            if (!animStarted) {

                                animLoopingButton();
                                animStarted = true;

                            }

                        } else {
                            state = false;
                            animStarted = false;
                        }
                        // The selection is posted to the button's thread because this task runs on
                        // the timer thread.
                        loop.post(new Runnable() {
                            @Override
                            public void run() {
                                // This gets executed on the UI thread
                                loop.setSelected(state);
                            }
                        });

                    }
                    // Stops ticking when the loop toggle is off or when playback has ended without
                    // a pause; while paused the timer keeps running so looping resumes with
                    // playback.
                    if (!isLoopEnabled() || isPaused == false && mp.isPlaying() == false) {
                        mLoopTimer.cancel();


                    }
                } catch (Exception e) {
                    // A released or null mp throws here, which also ends the timer.
                    mLoopTimer.cancel();

                    Log.e("IJIGLE", e.toString());
                }
            }
        }, 0, 10);
    }

    /**
     * Swaps which loop player is audible each time the loop timer jumps back, alternating 1, 2, 1
     * and so on.
     */
    protected void onPlayerLoop() {

        switch (currentPlayer) {
            case PLAYER_LOOP_1:
                currentPlayer = PLAYER_LOOP_2;
                changeRunningPlayer(loopMediaPlayer2, loopMediaPlayer1, mActivity);
                break;
            case PLAYER_LOOP_2:
                currentPlayer = PLAYER_LOOP_1;

                changeRunningPlayer(loopMediaPlayer1, loopMediaPlayer2, mActivity);

                break;

            default:
                break;
        }
    }

    /**
     * Posts a self-repeating task on progressHandler that mirrors mp every 40 ms as thousandths of
     * max_val. At cue-out it stops and releases everything; mp is then cleared, so the
     * already-posted next tick throws and the catch resets the bar. When playback ends without a
     * pause the bar is reset too, while a pause simply ends the chain so the bar keeps its place.
     */
    public void updateProgressBar() {
        progressHandler.post(new Runnable() {

            @Override
            public void run() {

                try {
                    if (mp.isPlaying()) {

                        int current = mp.getCurrentPosition();

                        if (current >= cue_out_time) {
                            stopMp();
                            stopMusic();
                        }

                        if(!isUserDragging){
                            seekBar.setProgress(utils.getProgressPercentage1000(current, max_val));
                        }

                        progressHandler.postDelayed(this, 40);
                    } else if (isPaused == false) {
                        resetProgress();
                    }
                } catch (Exception e) {
                    resetProgress();
                }
            }
        });
    }

    /**
     * Returns the panel to the stopped look: bar at zero, play enabled, loop button cleared.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        setSelectedBtn(2);
        loop.setSelected(false);
    }

    public void setLoopControler(Looping looping) {
        loopSets = looping;
    }

    /**
     * Moves the start indicator, stores the point locally and on the player model, then notifies
     * the listener with the sound id and column.
     */
    private void saveStartPoint(int progress, int val) {
        setStartIndPos(progress);
        startPointPos = val;
        player.setLoopStartPoint(startPointPos);
        mListener.onLoopStartChange(player.sound.getId(),val,player.column_nr);

    }

    private void saveEndPoint(int progress, int val) {
        setEndIndPos(progress);
        endPointPos = val;
        player.setLoopEndPoint(endPointPos);
        mListener.onLoopEndChange(player.sound.getId(), val, player.column_nr);
    }

    /**
     * Turns a percentage into an indicator x offset, capped at 1000 px, e.g. step 4.6, progress 50
     * and a thumb offset of 16 give 246.
     */
    private void setEndIndPos(int progress) {
        int offsetSeekbar = seekBar.getThumbOffset();
        double temp = Math.min(step * progress + offsetSeekbar, 1000D);
        loop_end.setIndicatorPos((int) temp);

    }

    /**
     * Same mapping as the end indicator but with half the thumb offset and no cap, e.g. step 4.6,
     * progress 50 and offset 16 give 238.
     */
    private void setStartIndPos(int progress) {
        int offsetSeekbar = seekBar.getThumbOffset() / 2;
        double temp = step * progress + offsetSeekbar;
        loop_start.setIndicatorPos((int) temp);
    }

    /**
     * A paused session resumes the existing players and restarts the progress and loop timers;
     * otherwise the bar is first clamped to cue-in and new players are built through play(). In
     * both cases the loop toggle's state decides whether looping is on.
     */
    public void startPlay() {
        if (isPaused) {
            if (isLooping)
                updateLoop();
            updateProgressBar();
            mp.start();
            getPlayingPlayer().start();
            isPaused = false;
            mListener.onResume();
        } else {
            int cue_in = player.getCueSettings().getCueInTime();
            int cue_out =player.getCueSettings().getCueOutTime(max_val);
            checkCue(cue_in, cue_out);
            play();
            mListener.onPlay();
        }
        if (isLoopEnabled()) {
            isLooping = true;
        }

        setSelectedBtn(0);


    }

    /**
     * Looked up on every call from the panel view, and also read from the loop timer thread.
     */
    public boolean isLoopEnabled() {
        View start_loop = mView.findViewById(R.id.start_loop);
        if (start_loop.isSelected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds both loop players from the same sound. The first becomes the audible one at the
     * current playback position; the second stays silent, waiting at the loop start for the first
     * jump. currentPlayer is reset so getPlayingPlayer returns the audible one.
     */
    public void createAdditioMediaPlayers(int pos) {
        if (loopMediaPlayer1 != null) {
            loopMediaPlayer1.release();
        }

        loopMediaPlayer1 = createMediaPlayerLooping(startPointPos, player.sound);
        loopMediaPlayer1.seekTo(pos);
        currentPlayer = PLAYER_LOOP_1;

        loopMediaPlayer1.setVolume(realVol, realVol);
        loopMediaPlayer1.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        if (loopMediaPlayer2 != null) {
            loopMediaPlayer2.release();
        }
        loopMediaPlayer2 = createMediaPlayerLooping(startPointPos, player.sound);
        loopMediaPlayer2.setVolume(0, 0);
        loopMediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                loopMediaPlayer2.seekTo(startPointPos);
            }
        });

    }

    /**
     * Starts the next player from the loop start at once, then after 120 ms mutes, rewinds and
     * pauses the old one and raises the new one to realVol, so the old player keeps sounding for
     * that delay while the new one starts silent. The one-shot timer is cancelled after it fires
     * to end its thread.
     */
    public void changeRunningPlayer(final MediaPlayer run, final MediaPlayer pause, Activity mActivity) {

        run.seekTo(startPointPos);
        run.start();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {


            @Override
            public void run() {
                try {
                    if (pause != null && run != null) {

                        pause.setVolume(0, 0);
                        pause.seekTo(startPointPos);
                        pause.pause();
                        run.setVolume(realVol, realVol);
                    }
                } catch (IllegalStateException e) {
                    Log.e("player settings ", e.toString());
                }
                timer.cancel();
            }
        }, 120);
    }


    /**
     * Returns the loop player currently heard; seeks, pauses and volume changes must go through
     * this, not through mp.
     */
    public MediaPlayer getPlayingPlayer() {
        MediaPlayer playing = null;
        switch (currentPlayer) {
            case PLAYER_LOOP_1:
                playing = loopMediaPlayer1;
                break;
            case PLAYER_LOOP_2:
                playing = loopMediaPlayer2;
                break;
            default:
                playing = loopMediaPlayer1;
                break;
        }
        return playing;
    }

    /**
     * Loads and prepares a player on the song's file and positions it at startPoint; when a step
     * throws, the error is printed and the player is still returned, possibly unprepared.
     */
    public static MediaPlayer createMediaPlayerLooping(int startPoint, JingleSound song) {

        MediaPlayer mp = null;
        try {
            mp = new MediaPlayer();
            mp.reset();
            mp.setDataSource(song.getPath());
            mp.prepare();
            mp.seekTo(startPoint);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mp;
    }

    /**
     * Shows "current / total", with total taken from setPlayer, so setPlayer must run first.
     */
    public void setPlayerTime(int current) {

        String c_duration = utils.milliSecondsToTimer(current);
        String temp = c_duration + " / " + totalDuration;
        playerTime.setText(temp);

    }

    /**
     * Toggles the activated look after 300 ms, then every 600 ms while the loop button is
     * selected; once it is deselected the chain ends, leaving whichever look was last set.
     */
    public void animLoopingButton() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loop.isActivated())
                    loop.setActivated(false);
                else
                    loop.setActivated(true);

                if (loop.isSelected())
                    handler.postDelayed(this, 600);
            }
        }, 300);
    }

    /**
     * Raises the bar to at least the cue-in point, in thousandths, before refreshing the loop
     * points against the cue range.
     */
    private void checkCue(int startTime, int endTime){
        int minProgress = getMinProgressValue();
        seekBar.setProgress(Math.max(minProgress, seekBar.getProgress()));
        refheshLoopPos(startTime, endTime);

    }

    /**
     * Stores the cue bounds used by updateProgressBar and pulls loop points that fall outside them
     * back in, e.g. cue-in 500 moves a loop start of 200 to 500.
     */
    protected void refheshLoopPos(int startTime, int endTime) {
        this.cue_in_time=startTime;
        this.cue_out_time=endTime;


        if ( startPointPos < startTime ) {
            setLoopStartPos(startTime);
        }
        if ( endPointPos > endTime ) {
            setLoopEndPos(endTime);
        }

    }

    /**
     * Releases all three players when the panel closes.
     */
    public void onClose() {
        stopMusic();
    }

    /**
     * Cue-in time expressed in thousandths of max_val, the seek bar's scale.
     */
    private int getMinProgressValue() {

        int time = player.getCueSettings().getCueInTime();
        return utils.getProgressPercentage1000(time, max_val);
    }

}
