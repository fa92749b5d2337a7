/*
 * Drives the advanced settings screen for one jingle player. The constructor builds the volume,
 * ducking, looping and cue sub-controllers, picking tablet or phone variants. setPlayer then hands
 * the chosen player to each of them. Tabs and click listeners are wired by a task posted 200 ms
 * after OnResume, so tabControl, title and the back listener stay unset until that task runs.
 * Callbacks for loop points, cue times and playback come back here and are routed to DBHandler or
 * to a sibling controller. onBackPressed stops playback and passes the player to PlayerFc's
 * ducking, looping and time setters before the screen animates away.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerFc;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.ScreensAnimation;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.IJingleScreenInterface;
import com.seltaren.ijinglelibrary.interfaces.PlayerSettingsInterface;
import com.seltaren.ijinglelibrary.interfaces.TabChangesInterface;
import com.seltaren.ijinglelibrary.model.Player;
import com.seltaren.ijinglelibrary.ui.TabControlers;
import com.seltaren.ijinglelibrary.ui.advance_settings.waveform.Const;
import com.seltaren.ijinglelibrary.ui.main.ReloadMain;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utilities;
import com.seltaren.ijinglelibrary.utils.Utils;

import java.io.File;

public class AdvanceSettings implements TabChangesInterface, PlayerSettingsInterface, CueController.CueControllerListener,
        IJingleScreenInterface {

    /**
     * Tab indices shared by onTabChange and getContentView. TABS_COUNT must equal the number of
     * these constants, because it is passed to TabControlers.
     */
    public static final int VOLUME_CONTENT = 0;
    public static final int DUCKING_CONTENT = 1;
    public static final int LOOPING_CONTENT = 2;
    public static final int AUTO_CUE_CONTENT = 3;

    public static final int TABS_COUNT = 4;


    private Activity mActivity;
    public TabControlers tabControl;

    public ijingleProMain mainClass;
    PlayerSettings playerSettings;
    Animation fade_in, fade_out;
    public Player player;
    public VolumeControl volControl;
    private View back;
    private TextView title;
    View mView;

    public int playerPos;
    public Ducking ducking;
    public static int VOLUME = 100;
    private CueController mCue;
    public ReloadMain reloadMain;
    ScreensAnimation animation;

    Looping loop;

    private TextView footerText;
    private View goProExtraText;
    private View goPro;
    private TextView duckingInfo;


    /**
     * The activity must be an ijingleProMain, because the animation listener and the fader manager
     * are taken from it. The loop controller is built from playerSettings and then registered back
     * into it, so each one can reach the other.
     */
    public AdvanceSettings(ijingleProMain mActivity) {
        this.mActivity = mActivity;
        this.mainClass = mActivity;
        mView = mActivity.findViewById(R.id.notelist3);
        animation = mainClass.getAnimationListener();

        this.volControl = new VolumeControl(mActivity, this);
        if (UserUtils.isTablet) {
            playerSettings = new PlayerSettingsTablet(mActivity, this);
            ducking = new DuckingTablet(mActivity);
            mCue = new CueControllerTablet(mActivity);
        } else {
            playerSettings = new PlayerSettings(mActivity, this);
            ducking = new DuckingPhone(mActivity);
            mCue = new CueControllerPhone(mActivity);
        }
        mCue.setListener(this);
        loop = new Looping(mActivity, playerSettings);
        playerSettings.setLoopControler(loop);

        footerText = (TextView) mView.findViewById(R.id.footerText);
        goProExtraText = mView.findViewById(R.id.goProExtraText);
        goPro = mView.findViewById(R.id.goPro);

        // The go-pro button is looked up with a null check, so a layout may leave it out. Clicking
        // it calls Utils.goToApp with the given package name.
        if (goPro != null) {
            goPro.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Utils.goToApp(AdvanceSettings.this.mActivity, "com.seltaren.ijingle");
                }
            }
            );
        }

        duckingInfo = (TextView) mView.findViewById(R.id.ducking_info);
        // Only the path is computed here, under the app's private files directory. It is published
        // through the static Const.TEMP_FILE_LOCATION for the waveform code to use.
        File file = new File(mActivity.getFilesDir(), "tempwav.wav");
        Const.TEMP_FILE_LOCATION = file.getAbsolutePath();

    }


    public void OnCreate() {
    }

    public void OnResume() {

        // Tabs, listeners and the title view are set up inside this delayed task. setPlayer writes
        // to title and onProgressUpdate reads tabControl, so both must only run after this task
        // has executed.
        Runnable timerRunnable = new Runnable() {

            @Override
            public void run() {
                tabControl = new TabControlers(mActivity, AdvanceSettings.this, mView, TABS_COUNT);
                tabControl.initTabs();
                initListeners();
                volControl.initListeners();
                playerSettings.initListener();
                title = (TextView) mView.findViewById(R.id.title_file);
                ducking.initListeners();
                loop.initListeners();
                mCue.initListeners();
            }
        };
        // A no-argument Handler binds to the calling thread's Looper, so OnResume must be called
        // on a thread that has one, such as the UI thread.
        new Handler().postDelayed(timerRunnable, 200);
    }

    public void OnDestroy() {
        // Any exception from stopMusic is logged and swallowed, so that stopWaveLoading below
        // still runs.
        try {
            playerSettings.stopMusic();
        } catch (Exception e) {
            Log.d("Close Advance Settind dbHandler exception", e.toString());
        }
        mCue.stopWaveLoading();
    }

    /**
     * The player must be given to playerSettings before startMp is called. The title is set
     * through runOnUiThread, so this method can be called from a background thread.
     */
    public void setPlayer(final Player player, int playerPos) {
        this.player = player;
        this.playerPos = playerPos;

        volControl.setPlayer(player);
        ducking.setPlayer(player);
        playerSettings.setPlayer(player);
        playerSettings.startMp();
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                title.setText(player.sound.getTitle());
            }
        });
        loop.setPlayer(player);
        mCue.setJingle(player);
    }


    /**
     * Shows the ducking info only on the ducking tab and toggles the purchase footer for the
     * chosen tab. For example, pos 1 with ducking not purchased makes duckingInfo visible and puts
     * the buy_duc string in the footer. The cue tab also calls mCue.onOpen every time it is
     * selected.
     */
    @Override
    public void onTabChange(int pos, boolean ignoreAnimation) {
        Utilities.closeKeyBoard(mActivity);


        switch (pos) {
            case VOLUME_CONTENT:
                duckingInfo.setVisibility(View.INVISIBLE);
                if (Purchases.isVolControlEnabled()) {
                    showBuyProText(false, null);
                } else {
                    showBuyProText(true, mActivity.getString(R.string.buy_vol));
                }
                break;
            case DUCKING_CONTENT:
                duckingInfo.setVisibility(View.VISIBLE);
                if (Purchases.isDuckingEnabled()) {
                    showBuyProText(false, null);
                } else {
                    showBuyProText(true, mActivity.getString(R.string.buy_duc));
                }
                break;
            case LOOPING_CONTENT:
                duckingInfo.setVisibility(View.INVISIBLE);
                if (Purchases.isLoopingEnabled()) {
                    showBuyProText(false, null);
                } else {
                    showBuyProText(true, mActivity.getString(R.string.buy_loo));
                }
                break;
            case AUTO_CUE_CONTENT:
                duckingInfo.setVisibility(View.INVISIBLE);
                mCue.onOpen();
                if (Purchases.isCueEnabled()) {
                    showBuyProText(false, null);
                } else {
                    showBuyProText(true, mActivity.getString(R.string.buy_cue));
                }
                break;

            default:
                break;
        }

    }

    @Override
    public View getContentView(int position) {

        View currentContent = null;
        switch (position) {
            case VOLUME_CONTENT:
                currentContent = mActivity.findViewById(R.id.volume_layout);
                break;
            case DUCKING_CONTENT:
                currentContent = mActivity.findViewById(R.id.ducking_layout);
                break;
            case LOOPING_CONTENT:
                currentContent = mActivity.findViewById(R.id.looping_layout);
                break;

            case AUTO_CUE_CONTENT:
                currentContent = mActivity.findViewById(R.id.auto_cue_layout);
                break;
            default:
                break;
        }

        return currentContent;
    }

    public void initListeners() {
        back = mView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Dereferences player, so setPlayer must have run first. Playback is stopped before the
     * PlayerFc setters and the fader gain refresh, and the cue controller is closed last.
     */
    public void onBackPressed() {
        playerSettings.onClose();
        ducking.presetTitle.setEnabled(false);
        animation.animate(2, 0);
        if (player.isPlaying()) {

            player.getCurrentMediaPlayer().stop();
        }

        PlayerFc.setPlayerDucking(player);
        PlayerFc.setPlayerLooping(player);
        PlayerFc.setPlayerTime(player);
        mainClass.getFaderManager().refreshGainValue(player);
        mCue.onClose();

    }

    public TabControlers getTabControler() {
        return tabControl;
    }

    /**
     * On the cue tab the full waveform update runs, which scrolls and sets progress. On other tabs
     * the cue controller only records the position, so it stays in sync when that tab is opened.
     */
    @Override
    public void onProgressUpdate(int current) {
        if (tabControl.getCurrentPos() == AUTO_CUE_CONTENT) {
            mCue.updateWaveform(current);
        } else {
            mCue.setCurrentPlayerPosition(current);
        }
    }


    @Override
    public void onLoopEndChange(int jingle_id, int time, int level) {
        // The save and the UI update share one try block. If the database save throws, the loop
        // progress is not moved and the error is only printed.
        try {
            DBHandler.saveEndPoint(jingle_id, time, level);
            loop.setLoopProgress(time, Looping.LOOP_END_POINT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoopStartChange(int jingle_id, int time, int level) {
        try {
            DBHandler.saveStartPoint(jingle_id, time, level);
            loop.setLoopProgress(time, Looping.LOOP_START_POINT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onLoopStateChange(int jingle_id, boolean loopState, int level) {
        // This call is not wrapped in a try block, unlike the loop start and end handlers, so
        // exceptions propagate to the caller.
        DBHandler.saveLoopState(jingle_id, loopState, level);
    }

    @Override
    public void onPlayerStop() {
        // Resets the waveform and progress to position zero when playback stops.
        mCue.updateWaveform(0);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPlay() {
        // Unlocks the wave position, which lets updateWaveform auto-scroll to follow playback
        // again.
        mCue.lockWavePos(false);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onCueTimeChange(int cueStart, int cueEnd) {
        // Forwards new cue in and out times to the player settings, so the loop positions follow
        // the cue points.
        playerSettings.refheshLoopPos(cueStart, cueEnd);
    }

    @Override
    public void onCueStateChange(int state) {
    }

    @Override
    public void onScreenOpen() {
        // Reapplies the current tab's visibility and purchase state each time the screen opens.
        onTabChange(tabControl.getCurrentPos(), true);
    }

    @Override
    public void onScreenClose() {

    }

    @Override
    public void onScreenVisible(int newScreenPos) {

    }

    /**
     * Has an effect only on tablets; on phones it does nothing. When hiding, the footer texts
     * become INVISIBLE and keep their space, while goPro becomes GONE. The text argument is
     * ignored when show is false.
     */
    public void showBuyProText(boolean show, String text) {
        if (UserUtils.isTablet) {
            if (show) {
                footerText.setVisibility(View.VISIBLE);
                goPro.setVisibility(View.VISIBLE);
                goProExtraText.setVisibility(View.VISIBLE);
                footerText.setText(text);
            } else {
                footerText.setVisibility(View.INVISIBLE);
                goPro.setVisibility(View.GONE);
                goProExtraText.setVisibility(View.INVISIBLE);
            }
        }
    }

}
