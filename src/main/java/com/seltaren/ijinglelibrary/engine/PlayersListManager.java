/*
 * Builds and drives the grid of jingle players shown in columns. It sizes each player cell from
 * the measured column height and the screen width, loads the columns one after another from their
 * saved presets, and attaches touch handlers to each player view. When a player starts,
 * AddMediaPlayer creates two media players for the sound, applies volume and cue-in, and starts
 * two Handler loops that refresh the progress bar and time text. Players live in one flat array
 * indexed by column number times MAX_PLAYERS_PER_COLUMN plus row, and lookups, active-player
 * counts and autoplay all read that shared array. Playback end goes through resetPlayer, which
 * restores the view, releases the players and may start the next autoplay player.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.CreatePlayersAdapter;
import com.seltaren.ijinglelibrary.custom.MyMediaPlayer;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.AddMediaPlayerInterface;
import com.seltaren.ijinglelibrary.interfaces.CreatePlayerViewInterface;
import com.seltaren.ijinglelibrary.model.Category;
import com.seltaren.ijinglelibrary.model.DuckingPresets;
import com.seltaren.ijinglelibrary.model.JingleColumn;
import com.seltaren.ijinglelibrary.model.JingleSound;
import com.seltaren.ijinglelibrary.model.LoopPresets;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.model.PlayerViewTag;
import com.seltaren.ijinglelibrary.model.Presets;
import com.seltaren.ijinglelibrary.tasks.CreatePlayers;
import com.seltaren.ijinglelibrary.ui.LoadingScreen;
import com.seltaren.ijinglelibrary.ui.main.AutoplayManager;
import com.seltaren.ijinglelibrary.ui.main.ColumnOrder;
import com.seltaren.ijinglelibrary.ui.main.ResizeMainView;
import com.seltaren.ijinglelibrary.ui.main.Time_Left;
import com.seltaren.ijinglelibrary.ui.main.Time_LeftPhone;
import com.seltaren.ijinglelibrary.ui.main.Time_LeftTablet;
import com.seltaren.ijinglelibrary.utils.BitmapUtils;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.widget.ColumnView;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayersListManager implements AddMediaPlayerInterface {
    public static int NR_COLUMNS = 5;
    public static int NR_VISIBLE_COLUMNS = 5;
    /**
     * Stride of the players array per column, so column 2 starts at index 80; NR_PLAYERS of 240
     * gives room for 240 / 40 = 6 column slots.
     */
    public static int MAX_PLAYERS_PER_COLUMN = 40;
    /**
     * Number of rows that must fit in the visible column height; loadPlayers lowers it to 5 on
     * phones whose column height is under 800, then divides the height by it to get each player's
     * pixel height.
     */
    public static int PLAYERS_PER_COLUMN = 6;
    /**
     * Remainder left after dividing the column height among the rows, applied as bottom padding on
     * the column parent; e.g. height 800 with 6 rows gives 133 px per player and 2 px of padding.
     */
    public static int playerParentPadding = 0;
    private static final int UPDATE_PROGRESS_PERIOD = 100;
    /**
     * play ignores a start request once this many players already hold a media player.
     */
    private static final int MAX_PL_RUNNING = 8;
    public static final int NR_PLAYERS = 240;
    private Utilities utils = new Utilities();
    /**
     * Position of the column being loaded. It starts at NR_COLUMNS, and loadPlayers resets it to 0
     * before addPlayers; the load callback increments it and chains the next column until it
     * reaches NR_COLUMNS again.
     */
    private int counter = NR_COLUMNS;
    /**
     * Indexed by column number, not by on-screen position; loadColumnPlayer's onResult fills each
     * entry.
     */
    public JingleColumn[] mJingleCol = new JingleColumn[NR_COLUMNS];
    private ViewGroup columnRootView;
    private Player[] players;
    private ijingleProMain mMainActivity;
    public View mainScreen;
    public Time_Left timeLeft;
    public PlayerFc playerFc;
    Animation slideAnim;
    private ViewGroup.LayoutParams params;
    private LoadingScreen loadingScreen;
    public static final int PLAYER_ANIM_DURATION = 100;
    /**
     * Players grouped by column number, handed to CreatePlayers when a column is rebuilt;
     * setUnorderedPlayers replaces the whole map.
     */
    private Multimap<Integer, Player> unorderedPlayers = ArrayListMultimap.create();
    /**
     * Holds the current progress Runnable for each player so resume can remove the old one from
     * the handler before posting a new one, which keeps two progress loops from running on the
     * same player.
     */
    private Map<Player, Runnable> progressTasks = new HashMap<Player, Runnable>();

    private TransitionSettings transitionSettings;
    private TouchSettings touchSettings;

    /**
     * The order of steps matters: mainScreen must be found before initPlColumns searches inside
     * it, and timeLeft must exist before TouchSettings receives it. The activity is cast to
     * ijingleProMain, so any other Activity type throws ClassCastException here.
     */
    public PlayersListManager(Activity mActivity) {
        this.mMainActivity = (ijingleProMain) mActivity;
        this.mainScreen = mActivity.findViewById(R.id.notelist);
        this.initPlColumns();
        // Placeholder size only; loadPlayers replaces it with one that uses the computed player
        // height.
        this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (UserUtils.isTablet) {
            this.timeLeft = new Time_LeftTablet(mActivity, this);
        } else {
            this.timeLeft = new Time_LeftPhone(mActivity, this);
        }

        this.touchSettings = new TouchSettings(timeLeft, this);
        this.transitionSettings = new TransitionSettings(mActivity, this);

        players = new Player[NR_PLAYERS];
        playerFc = new PlayerFc(this, mActivity);
        loadingScreen = new LoadingScreen(mActivity, this);
    }

    public void initPlColumns() {
        columnRootView = (ViewGroup) mainScreen.findViewById(R.id.main_columns);
        // Registering a listener, even an empty one, makes the column root clickable, so taps that
        // land on it are consumed there.
        columnRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Every size is derived from ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT, so the values are only
     * right once that static holds the measured height.
     */
    public void loadPlayers() {
        if (!UserUtils.isTablet) {
            if (ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT < 800) {
                PLAYERS_PER_COLUMN = 5;
            }
        }
        counter = 0;
        PlayerConst pConst = PlayerConst.getInstance();
        pConst.initTextSize();
        // Padding is computed after PLAYERS_PER_COLUMN may have been lowered above, so remainder
        // and height use the same row count.
        playerParentPadding = (ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT % PLAYERS_PER_COLUMN);
        int plHeight = ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT / PLAYERS_PER_COLUMN;
        pConst.setPlayerHeight(plHeight);
        mMainActivity.getFaderManager().setPlayerHeight(plHeight);
        // Places the fader one player height above the bottom of the column, over the last row
        // slot.
        mMainActivity.getFaderManager().setPlayerFaderPos(ResizeMainView.MAIN_PLAYERS_COLUMN_HEIGHT - plHeight);

        // Splits the screen width evenly among the visible columns, e.g. 1080 / 5 = 216 px per
        // player.
        int plWidth = Constants.screenWidth / NR_VISIBLE_COLUMNS;
        pConst.setPlayerWidth(plWidth);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, plHeight);

        // Only the first column load starts here, at position 0 because counter was reset above;
        // later columns are chained from the listener in addPlayers.
        addPlayers();
        loadingScreen.startProgress();
        setPlayersBg();
        ((ViewGroup) (columnRootView.getParent())).setPadding(0, 0, 0, playerParentPadding);
    }

    @Override
    public void addPlayers() {
        // Chains the column loads: load position 0, then on each finish counter goes 1, 2, 3, 4
        // and the next position loads; when the fifth finish brings counter to 5, the loading
        // screen hides and the activity is told the app has loaded.
        CreatePlayerViewInterface l = new CreatePlayerViewInterface() {
            @Override
            public void onColumnLoadFinished(RecyclerView listView) {
                counter++;
                if (counter >= NR_COLUMNS) {
                    loadingScreen.hideLoadingScreen();
                    mMainActivity.onAppLoadingFinish();
                } else {
                    loadColumnPlayer(counter, true, this);
                }
            }

            @Override
            public void onNewPlayerViewCreated(Player player, JingleColumn jCol) {
            }

            @Override
            public void onPlayerAnimFinish(int pos) {
                // Each finished player entry animation advances the loading screen progress by one
                // step.
                getLoadingInstance().updateProgress();
            }
        };
        loadColumnPlayer(counter, true, l);
    }

    @Override
    public MyMediaPlayer AddMediaPlayer(final int pos, final Player player) {
        MyMediaPlayer mp = null;
        try {
            mp = CommonMethods.createNewMediaPlayer(player.sound.getPath());

            float volR = (float) player.getRightVolume() / 100;
            float volF = (float) player.getLeftVolume() / 100;
            mp.setVolume(volF, volR, player.getMaxVolume());
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                // Playback begins only once preparation completes; timeLeft then recomputes the
                // longest remaining time across all players.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                    timeLeft.checkMaxTime(player, players);

                }
            });

            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onCompletionListener(player);
                }
            });

            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    Log.e("IJIGLE", "SeekTo listener");
                }
            });

            // A second media player for the same file; when the cue feature is purchased, both
            // seek to the cue-in time, so either one starts at the cue point.
            MyMediaPlayer secondMp = CommonMethods.createNewMediaPlayer(player.sound.getPath());
            if (Purchases.isCueEnabled()) {
                mp.seekTo(player.getCueSettings().getCueInTime());
                secondMp.seekTo(player.getCueSettings().getCueInTime());
            }

            player.setSecond(secondMp);
            player.setMainMp(mp);

            // The no-argument Handler binds to the calling thread's Looper; updateTime and
            // updateProgressBar both post their loops to this one handler through player.handler.
            Handler h = new Handler();
            player.handler = h;
            updateTime(player);
            // Saved so resume can cancel this progress loop later.
            progressTasks.put(player, updateProgressBar(player));
            checkLoop(player);
            mMainActivity.onNewPlayerStart();
        } catch (Exception e) {
            Log.d("IJIGLE->PlayerListManager_AddMediaPlayer", e.toString());
        }
        return mp;
    }

    @Override
    public boolean ignoreGlobalTransition(Player player) {
        boolean hasDucking = false;
        if (player.getDockingPresets() == null) {
            for (int i = 0; i < getActivePlayers().size(); i++) {
                if (getActivePlayers().get(i).getDockingPresets() != null) {
                    hasDucking = true;
                    break;
                }
            }
        } else {
            hasDucking = true;
        }
        return (SavePref.isIgnoreGlobalSettingsOn() && hasDucking) && Purchases.isDuckingEnabled();
    }

    /**
     * Self-rescheduling Runnable on the player's handler that maps the position into the cue
     * window: cue-in 2000, cue-out 12000 and position 7000 give 5000 of 10000, which
     * getProgressPercentage1000 turns into the bar value.
     */
    public Runnable updateProgressBar(final Player player) {
        final Handler mHandler = player.handler;
        Runnable mUpdatetask = new Runnable() {

            @Override
            public void run() {
                try {
                    // Views that cannot be updated yet are retried every 200 ms and invisible ones
                    // every 100 ms, so the loop survives scrolling and rebinding.
                    if (!player.canUpdateView()) {
                        mHandler.postDelayed(this, 200);
                    } else {
                        if (!player.isPlayerViewVisible()) {
                            mHandler.postDelayed(this, UPDATE_PROGRESS_PERIOD);
                        } else {
                            final View v = player.view;
                            ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
                            MyMediaPlayer mp = player.getCurrentMediaPlayer();
                            long totalDuration = player.getCueSettings().getCueOutTime(mp.getDuration()) - player.getCueSettings().getCueInTime();
                            long currentDuration = mp.getCurrentPosition() - player.getCueSettings().getCueInTime();
                            int progress = utils.getProgressPercentage1000(currentDuration, totalDuration);
                            progressBar.setProgress(progress);
                            // Playing reposts every 100 ms after checking the exit time; paused
                            // reposts every 400 ms; anything else is treated as finished, so the
                            // view is deselected, the player is reset and the loop is not posted
                            // again.
                            if (player.getCurrentMediaPlayer().isPlaying()) {
                                playerFc.checkExitTime(player);
                                mHandler.postDelayed(this, UPDATE_PROGRESS_PERIOD);
                            } else if (player.isPaused()) {
                                mHandler.postDelayed(this, UPDATE_PROGRESS_PERIOD * 4);
                            } else {
                                v.setSelected(false);
                                resetPlayer(player);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("Thread is running ", "UpdateProgressBar: " + e.toString());

                }
            }
        };

        // The first tick runs 40 ms after creation.
        mHandler.postDelayed(mUpdatetask, 40);
        return mUpdatetask;
    }

    /**
     * Every 500 ms while playing, writes elapsed and remaining time in the cue window; the loop
     * stops posting once the player is not playing, which is why resume starts a new one.
     */
    public void updateTime(final Player mPlayer) {
        final Handler mHandler = mPlayer.handler;
        final LoopPresets loop = mPlayer.getLoopSets();
        Runnable mUpdatetask = new Runnable() {

            @Override
            public void run() {
                try {
                    if (!mPlayer.canUpdateView()) {
                        mHandler.postDelayed(this, 500);
                    } else {
                        View v = mPlayer.view;
                        if (!mPlayer.isPlayerViewVisible()) {
                            mHandler.postDelayed(this, 500);
                        } else {
                            TextView duration = (TextView) v.findViewById(R.id.curr_time);
                            MyMediaPlayer mp = mPlayer.getCurrentMediaPlayer();
                            if (mp.isPlaying()) {

                                long totalDuration = mPlayer.getCueSettings().getCueOutTime(mp.getDuration()) - mPlayer.getCueSettings().getCueInTime();
                                // Clamped at zero so a position before cue-in, e.g. 1500 with
                                // cue-in 2000, shows 00:00 and not a negative time.
                                long currentDuration = Math.max(0, mp.getCurrentPosition() - mPlayer.getCueSettings().getCueInTime());
                                // For example, a total of 10000 ms with 4000 ms elapsed leaves
                                // 6000 ms.
                                long timeLeft = totalDuration - currentDuration;
                                String c_duration = utils.milliSecondsToTimer(currentDuration);
                                String t_duration = utils.milliSecondsToTimer(timeLeft);
                                // The next tick is posted before the text is set, so an exception
                                // in the updates below still leaves the loop running.
                                mHandler.postDelayed(this, 500);
                                duration.setText(Html.fromHtml("<font color=\"white\">" + c_duration + " </font> <font color=\"black\">/&nbsp;" + t_duration + "</font>"));
                                // state 5: the player is looping
                                if (mPlayer.state == Player.State.LOOPING) {
                                    TextView loop_time = (TextView) v.findViewById(R.id.loop_time);
                                    // Counts down to the loop end point, e.g. end 8000 at position
                                    // 6500 shows a minus sign followed by 1500 ms formatted.
                                    loop_time.setText("-" + utils.milliSecondsToTimer((long) (loop.getLoopEndPoint() - mp.getCurrentPosition())));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("IJIGLE", e.toString());
                    Log.v("Thread is running ", "player List manager updateTime");
                }
            }
        };
        mHandler.post(mUpdatetask);
    }

    /**
     * Marking the player as stopped by the user is what makes loopOnAutoplay stop restarting it;
     * the stop itself is done by touchSettings.
     */
    public void stop(MyMediaPlayer mp, int pos, View mView, boolean byTouch) {
        if (byTouch) {
            players[pos].setStoppedByUser();
        }
        touchSettings.stop(mp, players, mView, pos, mMainActivity);
    }

    /**
     * Requests made while MAX_PL_RUNNING players are active are dropped without notice; only touch
     * starts update the column's last started player, so autoplay starts leave it unchanged.
     */
    public void play(int pos, Player player, boolean fromTouch) {
        if (getActivePlayers().size() < MAX_PL_RUNNING) {
            if (fromTouch) {
                mJingleCol[player.column_nr].setLastStartedPlayer(player);
            }
            transitionSettings.transit(pos, player, getActivePlayers());
        }
    }

    /**
     * Removes the old progress task before posting a new one so two loops do not update the same
     * view, and restarts the time loop, which ended while paused. Loop settings are applied again
     * unless the loop was canceled, then max time and ducking are recomputed.
     */
    public void resume(Player player) {
        player.resume();
        player.view.clearAnimation();
        Runnable oldTask = progressTasks.get(player);
        if (oldTask != null && player.handler != null) {
            player.handler.removeCallbacks(oldTask);
        }
        progressTasks.put(player, updateProgressBar(player));
        updateTime(player);
        if (!player.isLoopCanceled()) {
            checkLoop(player);
        }
        timeLeft.checkMaxTime(player, getPlayers());
        transitionSettings.duck(player.position, player, getActivePlayers());
    }

    @Override
    public void onPause(int pos) {
        // Restores ducked players only if the paused player was the one doing the ducking.
        fadeInAfterDocking(getPlayer(pos));
    }

    /**
     * Throws NullPointerException if the slot at pos holds no player.
     */
    public MyMediaPlayer getMediaPlayer(int pos) {
        return this.players[pos].getCurrentMediaPlayer();
    }

    /**
     * Runs on the UI thread. The view is reset only while visible, but state, ducking fade-in,
     * stop, release and the autoplay step run in every case, with jumpNext last so it acts after
     * the finished player has been released.
     */
    private void resetPlayer(final Player player) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (player.isPlayerViewVisible()) {
                    player.view.clearAnimation();
                    View view = player.view;
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
                    // Shows the full cue window length, taken from the sound's stored duration
                    // rather than from a media player.
                    long time = player.getCueSettings().getCueOutTime(player.sound.getDuration()) - player.getCueSettings().getCueInTime();
                    view.setSelected(false);
                    TextView play_time = (TextView) view.findViewById(R.id.curr_time);
                    play_time.setText(Html.fromHtml("<font color=\"black\">00:00</font> <font color=\"white\">/&nbsp;" + utils.milliSecondsToTimer(time) + "</font>"));
                    TextView status = (TextView) view.findViewById(R.id.status);
                    status.setText("Ready");
                    ImageView duckImg = (ImageView) view.findViewById(R.id.duck_on);
                    duckImg.setSelected(false);
                    progressBar.setProgress(0);

                    playerFc.clearLoopAnimation(player);
                }
                timeLeft.resetPlayer();
                player.state = Player.State.READY;
                fadeInAfterDocking(player);

                player.stop();
                player.releasePlayers();
                jumpNext(player);

            }
        });
    }

    /**
     * Columns can be reordered, so the column view is found through the column's screen position;
     * autoplay runs only when the player allows a next step and that column's fader is not
     * showing.
     */
    public void jumpNext(Player player) {
        int colPos = ColumnOrder.getColumnPos(player.column_nr);
        ColumnView columnView = mMainActivity.getColumnOrderingManager().getColumnFromPos(colPos);
        if (player.canStartNext() && !mMainActivity.getFaderManager().isFaderShowed(columnView)) {
            Player next = AutoplayManager.getNextAutoplayPos(player, mJingleCol[player.column_nr]);
            player.jumpNext();
            if (next != null) {
                // Getting the same player back means the column autoplays it again, which waits
                // for its media player to clear before replaying; a null result ends autoplay.
                if (next == player) {
                    loopOnAutoplay(player);
                } else {
                    play(next.position, next, false);
                }
            }

        }
    }

    /**
     * Checks every 100 ms, after a first delay of 120 ms, until the player no longer has a current
     * media player, then plays it again; a user stop ends the polling without replaying.
     */
    public void loopOnAutoplay(final Player player) {
        final Handler handler = new Handler();

        Runnable mUpdatetask = new Runnable() {
            @Override
            public void run() {
                if (!player.isStoppedByUser()) {
                    if (player.getCurrentMediaPlayer() == null) {
                        play(player.position, player, false);
                    } else {
                        handler.postDelayed(this, 100);
                    }
                }
            }
        };

        handler.postDelayed(mUpdatetask, 120);
    }

    @Override
    public void stopAllPlayers() {
        timeLeft.stopAllPlayers();
    }

    @Override
    public Player[] getPlayers() {
        return players;
    }

    /**
     * For each column child, sets that column's slice of the shared background and tiles the
     * empty-player image vertically, resized with the player height and width, so each row shows
     * one tile.
     */
    public void setPlayersBg() {
        Bitmap semitrans = BitmapFactory.decodeResource(mMainActivity.getResources(), R.drawable.player_empty_img);
        semitrans = BitmapUtils.getResizedBitmap(semitrans, PlayerConst.getInstance().getPlayerHeight(), PlayerConst.getInstance().getPlayerWidth());
        for (int i = 0; i < columnRootView.getChildCount(); i++) {
            View mView = columnRootView.getChildAt(i).findViewById(R.id.scrollView);
            ImageView bg = columnRootView.getChildAt(i).findViewById(R.id.bg);
            Bitmap bgImg = getColumnBg(i, R.drawable.players_bg_img, mMainActivity);
            bg.setImageBitmap(bgImg);
            BitmapDrawable drawable1 = new BitmapDrawable(semitrans);
            drawable1.setTileModeY(Shader.TileMode.REPEAT);
            mView.setBackgroundDrawable(drawable1);
        }
    }

    /**
     * Per-sound settings are read from the database by sound id and column number, and the array
     * slot follows the column stride, e.g. column 2, row 3 gives 2 * 40 + 3 = 83.
     */
    public void loadSinglePlayerInColumn(int columnPos, int playerPos, JingleSound sound) {
        int columnNr = ColumnOrder.getColumnNrFromPos(columnPos);
        final View columnView = mMainActivity.getColumnOrderingManager().getColumnFromPos(columnPos);
        RecyclerView rv = (RecyclerView) columnView.findViewById(R.id.scrollView);

        Player newPlayer = new Player();
        newPlayer.sound = sound;
        newPlayer.sound.setDuration(CreatePlayers.getJingleDuration(sound));
        newPlayer.sound.setPosition(playerPos);
        newPlayer.setDockingPresetPos(DBHandler.getPlayerDock(sound.getId(), columnNr));
        newPlayer.setPanValue(DBHandler.getPlayerPanValue(sound.getId(), columnNr));
        newPlayer.setMaxVol(DBHandler.getPlayerVolume(sound.getId(), columnNr));
        newPlayer.looping = DBHandler.getLoopingSets(sound.getId(), columnNr);
        newPlayer.setCueSettings(DBHandler.getCueSettings(sound.getId(), columnNr));
        newPlayer.column_nr = columnNr;
        newPlayer.position = (MAX_PLAYERS_PER_COLUMN * columnNr) + playerPos;
        this.setPlayer(newPlayer.position, newPlayer);

        TextView cat_name = (TextView) columnView.findViewById(R.id.category_name);
        String cName = "";
        // Keeps the label up to and including "(" and appends the new count, so "Drums (4)" with
        // playerPos 4 becomes "Drums (5)"; this depends on the "Name (count)" format written in
        // onCategoryLoaded.
        if (!cat_name.getText().toString().equalsIgnoreCase("")) {
            cName = cat_name.getText().toString().substring(0, cat_name.getText().toString().indexOf("(") + 1);
        }
        cName += (playerPos + 1) + ")";
        cat_name.setText(cName);
        LinearLayoutManager lManager = (LinearLayoutManager) rv.getLayoutManager();
        int lastVisiblePos = lManager.findLastCompletelyVisibleItemPosition();
        Log.e("playersList manager", " last visible position is : " + lastVisiblePos + "  and this position is " + playerPos);
        // The insert is animated only when the new row falls within the last fully visible
        // position, so rows added off screen appear without animation.
        if (lastVisiblePos >= playerPos) {
            ((CreatePlayersAdapter) rv.getAdapter()).notifyItemInsertedAtBottomWithAnimation(newPlayer);
        } else {
            ((CreatePlayersAdapter) rv.getAdapter()).notifyItemInsertedAtBottomWithoutAnimation(newPlayer);
        }
    }

    /**
     * Closes the column's fader and stops its players before rebuilding. Without a saved preset
     * the column gets an empty list and reports finished at once; otherwise CreatePlayers builds
     * it from the preset plus the column's unordered players and reports back through the
     * callbacks below.
     */
    public void loadColumnPlayer(final int columnPos, final boolean animate, final CreatePlayerViewInterface listener) {
        mMainActivity.getFaderManager().closeFader(columnPos);
        final int columnNr = ColumnOrder.getColumnNrFromPos(columnPos);
        mMainActivity.stopAllColumnPlayers(columnNr, new ArrayList<>());
        final View columnView = mMainActivity.getColumnOrderingManager().getColumnFromPos(columnPos);

        int selected_preset = SavePref.getColumnPreset(columnNr);
        Presets preset = DBHandler.getPreset(columnNr, selected_preset);
        final CreatePlayers task = new CreatePlayers();
        final RecyclerView rv = (RecyclerView) columnView.findViewById(R.id.scrollView);
        // Wraps the caller's listener: each new view gets its event handlers attached, and after
        // the column loads, the volume fader is shown when that feature is purchased.
        final CreatePlayerViewInterface lList = new CreatePlayerViewInterface() {
            @Override
            public void onColumnLoadFinished(RecyclerView listView) {
                if (listener != null) {
                    listener.onColumnLoadFinished(listView);
                }
                if (Purchases.isVolControlEnabled()) {
                    mMainActivity.getFaderManager().showFaderVol(columnPos, true);
                }
            }

            @Override
            public void onNewPlayerViewCreated(Player player, JingleColumn j) {
                setPlayerEventListener(player.position, player.view, player.isEmpty(), j);
                if (listener != null) {
                    listener.onNewPlayerViewCreated(player, j);
                }
            }

            @Override
            public void onPlayerAnimFinish(int pos) {
                if (listener != null) {
                    listener.onPlayerAnimFinish(pos);
                }
            }
        };

        CreatePlayers.CreateNewPlayersInterface l = new CreatePlayers.CreateNewPlayersInterface() {
            @Override
            public void onResult(JingleColumn jCol) {
                // Stored by the column number carried in the result, which may differ from the
                // screen position after reordering.
                mJingleCol[jCol.getColNr()] = jCol;
                task.createList(rv, jCol, lList, animate, mMainActivity);
                // With animation, the loading progress drives the finish callback; without it, the
                // finish is reported at once with a null list view.
                if (animate) {
                    task.startLoadingProgress(lList, jCol.getPlayers().size(), columnView);
                } else {
                    lList.onColumnLoadFinished(null);
                }
            }

            @Override
            public void onNewPlayerCreated(Player player) {
                // Each created player is stored in the shared array at its computed position.
                setPlayer(player.position, player);
            }

            @Override
            public void onCategoryLoaded(Category c) {
                final TextView cat_name = (TextView) columnView.findViewById(R.id.category_name);
                String cName = "";
                if (c == null) {
                    cName = "";
                } else {
                    // Builds the "Name (count)" label from the database count; the text is set
                    // through runOnUiThread.
                    cName = c.getName() + " (" + String.valueOf(DBHandler.getCategoryJingleNumber(c.getID())) + ")";
                }
                final String n = cName;
                mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cat_name.setText(n);
                    }
                });
            }

            @Override
            public void onPlayerMove(int fromPos, int toPos, Player pl) {
                PlayersListManager.this.onPlayerMove(fromPos, toPos, pl);
            }
        };

        if (preset == null) {
            ((TextView) columnView.findViewById(R.id.category_name)).setText("");
            JingleColumn c = new JingleColumn(columnNr);
            CreatePlayerViewInterface list = new CreatePlayerViewInterface() {

                @Override
                public void onColumnLoadFinished(RecyclerView listView) {

                }

                @Override
                public void onNewPlayerViewCreated(Player player, JingleColumn col) {
                    setPlayerEventListener(player.position, player.view, player.isEmpty(), col);
                }

                @Override
                public void onPlayerAnimFinish(int pos) {

                }
            };
            task.createEmptyList(rv, this.mMainActivity, c, list);
            task.hideLoadingProgress(columnView);
            // The empty column still reports finished so the addPlayers chain moves on to the next
            // column.
            if (listener != null) {
                listener.onColumnLoadFinished(rv);
            }
        } else {
            task.create(preset, l, new ArrayList<Player>(unorderedPlayers.get(columnNr)));
        }
    }

    @Override
    public void onPlayerMove(int fromPos, int toPos, Player pl) {

    }

    @Override
    public ArrayList<JingleSound> getJingleList(Presets preset) {
        // A null preset yields an empty list, never null.
        ArrayList<JingleSound> jingles = null;
        if (preset != null) {
            jingles = DBHandler.getCategoryAudio(preset.getCategoryId());
        } else {
            jingles = new ArrayList<JingleSound>();
        }
        return jingles;
    }

    @Override
    public void setPlayerEventListener(final int position, View view, final boolean isEmpty, final JingleColumn jCol) {
        if (!isEmpty) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerViewTag tag = (PlayerViewTag) v.getTag();
                    if (!isColumnMoving() && !isColumnAnimating() && (!tag.getTwoFingersTouch())) {
                        if (!isEmpty) {
                            playerFc.onPlayerClick(v, position);
                        }
                    }
                    if (isEmpty && !isColumnMoving() && !isColumnAnimating()) {
                        mMainActivity.showImportPopup(jCol);
                    }
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PlayerViewTag tag = (PlayerViewTag) v.getTag();
                    if (!(tag.getTwoFingersTouch()) && !isColumnMoving()) {
                        // The long click opens advanced settings only when the button animation is
                        // not already running; the pro version fades out just this player to READY
                        // and marks it as user-stopped, while other versions stop every player.
                        boolean running = mMainActivity.buttonControl.animation.isRunning;
                        if (!running) {
                            mMainActivity.buttonControl.animation.animate(0, 2);
                            mMainActivity.advSettings.setPlayer(players[position], position);

                            if (Purchases.isProVersion()) {
                                Player p = players[position];
                                p.getVolManager().fadeOut(p.getVolManager().defaultFadeOutListener, 0, PlayerVolManager.DEFAULT_FADE_DURATION, Player.State.READY);
                                p.setStoppedByUser();
                            } else {
                                stopAllPlayers();
                            }
                        }
                    } else {
                        v.setPressed(false);
                    }

                    // Returning true consumes the long click, so no regular click follows it.
                    return true;
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch handler's result decides whether the event is consumed; when it
                    // returns true, the view's own click and long-click handling does not run.
                    return playerFc.handleTouch(event, players[position]);
                }
            });
        } else {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEmpty && !isColumnMoving() && !isColumnAnimating()) {
                        mMainActivity.showImportPopup(jCol);
                    }
                }
            });
        }
    }

    public void startPlayerAnima(View view, int position) {
        // Loads a new copy of the slide animation on every call and keeps the last one in
        // slideAnim.
        slideAnim = AnimationUtils.loadAnimation(mMainActivity, R.anim.slide_left_to_right);
        view.startAnimation(slideAnim);
    }

    public void fadeInAfterDocking(Player player) {
        // Acts only when the given player is the current ducking player: every ducked active
        // player has its timers canceled, fades back in over that preset's fade-in time, and loses
        // its duck flag. An exception is logged and leaves the remaining players as they are.
        if (player == transitionSettings.getDuckingPlayer()) {
            DuckingPresets dockPreset = player.getDockingPresets();
            try {
                ArrayList<Player> activeMp = getActivePlayers();
                for (int i = 0; i < activeMp.size(); i++) {
                    Player p = activeMp.get(i);
                    if (p.duck == true) {
                        p.cancelDuckingTimers();
                        p.getVolManager().fadeIn(p.getVolManager().defaultFadeInListener, dockPreset.getFadeInTime());
                        p.duck = false;
                    }
                }
            } catch (Exception e) {
                Log.d("IJIGLE", e.toString());
            }
        }
    }

    @Override
    public Player getPlayer(int pos) {
        return players[pos];
    }

    public ArrayList<Player> getColumnPlayers(int column) {
        ArrayList<Player> list = new ArrayList<Player>();
        // Scans the column's stride of slots, e.g. column 1 covers indexes 40 to 79, and skips
        // empty ones.
        int s = column * MAX_PLAYERS_PER_COLUMN;
        for (int sndIdx = 0 + (s); sndIdx < MAX_PLAYERS_PER_COLUMN + (s); sndIdx++) {
            Player p = getPlayer(sndIdx);
            if (getPlayer(sndIdx) != null) {
                list.add(p);
            }
        }
        return list;
    }

    @Override
    public void setPlayer(int pos, Player player) {
        players[pos] = player;
    }

    @Override
    public int playersPerColumn() {
        // Returns the array stride of 40, not the number of visible rows.
        return MAX_PLAYERS_PER_COLUMN;
    }

    @Override
    public LoadingScreen getLoadingInstance() {
        return loadingScreen;
    }

    @Override
    public void onDuckingExit(Player player) {
        fadeInAfterDocking(player);
    }

    public void onCompletionListener(Player player) {
        // Completion takes the same reset path as the end branch of the progress loop.
        resetPlayer(player);
    }

    public void onDestroy() {
        try {
            // After this, any method that indexes players throws NullPointerException.
            players = null;
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public void checkLoop(Player mPlayer) {
        // Looping is applied only when the player's loop set is enabled and the activity reports
        // the looping product as enabled.
        if (mPlayer.getLoopSets().isLooping() && mMainActivity.isProductsEnabled("looping123456")) {
            playerFc.setMpLooping(mPlayer.position);

        }
    }

    public boolean isColumnMoving() {
        // Only the last child of the column root is checked, and it must be a ColumnView or the
        // cast throws.
        ColumnView columnView = (ColumnView) columnRootView.getChildAt(columnRootView.getChildCount() - 1);
        return columnView.isMoving();
    }

    public boolean isColumnAnimating() {
        ColumnView columnView = (ColumnView) columnRootView.getChildAt(columnRootView.getChildCount() - 1);
        return columnView.isAnimating();
    }

    public void setUnorderedPlayers(Multimap<Integer, Player> pls) {
        for (Player player : pls.values()) {
            // Clears the slot of each given player so it is absent until loadColumnPlayer rebuilds
            // its column from this map.
            players[player.position] = null;
        }
        unorderedPlayers = pls;
    }

    /**
     * A player counts as active when its slot is filled and it has a current media player; each
     * call builds a new list in slot order.
     */
    public ArrayList<Player> getActivePlayers() {
        ArrayList<Player> activePlayers = new ArrayList<Player>();
        for (int i = 0; i < players.length; i++) {
            Player p = players[i];
            if (p != null) {
                if (p.getCurrentMediaPlayer() != null) {
                    activePlayers.add(p);
                }
            }
        }
        return activePlayers;
    }

    // Cuts the shared background image into five equal slices and returns the slice for the given column
    public static Bitmap getColumnBg(int pos, int bgResId, Context context) {
        Bitmap bmpAllBg = BitmapFactory.decodeResource(context.getResources(), bgResId);
        // Integer division drops leftover pixels: a 1003 px image gives 200 px slices, and pos 2
        // starts at x 400. pos must be 0 to 4, or createBitmap throws IllegalArgumentException.
        int partWidth = bmpAllBg.getWidth() / 5;
        Bitmap bmp = Bitmap.createBitmap(bmpAllBg, pos * partWidth, 0, partWidth, bmpAllBg.getHeight());
        return bmp;
    }
}
