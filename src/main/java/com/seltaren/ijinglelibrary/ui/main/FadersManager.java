/*
 * Runs the fader panel for each column of players. Opening a player slides it down, moves the
 * players below it up, fades out the other playing players in that column, disables the column's
 * A/B/C preset buttons and wires its VU meters to audio captures. Closing undoes these steps using
 * values saved at opening. The per-column arrays and maps are all indexed by column number, while
 * on-screen columns are found by position tag, with ColumnOrder converting between the two. Knob
 * and seekbar changes go to the Player and are saved through SavePref or DBHandler, and subclasses
 * build the knobs and the rest of the UI.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerVolManager;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.AudioCaptureInterface;
import com.seltaren.ijinglelibrary.interfaces.FadersInterface;
import com.seltaren.ijinglelibrary.interfaces.MediaPlayerInterface;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.utils.AudioCapture2;
import com.seltaren.ijinglelibrary.utils.AudioData;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.FFTData;
import com.seltaren.ijinglelibrary.utils.MyAnimationUtils;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.ButtonMultipleStates;
import com.seltaren.ijinglelibrary.widget.ColumnView;
import com.seltaren.ijinglelibrary.widget.MutableRelativeLayout;
import com.seltaren.ijinglelibrary.widget.MyCustomSeekBar;
import com.seltaren.ijinglelibrary.widget.MyRecycleView;
import com.seltaren.ijinglelibrary.widget.RoundKnobButton;
import com.seltaren.ijinglelibrary.widget.Singleton;
import com.seltaren.ijinglelibrary.widget.VerticalProgressBar2;
import com.seltaren.ijinglelibrary.widget.VerticalSeekBar2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Faders controller
 * <p>
 */

public abstract class FadersManager {

    /**
     * Container whose children are the column views, each tagged with an Integer screen position
     * that getColumnFromPos matches against.
     */
    protected ViewGroup columnView;
    /**
     * Keyed by column number; filled by createAudioCapture and emptied by releaseAudioCapture.
     */
    private Map<Integer, AudioCapture2> audioCaptureList = new HashMap<Integer, AudioCapture2>();//each column has a AudioCapture
    /**
     * Keys match audioCaptureList: both maps get their entries in createAudioCapture and lose them
     * together in releaseAudioCapture.
     */
    private Map<Integer, AudioCapture2> audioCaptureList2 = new HashMap<Integer, AudioCapture2>();//background music audio capture
    /**
     * Last player opened in each column, stored by animatePlayer4_4Version and looked up by the
     * knob listener through getPlayer.
     */
    private Map<Integer, Player> players = new HashMap<Integer, Player>();//one player per column

    /**
     * The knob listener switches on the knob view's id, so a knob rotates gain or pan only if its
     * id equals one of these values.
     */
    public final static int KNOB_TYPE_GAIN = 0;
    public final static int KNOB_TYPE_PAN = 1;
    /**
     * Codes written into mColumnPresets by saveColumnPresets and read back by
     * restoreColumnPresets.
     */
    private static final int mPresetSelected = 0;
    private static final int mPresetAvailable = 1;
    private static final int mPresetNotAvailable = 2;
    /**
     * Fader snap point: progress within 2 of it (78 to 82) is forced to 80, and a double tap
     * resets to it.
     */
    public static final int DEFAULT_VOLUME = 80;
    /**
     * Duration in milliseconds of every slide animation started in this class.
     */
    public static final int FADER_ANIMATION_TIME = 400;
    protected ijingleProMain mainActivity;
    /**
     * Passed to MutableRelativeLayout.move when a column opens; changed through setPlayerFaderPos.
     */
    public int anim_pos = 100;
    /**
     * Height of one player slot, set by setPlayerHeight; it is both the distance each neighbour
     * slides and the unit of getPlayerTranslatePos.
     */
    private int topMargin = 200;
    /**
     * Raw value from the last changeColumnVolume call, stored before the snap to DEFAULT_VOLUME.
     */
    private int faderValue = 100;
    /**
     * Per-column lock: while true, playerExits refuses to start another open or close on that
     * column.
     */
    public boolean[] fadersAnimating; //animation locks
    /**
     * Set true when a column's player is opened and false when it is moved back.
     */
    public boolean[] fadersShowing;
    private Singleton m_Inst = Singleton.getInstance();
    /**
     * Three codes per column, one for each of the A, B and C preset buttons, in that order.
     */
    public int[][] mColumnPresets = new int[PlayersListManager.NR_COLUMNS][3];//3 presets

