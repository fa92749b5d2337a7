/*
 * Drives the loading progress bar for the jingles of all player columns. startProgress shows the
 * progress UI and starts a background thread that, for each column, loads the saved preset, asks
 * the listener for its jingle list and adds the list's size to jingleNumber. Each updateProgress
 * call then advances a position counter and converts it to a percentage, but only after the thread
 * has finished counting. getColumnPreset returns the preset loaded for a column, or null.
 */
package com.seltaren.ijinglelibrary.ui;

import android.app.Activity;

import com.seltaren.ijinglelibrary.DB.DBHandler;
import com.seltaren.ijinglelibrary.engine.AppLoading;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.interfaces.AddMediaPlayerInterface;
import com.seltaren.ijinglelibrary.model.Presets;

import java.util.ArrayList;

public class LoadingScreen {
    private Presets[] presetArray = new Presets[PlayersListManager.NR_COLUMNS];
    private ArrayList[] table = new ArrayList[PlayersListManager.NR_COLUMNS];
    private ijingleProMain mActivity;
    /**
     * Volatile because the loader thread writes these and updateProgress reads them on another
     * thread.
     */
    private volatile boolean mIsProgress = false;
    private volatile int jingleNumber;
    private int position;
    private AddMediaPlayerInterface listener;

    public LoadingScreen(Activity mActivity, AddMediaPlayerInterface listener) {
        this.mActivity = (ijingleProMain) mActivity;
        this.listener = listener;
    }

    public void hideLoadingScreen() {
        AppLoading.hide(mActivity);
    }

    private void getJingleNumber() {
        mIsProgress = false;
        Thread t = new Thread(new Runnable() {
            public void run() {
                jingleNumber = 0;
                for (int i = 0; i < PlayersListManager.NR_COLUMNS; i++) {
                    int preset_id = SavePref.getColumnPreset(i);
                    presetArray[i] = DBHandler.getPreset(i, preset_id);
                    table[i] = listener.getJingleList(presetArray[i]);
                    jingleNumber += table[i].size();
                }
                // Set only after every column is counted, so updateProgress never divides by a
                // partial total.
                mIsProgress = true;
            }
        });
        t.start();

    }

    /**
     * Returns null for an out-of-range column, and also before the loader thread has filled that
     * slot.
     */
    public Presets getColumnPreset(int columnPos) {
        Presets presets = null;
        try {
            presets = presetArray[columnPos];
        } catch (ArrayIndexOutOfBoundsException e) {
        }
        return presets;
    }


    public void startProgress() {
        AppLoading.showProgress(mActivity, true);
        getJingleNumber();

    }

    public void updateProgress() {
        // Guards against division by zero. For example, with 40 jingles the fifth call gives
        // position 5 and 500/40 = 12 percent, using integer division.
        if (jingleNumber >= 1 && mIsProgress ) {
            position++;
            int c_progress = (position * 100) / jingleNumber;
            AppLoading.setProgress(mActivity, c_progress);
        }
    }

}
