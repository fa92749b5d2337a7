/*
 * Attaches an Android Visualizer to a MediaPlayer's audio session and turns its captures into
 * AudioData and FFTData. autoUpdate installs a capture listener that pushes every waveform and FFT
 * frame to the AudioCaptureInterface. setMediaPlayerToCapture instead builds a visualizer with no
 * listener, to be polled through getFFTData and getWaveForm after start. Only one Visualizer is
 * held at a time; release frees it and nulls the field, which isRelesed reports, and the helper
 * methods reduce a frame to a single decibel figure.
 */
package com.seltaren.ijinglelibrary.utils;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import com.seltaren.ijinglelibrary.interfaces.AudioCaptureInterface;

/**
 * Event handling for Visualizer.
 *
 */
public class AudioCapture2 {

    private static final int MIN_DB_VAL = -10;
    private FFTData fftData;
    private AudioData audioData;
    /**
     * Null before the first setup and after release; every method either checks it or catches the
     * resulting NullPointerException.
     */
    private Visualizer mVisualizer;
    private int currentFrequency;
    private int currentWaveForm;
    private AudioCaptureInterface listener;

    public AudioCapture2(AudioCaptureInterface listener) {
        this.listener = listener;
    }

    /**
     * Links the visualizer to a player
     *
     * @param mediaPlayer - mediaPlayer to listen to
     */
    public void autoUpdate(MediaPlayer mediaPlayer) throws Exception {
        if (mediaPlayer == null) {
            throw new NullPointerException("Cannot link to null MediaPlayer");
        }
        // An existing visualizer is kept as is, so attaching to a different player needs release
        // first.
        if (mVisualizer != null)
            Log.d("Visualizer already created", "");
        // Create the Visualizer object and attach it to our media player.
        else {
            mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // Index 1 of getCaptureSizeRange is the largest allowed capture size, so each frame
            // carries the most samples available.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Captures at half the maximum rate, with both the waveform and the FFT callbacks
            // turned on.
            mVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                          int samplingRate) {
                            updateAudioData(bytes);
                        }

                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                            updateFftData(bytes);

                        }
                    }

                    , Visualizer.getMaxCaptureRate() / 2, true, true);


            mVisualizer.setEnabled(true);

            // Disabling on completion stops the callbacks once playback ends; this replaces any
            // completion listener already set on the player.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mVisualizer != null) {
                        mVisualizer.setEnabled(false);
                    }
                }
            });


        }

    }

    public void setMediaPlayerToCapture(MediaPlayer mp) {
        // Any previous visualizer is released first, so calling this again switches players; the
        // new one stays disabled until start is called.
        release();
        mVisualizer = new Visualizer(mp.getAudioSessionId());
        mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
            }
        });

    }

    public void changePlayer(MediaPlayer mp) {
    }



    /**
     * Enabling is skipped when already enabled, and an IllegalStateException from the visualizer
     * is logged rather than thrown.
     */
    public void start() {
        if (mVisualizer != null) {
            try {
                if(!mVisualizer.getEnabled())
                    mVisualizer.setEnabled(true);
            } catch (IllegalStateException e) {
                Log.e("AudioCapture", "start() IllegalStateException");
            }
        }

    }

    /**
     * Returns null when no visualizer exists, since the NullPointerException from the missing
     * field is caught.
     */
    public FFTData getFFTData() {
        FFTData fft = null;
        try{
            byte[] b = new byte[mVisualizer.getCaptureSize()];
            // getFft returns a Visualizer status code, and that code is what currentFrequency ends
            // up holding.
            currentFrequency = mVisualizer.getFft(b);
            fft = new FFTData(b);
        }catch (NullPointerException e){
            Log.d("Visualizer not initialised",e.toString());
        }

        return fft;
    }

    public int getCurrentFrequency(){
        return currentFrequency;
    }

    public AudioData getWaveForm() {

        AudioData data = null;
        try{
            byte[] b = new byte[mVisualizer.getCaptureSize()];
            // Likewise currentWaveForm keeps the status code returned by getWaveForm.
            currentWaveForm = mVisualizer.getWaveForm(b);
            data = new AudioData(b);
        }catch (NullPointerException e){
            Log.d("Visualizer not initialised",e.toString());
        }

        return data;
    }

    public int getCurrentWaveForm() {
        return currentWaveForm;
    }

    public void stop() {
        if (mVisualizer != null) {
            try {
                if(mVisualizer.getEnabled()){
                    mVisualizer.setEnabled(false);
                }
            } catch (IllegalStateException e) {
                Log.e("AudioCapture", "stop() IllegalStateException");
            }
        }
    }

    /**
     * Exceptions from release are dropped; mVisualizer stays non-null only if release itself
     * throws.
     */
    public void release() {
        try {
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
        } catch (Exception e) {
        }
    }

    public boolean isRelesed() {
        return mVisualizer == null;
    }
    public boolean isStarted() {
        return mVisualizer != null && mVisualizer.getEnabled();
    }

    /**
     * Runs for each capture frame once autoUpdate has set up the listener; the listener must be
     * non-null.
     */
    public void updateAudioData(byte[] bytes) {
        audioData = new AudioData(bytes);
        listener.onAudioDataUpdate(audioData);
    }

    public void updateFftData(byte[] bytes) {
        fftData = new FFTData(bytes);
        listener.onFftDataUpdate(fftData);
    }

    /**
     * Reads bins as real and imaginary pairs at stride mDivisions, which must be at least 2 to
     * keep the +1 index in range. Example with 1024 bytes and mDivisions 4: pairs (0,1), (4,5) up
     * to (1020,1021).
     */
    public int getFFTMaxVal(FFTData fft, int mDivisions) {
        byte bytes[] = fft.bytes;
        int maxVal = 0;
        for (int i = 0; i < bytes.length / mDivisions; i++) {
            byte rfk = bytes[mDivisions * i];
            byte ifk = bytes[mDivisions * i + 1];
            float magnitude = (rfk * rfk + ifk * ifk);
            // Magnitude 25 (from 3 and 4) gives 10·log10(25) ≈ 13.98, truncated to 13. A zero
            // magnitude gives negative infinity, which casts to Integer.MIN_VALUE; since maxVal
            // starts at 0, the result never goes below 0.
            int dbValue = (int) (10 * Math.log10(magnitude));

            if (dbValue >= maxVal) {
                maxVal = dbValue;
            }
        }

        return maxVal;
    }

    /**
     * Averages squared magnitudes over the same stride pairs, then converts that mean to decibels,
     * so an average of 100 gives 20. If the loop runs zero times, the 0/0 NaN casts to 0, and an
     * all-zero frame gives Integer.MIN_VALUE.
     */
    public static int getFFTaverageValue(FFTData fft, int mDivisions) {
        byte bytes[] = fft.bytes;
        float sum = 0;
        int counter = 0;
        for (int i = 0; i < bytes.length / mDivisions; i++) {
            byte rfk = bytes[mDivisions * i];
            byte ifk = bytes[mDivisions * i + 1];
            float magnitude = (rfk * rfk + ifk * ifk);
            sum += magnitude;
            counter++;
        }

        float average = sum / (float) counter;

        int dbValue = (int) (10 * Math.log10(average));

        if (dbValue > MIN_DB_VAL) {
            average = (dbValue + average) / 2;
        }
        return dbValue;
    }


    /**
     * Same averaging over waveform bytes, then rescaled: an average of 100 gives 20 dB, returned
     * as 20*2-10 = 30.
     */
    public int getAverageWaveValue(AudioData waveForm, int mDivisions) {
        byte bytes[] = waveForm.bytes;
        float sum = 0;
        int counter = 0;
        for (int i = 0; i < bytes.length / mDivisions; i++) {
            byte rfk = bytes[mDivisions * i];
            byte ifk = bytes[mDivisions * i + 1];
            float magnitude = (rfk * rfk + ifk * ifk);
            sum += magnitude;
            counter++;
        }

        float average = sum / (float) counter;

        int dbValue = (int) (10 * Math.log10(average));
        if (dbValue > MIN_DB_VAL) {
            average = (dbValue + average) / 2;
        }

        return (dbValue * 2) - 10;
    }


}
