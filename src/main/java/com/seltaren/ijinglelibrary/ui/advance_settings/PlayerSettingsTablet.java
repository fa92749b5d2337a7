/*
 * Drives two level-meter progress bars from the FFT data of whichever of the two looping media
 * players is currently active, on top of the base player settings. Play attaches one capture
 * object to each player. Only the first capture keeps running, and onPlayerLoop swaps which
 * capture runs each time the active player changes. Stopping stops both captures at once but
 * defers their release by 100 ms through pendingRelease. A play call inside that window cancels
 * the deferred task and runs it immediately, so both captures are released before they are
 * attached again.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings;

import android.app.Activity;
import android.widget.ProgressBar;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.AudioCaptureInterface;
import com.seltaren.ijinglelibrary.interfaces.PlayerSettingsInterface;
import com.seltaren.ijinglelibrary.utils.AudioCapture2;
import com.seltaren.ijinglelibrary.utils.AudioData;
import com.seltaren.ijinglelibrary.utils.FFTData;

public class PlayerSettingsTablet extends PlayerSettings implements
        AudioCaptureInterface {
    private ProgressBar leftVU;
    private ProgressBar rightVU;

    private AudioCapture2 audioCapture = new AudioCapture2(this);
    private AudioCapture2 audiocapture2 = new AudioCapture2(this);
    /**
     * The deferred release posted by stopMusic; play clears it after running it.
     */
    private Runnable pendingRelease;

    public PlayerSettingsTablet(Activity mActivity,
            PlayerSettingsInterface listener) {
        super(mActivity,listener);
    }

    @Override
    public void initListener() {
        super.initListener();
        leftVU = (ProgressBar) mView.findViewById(R.id.progressBar1);
        rightVU = (ProgressBar) mView.findViewById(R.id.progressBar2);
    }

    @Override
    public void startMp() {
        audioCapture.stop();
        audioCapture.release();
        audiocapture2.stop();
        audiocapture2.release();
        super.startMp();
    }

    @Override
    public void play() {
        // If play follows stopMusic within 100 ms, the posted release has not run yet, so it is
        // removed from the handler and executed now, before autoUpdate reattaches the captures.
        if (pendingRelease != null) {
            handler.removeCallbacks(pendingRelease);
            pendingRelease.run();
            pendingRelease = null;
        }
        super.play();
        try {
            audioCapture.autoUpdate(loopMediaPlayer1);
            audiocapture2.autoUpdate(loopMediaPlayer2);
            // Only the first player's capture runs after play; the second starts when onPlayerLoop
            // switches to PLAYER_LOOP_2.
            audiocapture2.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopMusic() {
        audioCapture.stop();
        audiocapture2.stop();
        
        handler.postDelayed(pendingRelease = new Runnable() {
            
            @Override
            public void run() {
                audioCapture.stop();
                audioCapture.release();
                audiocapture2.stop();
                audiocapture2.release();
            }
        }, 100);
        super.stopMusic();

    }

    @Override
    protected void onPlayerLoop() {
        super.onPlayerLoop();
        switch (currentPlayer) {
        case PLAYER_LOOP_1:
            audiocapture2.stop();
            audioCapture.start();
            break;
        case PLAYER_LOOP_2:
            audioCapture.stop();
            audiocapture2.start();
            break;

        default:
            break;
        }
    }

    @Override
    public void onAudioDataUpdate(AudioData audioData) {
        // intentionally left blank
    }

    @Override
    public void onFftDataUpdate(FFTData fftData) {
        int averageVal = AudioCapture2.getFFTaverageValue(fftData, 4);
        // Scales the meter by the volume setting: VOLUME 100 gives vol 100, so an average of 60
        // shows 60, while VOLUME 0 gives vol 50, so the same average shows 30.
        int vol = (int) (50 + AdvanceSettings.VOLUME * 0.5);
        int real_val = averageVal * vol/100;
        leftVU.setProgress(real_val);
        rightVU.setProgress(real_val);
    }

}