    /**
     * Subclasses place a knob of the given type, gain or pan, inside mutableView for the column.
     */
    protected abstract void createKnob(ViewGroup mutableView, int column, int knobType);

    public abstract void initUi();

    /**
     * The activity must be an ijingleProMain, or the cast throws, and its layout must already
     * contain R.id.main_columns for the lookup to find the container.
     */
    public FadersManager(Activity mActivity) {
        mainActivity = (ijingleProMain) mActivity;
        m_Inst.InitGUIFrame(mainActivity);
        columnView = (ViewGroup) mActivity.findViewById(R.id.main_columns); //columnview container
        fadersAnimating = new boolean[PlayersListManager.NR_COLUMNS];
        fadersShowing = new boolean[PlayersListManager.NR_COLUMNS];

        // Both arrays already start false in Java; the loop sets that starting state explicitly
        // for every column.
        for (int i = 0; i < PlayersListManager.NR_COLUMNS; i++) {//set a animation lock for each column
            fadersAnimating[i] = false;
            fadersShowing[i] = false;
        }
    }

    /**
     * Sets the knobs and seekbar to the player's values, then installs new listeners. Each call
     * replaces the previous listeners, so the shared fader always controls the most recently
     * opened player. Each knob must be the first child of its container.
     */
    private void setFaderValues(final Player player) {
        View fader = player.getColumnFader();
        //pan knob
        ViewGroup mutableView = fader.findViewById(R.id.faders_knob_pan);
        RoundKnobButton knob_pan = (RoundKnobButton) mutableView.getChildAt(0);

        //gain knob
        mutableView = fader.findViewById(R.id.faders_knob_gain);
        RoundKnobButton knob_gain = (RoundKnobButton) mutableView.getChildAt(0);
        knob_gain.setRotorPercentage(player.getGainValue());

        //update knob values from the player
        knob_pan.setRotorPercentage(player.getPanValue());

        //vertical seekbar pointer pos
        VerticalSeekBar2 faderSeekBar = (VerticalSeekBar2) fader.findViewById(R.id.faders_seekbar);
        // The stored fader level for this column drives both the pointer and the percentage label.
        int temp = SavePref.getFaderValue(player.column_nr);
        faderSeekBar.setProgress(temp);
        changeTextViewProgress(temp, player.column_nr);

        faderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Saves the final position when the drag ends, in addition to the saves made during
            // the drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //save the value to pref
                SavePref.saveFaderValue(player.column_nr, seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snap example: progress 78 gives |78-80| = 2 < 3, so the bar jumps to 80. The
                // call below still receives 78, but changeColumnVolume applies the same snap
                // itself.
                if (Math.abs(progress - DEFAULT_VOLUME) < 3)
                    seekBar.setProgress(DEFAULT_VOLUME);
                changeColumnVolume(progress, player);
            }
        });

        //add double tap listener
        faderSeekBar.setGestureListener(new MyCustomSeekBar.MyGestureListener() {
            @Override
            public void onDoubleTap(SeekBar seekbar, float xPos, float yPos) {
                // Double tap resets to DEFAULT_VOLUME.
                seekbar.setProgress(DEFAULT_VOLUME);
            }
        });
    }

    /**
     * Order of steps: snap, save to preferences, update the label, then apply the volume to the
     * player.
     */
    public void changeColumnVolume(int volume, Player player) {
        faderValue = volume;
        // For example, 82 becomes 80, while 83 and 77 are kept as they are.
        if (Math.abs(volume - DEFAULT_VOLUME) < 3)
            volume = DEFAULT_VOLUME;

        //save the value to pref
        SavePref.saveFaderValue(player.column_nr, volume);
        //update volume text value
        changeTextViewProgress(volume, player.column_nr);
        //update players
        Player.setPlayerVolume(player);
    }

    /**
     * One listener shared by every knob. It finds the column by going three parents up to the
     * ColumnView and reading that view's position tag, so each knob must sit exactly three levels
     * below its ColumnView.
     */
    protected RoundKnobButton.RoundKnobButtonListener knobListener = new RoundKnobButton.RoundKnobButtonListener() {

        @Override
        public void onStateChange(boolean newstate, View v) {

        }

        @Override
        public void onRotate(int percentage, View v) {//percentage is the knob value 0...100

            // Throws ClassCastException if the view tree differs from that three-level shape.
            int colPos = (Integer) ((ColumnView) v.getParent().getParent().getParent()).getTag();
            switch (v.getId()) {
                case KNOB_TYPE_GAIN:
                    // getPlayer finds a player only after one has been opened in that column.
                    changePlayerGain(percentage, getPlayer(colPos));
                    break;

                case KNOB_TYPE_PAN:
                    // Pan centre detent: values 47 to 53 snap to 50. For example, 53 gives |3| < 4
                    // and becomes 50, while 54 is kept.
                    if (Math.abs(percentage - 50) < 4) {
                        ((RoundKnobButton) v).setRotorPercentage(50);
                        changePlayerPan(50, getPlayer(colPos));
                        break;
                    } else
                        changePlayerPan(percentage, getPlayer(colPos));
                    break;
            }
        }
    };

    /**
     * Updates the gain in memory and applies it first, then saves it by sound id and column. A
     * database failure is only logged, so the new gain stays active for this session.
     */
    public void changePlayerGain(int volume, Player player) {
        int temp = volume;
        player.setMaxVol(temp);
        Player.setPlayerVolume(player);
        try {
            DBHandler.updatePlayerVolume(temp, player.sound.getId(), player.column_nr);
        } catch (Exception ex) {
            Log.d("IJIGLE", ex.toString());
        }
    }

    /**
     * Same order as changePlayerGain, for pan: update the player, apply, then save; on failure
     * only a stack trace is printed.
     */
    public void changePlayerPan(int realVal, Player player) {
        player.setPanValue(realVal);
        Player.setPlayerVolume(player);
        try {
            DBHandler.updatePlayerPanValue(realVal, player.sound.getId(), player.column_nr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * animate players view in the player list
     */
    public boolean playerExits(final Player player, boolean flag) {
        // Returns false only when the column is busy; when volume control is not purchased nothing
        // happens, yet the result is still true.
        boolean result = true;
        MutableRelativeLayout column = player.getColumnMutableView();
        // Both guards must be clear: no animation running in this column and the column layout not
        // locked.
        if (!fadersAnimating[player.column_nr] && !column.isLocked()) {
            // The callbacks handed to column.move: onActionUp runs the opening animation and
            // onBack the closing one. Their animator listeners hold the column lock for the length
            // of each animation.
            FadersInterface listener = new FadersInterface() {

                @Override
                public void onActionUp() {
                    animatePlayer4_4Version(player, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            fadersAnimating[player.column_nr] = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fadersAnimating[player.column_nr] = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            fadersAnimating[player.column_nr] = false;
                        }
                    });
                }

                @Override
                public void onBack() {
                    animatePlayerback4_4(player, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            fadersAnimating[player.column_nr] = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fadersAnimating[player.column_nr] = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            fadersAnimating[player.column_nr] = false;
                        }
                    });
                }

                @Override
                public void cancelAnimation() {
                    fadersAnimating[player.column_nr] = false;
                }
            };

            if (Purchases.isVolControlEnabled()) {
                if (Utils.checkRecordAudioPermission(mainActivity, Constants.getRecordAudioPermissions))
                    ;
                // The lock is set before move starts, so a second tap is rejected even before the
                // animator reports that it has started.
                fadersAnimating[player.column_nr] = true;
                column.move(listener, topMargin, anim_pos, flag);
                // Points the shared fader controls at this player and installs its listeners.
                setFaderValues(player);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Records each preset button's state as a code, then makes the button inert by removing its
     * listeners and marking it unavailable. While the fader is open, only the fader itself reacts
     * to touch.
     */
    private void saveColumnPresets(View view, int colNumber) {

        ButtonMultipleStates btnA = mainActivity.columnPresets.getAButton(view);
        ButtonMultipleStates btnB = mainActivity.columnPresets.getBButton(view);
        ButtonMultipleStates btnC = mainActivity.columnPresets.getCButton(view);
        ButtonMultipleStates[] btns = {btnA, btnB, btnC};

        for (int i = 0; i < btns.length; i++) {
            //store the state of each preset button of this column
            if (btns[i].isSelected()) {
                mColumnPresets[colNumber][i] = mPresetSelected;
            } else if (btns[i].isAvailable()) {
                mColumnPresets[colNumber][i] = mPresetAvailable;
            } else if (!btns[i].isAvailable()) {
                mColumnPresets[colNumber][i] = mPresetNotAvailable;
            }
            //disable all column touch listeners except fader
            btns[i].setOnClickListener(null);
            btns[i].setOnLongClickListener(null);
            btns[i].setAvailable(false);
            btns[i].invalidate();
        }

    }

    /**
     * Only buttons coded selected or available are turned back on. Buttons coded not available
     * stay unavailable, as saveColumnPresets left them. The column's listeners are then attached
     * again.
     */
    private void restoreColumnPresets(View view, int colNumber) {
        ButtonMultipleStates btnA = mainActivity.columnPresets.getAButton(view);
        ButtonMultipleStates btnB = mainActivity.columnPresets.getBButton(view);
        ButtonMultipleStates btnC = mainActivity.columnPresets.getCButton(view);
        ButtonMultipleStates[] btns = {btnA, btnB, btnC};

        for (int i = 0; i < btns.length; i++) {
            if (mColumnPresets[colNumber][i] == mPresetSelected) {//0
                btns[i].setAvailable(true);
                btns[i].setSelected(true);
                btns[i].invalidate();
            } else if (mColumnPresets[colNumber][i] == mPresetAvailable) {//1
                btns[i].setAvailable(true);
                btns[i].invalidate();
            }
        }

        mainActivity.columnPresets.setListeners((ColumnView) view);
    }

    /**
     * Opens a player: remembers the list's top item, freezes scrolling, slides this player down
     * and its neighbours up, fades out other players in the column, wires the VU meters and
     * disables the preset buttons. Nothing happens when player is null.
     */
    private void animatePlayer4_4Version(Player player, final Animator.AnimatorListener listener) {
        if (player != null) {
            setColumnPlayer(player);
            fadersShowing[player.column_nr] = true; //mark the faders as showing
            MyRecycleView scroll = player.getColumnListView();// store top first visible item
            // The top item is stored so animatePlayerback4_4 can compute the same distances and
            // move each view back exactly.
            int topPos = scroll.getTopItemPos();
            scroll.storeFirstItemPos(topPos);
            View playerView = player.view;
            int translateOnY = getPlayerTranslatePos(topPos, player);//translate distance

            scroll.getChildAt(0).invalidate();//invalidate the view
            // Freezing the list keeps scrolling from shifting rows while they are moved by
            // translation.
            scroll.setLayoutFrozen(true);//freeze the scroll

            playerView.animate().setDuration(FADER_ANIMATION_TIME);//init anim
            playerView.animate().translationYBy(translateOnY);//start anim
            animateOtherPlayers(player.position, player.column_nr, false, topPos);//animate other players
            // Every other playing player in this column fades out; the opened one is the only
            // exception.
            stopAllPlayers(Arrays.asList(player.position), player.column_nr);
            controlVuMeters(player);

            // Brought to the front so it draws over the neighbours sliding past it.
            playerView.bringToFront();
            if (listener != null)
                playerView.animate().setListener(listener);
            // This local columnView, a column found by screen position, hides the container field
            // of the same name.
            View columnView = mainActivity.getColumnOrderingManager().getColumnFromPos(ColumnOrder.getColumnPos(player.column_nr));
            saveColumnPresets(columnView, player.column_nr);
        }
    }

    /**
     * Sets the slot height and places each column's fader just below one slot, minus the parent
     * padding. The loop expects at least NR_COLUMNS children in the container.
     */
    public void setPlayerHeight(int playerHeight) {
        topMargin = playerHeight;
        for (int i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
            View faderPlayer = columnView.getChildAt(i).findViewById(R.id.fader);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) faderPlayer.getLayoutParams();
            int temp = topMargin - PlayersListManager.playerParentPadding;
            params.setMargins(0, temp, 0, 0);
            faderPlayer.setLayoutParams(params);
        }
    }

    /**
     * Reverses animatePlayer4_4Version using the stored top item, so the distances equal the
     * opening ones with the sign flipped. It also releases the column's audio captures and
     * re-enables the preset buttons.
     */
    public void animatePlayerback4_4(Player player, final Animator.AnimatorListener listener) {
        if (player != null) {
            MyRecycleView scroll = player.getColumnListView();// the recyclerview
            scroll.setLayoutFrozen(false); //un-freeze the scroll
            fadersShowing[player.column_nr] = false; //mark the faders as NOT showing
            int topPos = scroll.getStoredItemPos(); //get top item position
            View playerView = player.view;
            //animate other players back to original positions
            animateOtherPlayers(player.position, player.column_nr, true, topPos);
            int translateOnY = getPlayerTranslatePos(topPos, player);//translate distance
            //animate this player back
            playerView.bringToFront();
            playerView.invalidate();
            playerView.animate().setDuration(FADER_ANIMATION_TIME);
            playerView.animate().translationYBy(-translateOnY);

            releaseAudioCapture(player.column_nr);

            if (listener != null)
                playerView.animate().setListener(listener);
            View columnView = mainActivity.getColumnOrderingManager().getColumnFromPos(ColumnOrder.getColumnPos(player.column_nr));
            restoreColumnPresets(columnView, player.column_nr);
        }
    }

    /**
     * Number of jingles in the category of the column's currently selected preset, read from the
     * database on each call.
     */
    public int getColumnJingleNumber(int column) {
        int temp = SavePref.getColumnPreset(column);
        Presets preset = DBHandler.getPreset(column, temp);
        return DBHandler.getCategoryJingleNumber(preset.getCategoryId());
    }

    public void setPlayerFaderPos(int pos) {
        anim_pos = pos;
    }

    /**
     * animate other players
     *
     * @param isBack animate up or down
     */
    public void animateOtherPlayers(int pos, int column, boolean isBack, final int topPos) {

        int temp, itPosInView;
        // Example with assumed values MAX_PLAYERS_PER_COLUMN 100 and PLAYERS_PER_COLUMN 6: pos 203
        // in column 2 gives 3. With topPos 1 the view slot is 2, and 6 - 2 = 4. With 5 jingles, 5
        // - 2 = 3, so the loop moves 204 and 205.
        int itPosInColumn = pos - PlayersListManager.MAX_PLAYERS_PER_COLUMN * column;
        itPosInView = itPosInColumn - topPos;//play preview position (with scrolling)
        temp = PlayersListManager.PLAYERS_PER_COLUMN - itPosInView;//temp is the number of players to the end of the column
        temp = Math.min(temp, getColumnJingleNumber(column) - itPosInView);

        // Opening moves the neighbours up by one slot (negative) and closing moves them back down.
        int distance = isBack ? topMargin : -topMargin;//translate distance

        // Starting at 1 skips the opened player itself; positions with no player are skipped.
        for (int i = 1; i < temp; i++) {
            if (mainActivity.players.getPlayer(pos + i) != null) {
                View view = mainActivity.players.getPlayer(pos + i).view;
                view.animate().setDuration(FADER_ANIMATION_TIME);
                view.animate().translationYBy(distance);
            }
        }
    }

    /**
     * Fades out and marks as user-stopped each player in the column that is playing and not in the
     * given list. A failure on any one entry, including a null entry, is swallowed so the loop
     * continues.
     */
    public void stopAllPlayers(List<Integer> position, int column) {
        Player[] players = mainActivity.players.getPlayers();
        int i;
        if (players != null) {
            for (i = 0; i < players.length; i++) {
                try {
                    Player pl = players[i];

                    if (!position.contains(pl.position) && pl.column_nr == column) {
                        if (pl.isPlaying()) {
                            //play fade out
                            PlayerVolManager volManager = pl.getVolManager();
                            volManager.fadeOut(volManager.defaultFadeOutListener,
                                    0,
                                    PlayerVolManager.DEFAULT_FADE_DURATION,
                                    Player.State.READY);
                            pl.setStoppedByUser();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Unlike stopAllPlayers, this fades out every player in the column except one position,
     * whether or not it is playing.
     */
    public void stopAllPlayersSynchronosly(int exception, int column) {
        Player[] players = mainActivity.players.getPlayers();
        int i;
        if (players != null) {
            for (i = 0; i < players.length; i++) {
                try {
                    Player pl = players[i];

                    if (pl.position != exception && pl.column_nr == column) {
                        //play fade out
                        PlayerVolManager volManager = pl.getVolManager();
                        volManager.fadeOut(volManager.defaultFadeOutListener,
                                0,
                                PlayerVolManager.DEFAULT_FADE_DURATION,
                                Player.State.READY);
                        pl.setStoppedByUser();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Builds the two captures for the player and installs a media listener that stops them,
     * rebinds them on start and swaps between them on each loop. This listener replaces any
     * earlier one on the player.
     */
    public void controlVuMeters(Player player) {
        final AudioCapture2 audioCapture = createAudioCapture(player);
        // Fetches the background capture that createAudioCapture has just stored for this column.
        final AudioCapture2 audioCapture2 = audioCaptureList2.get(player.column_nr);
        player.setMediaPlayerListener(new MediaPlayerInterface() {
            @Override
            public void onStop() {
                audioCapture.stop();
                audioCapture2.stop();
            }

            @Override
            public void onStart() {
                // On start the captures are released and bound to the player's current media
                // players. The background one is stopped again, so the main track drives the
                // meters first.
                if (player.isPlayerViewVisible()) {
                    if (isFaderShowed(player.getColumnView())) {
                        audioCapture.stop();
                        audioCapture.release();
                        audioCapture2.stop();
                        audioCapture2.release();
                        try {
                            audioCapture.autoUpdate(player.getCurrentMediaPlayer());
                            audioCapture2.autoUpdate(player.getBackgroundMediaPlayer()); //background music player
                            audioCapture2.stop();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onLoop() {
                // Each loop switches the active meter source: if the main capture is running it
                // stops and the background capture starts, and the reverse otherwise.
                if (isFaderShowed(player.getColumnView())) {
                    if (audioCapture.isStarted()) {
                        audioCapture.stop();
                        audioCapture2.start();
                    } else {
                        audioCapture.start();
                        audioCapture2.stop();
                    }
                }
            }
        });
    }

    /**
     * Creates a main capture and a background capture that feed the same pair of meters, stores
     * them in the maps and binds each to its media player. Both are stored before binding, so
     * releaseAudioCapture can find them even when binding throws. Returns the main capture.
     */
    public AudioCapture2 createAudioCapture(final Player player) {
        View fader = player.getColumnFader();
        final VerticalProgressBar2 leftVu = (VerticalProgressBar2) fader.findViewById(R.id.faders_left_vu);
        // Meters are disabled so that touches do not move them.
        leftVu.setEnabled(false);
        final VerticalProgressBar2 rightVu = (VerticalProgressBar2) fader.findViewById(R.id.faders_right_vu);
        //avoid user touches
        rightVu.setEnabled(false);
        // create audiocapture
        final AudioCapture2 audioCapture = new AudioCapture2(new AudioCaptureInterface() {
            @Override
            public void onAudioDataUpdate(AudioData audioData) {
                //nothing
            }

            @Override
            public void onFftDataUpdate(FFTData fftData) {
                updateProgress(fftData, rightVu, leftVu, player);
            }
        });
        audioCaptureList.put(player.column_nr, audioCapture);
        try {
            audioCapture.release();
            audioCapture.autoUpdate(player.getCurrentMediaPlayer());
        } catch (Exception ex) {
        }

        //background music audio capture
        final AudioCapture2 audioCapture2 = new AudioCapture2(new AudioCaptureInterface() {
            @Override
            public void onAudioDataUpdate(AudioData audioData) {
                //nothing
            }

            @Override
            public void onFftDataUpdate(FFTData fftData) {
                updateProgress(fftData, rightVu, leftVu, player);
            }
        });
        audioCaptureList2.put(player.column_nr, audioCapture2);
        try {
            audioCapture2.release();
            audioCapture2.autoUpdate(player.getBackgroundMediaPlayer());
            // Stopped straight after binding, so at first only the main track moves the meters.
            audioCapture2.stop();
        } catch (Exception ex) {
            Log.d("IJIGLE", ex.toString());
        }

        return audioCapture;
    }

    /**
     * Sets the gain knob to the player's current gain; nothing happens when the container has no
     * child.
     */
    public void refreshGainValue(Player player) {
        View fader = player.getColumnFader();
        //gain knob
        RoundKnobButton knob_gain = ((RoundKnobButton) ((ViewGroup) fader.findViewById(R.id.faders_knob_gain))
                .getChildAt(0));
        if (knob_gain != null)
            knob_gain.setRotorPercentage(player.getGainValue());
    }

    /**
     * Stops both captures at once and removes them from the maps, then releases them 200 ms later
     * on a Timer thread, and the timer cancels itself. Nothing happens when the column has no main
     * capture; exceptions are logged.
     */
    public void releaseAudioCapture(int column) {
        try {
            final AudioCapture2 audioCapture = audioCaptureList.get(column);
            final AudioCapture2 audioCapture2 = audioCaptureList2.get(column);
            if (audioCapture != null) {
                audioCapture.stop();
                audioCapture2.stop();
                audioCaptureList.remove(column);
                audioCaptureList2.remove(column);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        audioCapture.release();
                        audioCapture2.release();
                        timer.cancel();
                    }
                }, 200);
            }
        } catch (Exception ex) {
            Log.d("IJIGLE", ex.toString());
        }
    }

    /**
     * check showing fader
     *
     * @param columnView left/right column
     * @return boolean showing/not showing
     */
    public boolean isFaderShowed(ViewGroup columnView) {
        // The open or closed state is held by the column's MutableRelativeLayout.
        MutableRelativeLayout layout = (MutableRelativeLayout) columnView.findViewById(R.id.mutableLayout);
        return layout.getFaderState();
    }

    /**
     * columnPos is a screen position; it is turned into a column number before releasing the
     * captures. A NullPointerException, such as when no column has that position, is ignored.
     */
    public void closeFader(int columnPos) {
        try {
            MutableRelativeLayout column = (MutableRelativeLayout) getColumnFromPos(columnPos).findViewById(R.id.mutableLayout);
            column.animateBack();
            releaseAudioCapture(ColumnOrder.getColumnNrFromPos(columnPos));
        } catch (NullPointerException ex) {
            //pass
        }
    }

    /**
     * Always hides the loading spinner. With volume control enabled, flag true fades in the volume
     * label and its icon, sized to 90% of the text size. flag false fades them out, but only when
     * the label is not already invisible.
     */
    public void showFaderVol(int columnPos, boolean flag) {
        ViewGroup columnView = getColumnFromPos(columnPos);
        //hide loading progress
        ProgressBar loadingProgress = columnView.findViewById(R.id.progressBarMainCat);
        loadingProgress.setVisibility(View.INVISIBLE);

        if (Purchases.isVolControlEnabled()) {
            TextView progressText = (TextView) columnView.findViewById(R.id.progress_text);
            progressText.clearAnimation();
            TextView percetage = (TextView) columnView.findViewById(R.id.percentage_column);
            if (flag) {
                int column = ColumnOrder.getColumnNrFromPos(columnPos);
                int volVal = SavePref.getFaderValue(column);
                changeTextViewProgress(volVal, column);
                Drawable img = columnView.getContext().getResources().getDrawable(R.drawable.vol_column);
                img.setBounds(0, 0, (int) (progressText.getTextSize() * .9f), (int) (progressText.getTextSize() * .9f));
                progressText.setCompoundDrawables(img, null, null, null);
                MyAnimationUtils.fadeInView(progressText, 300);
                MyAnimationUtils.fadeInView(percetage, 300);
            } else if(progressText.getVisibility() != View.INVISIBLE) {
                MyAnimationUtils.fadeOutView(progressText, 300);
                MyAnimationUtils.fadeOutView(percetage, 300);
            }
        }
    }

    public void changeTextViewProgress(int val, int column) {
        // Maps fader 0..100 to a displayed 0..125 using integer division: 80 shows 100 in the
        // normal colour, 81 shows 101 (10125/100) in the highlight colour.
        final int temp = (val * 125) / 100;
        ViewGroup columnView = getColumnFromPos(ColumnOrder.getColumnPos(column));
        TextView textProgress = (TextView) columnView.findViewById(R.id.progress_text);
        textProgress.setText(String.valueOf(temp));
        if (temp > 100)
            textProgress.setTextColor(Color.parseColor("#ff6200"));
        else
            textProgress.setTextColor(Color.parseColor("#bebbb8"));
    }

    /**
     * Only drops the references to both capture maps; captures still held in them are not stopped
     * here.
     */
    public void onDestroy() {
        try {
            audioCaptureList = null;
            audioCaptureList2 = null;
        } catch (NullPointerException E) {
            //pass
        }
    }

    /**
     * Sets the meters to the FFT average scaled by the player's channel volumes as percentages.
     * For example, an average of 60 with a left volume of 50 gives 30. Only the left meter is
     * invalidated explicitly here.
     */
    public void updateProgress(FFTData fftData, VerticalProgressBar2 rightVu, VerticalProgressBar2 leftVu, final Player player) {
        int averageVal = AudioCapture2.getFFTaverageValue(fftData, 4);
        int volF = player.getLeftVolume() * averageVal / 100;
        int volR = player.getRightVolume() * averageVal / 100;
        leftVu.setProgressManual(volF);
        leftVu.invalidate();
        rightVu.setProgressManual(volR);
    }

    private void setColumnPlayer(Player player) {
        players.put(player.column_nr, player);
    }

    /**
     * Takes a screen position and converts it to a column number, because the players map is keyed
     * by column number.
     */
    public Player getPlayer(int columnPos) {
        int colNr = ColumnOrder.getColumnNrFromPos(columnPos);
        return players.get(colNr);
    }

    //columns are tagged with their position, we want the column with pos == pos
    private ViewGroup getColumnFromPos(int pos) {
        // Linear scan of the container; returns null when no child has that position. Every child
        // must carry an Integer tag, or unboxing throws.
        for (int i = 0; i < columnView.getChildCount(); i++) {
            ViewGroup theChild = (ViewGroup) columnView.getChildAt(i);
            if ((Integer) theChild.getTag() == pos) return theChild;
        }
        return null;
    }

    /**
     * Distance the opened player slides down: the number of slots below it in the visible column,
     * times topMargin. Example with PLAYERS_PER_COLUMN 6: column index 3 and top 1 give view slot
     * 3 (after the +1), then 6 - 3 = 3 slots, so 3 * topMargin.
     */
    private int getPlayerTranslatePos(int top, Player player) {
        int itPosInColumn = player.position - PlayersListManager.MAX_PLAYERS_PER_COLUMN * player.column_nr;
        int itPosInView = itPosInColumn - top + 1;
        int skipPos = PlayersListManager.PLAYERS_PER_COLUMN - itPosInView;
        return skipPos * topMargin;
    }
}
