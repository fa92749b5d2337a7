package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Base of the sound file readers that feed the waveform: a reader decodes a file and gives one
 * gain per frame of getSamplesPerFrame() samples.
 */
public abstract class CheapSoundFile {

    public interface ProgressListener {
        /**
         * @return false to stop reading
         */
        boolean reportProgress(double fractionComplete);
    }

    public interface Factory {
        CheapSoundFile create();
        String[] getSupportedExtensions();
    }

    /**
     * The extension's own readers, taken when forceCheapType is set. LameMp3 also reads mp3, but
     * JLayerMp3 is the one listed for it.
     */
    private static final Factory[] sSubclassFactories = new Factory[] {
            CheapWAV.getFactory(), JLayerMp3.getFactory(), CheapOGG.getFactory() };

    protected ProgressListener mProgressListener = null;
    protected boolean mCanceled = false;

    /**
     * Returns the reader for the file, without reading it: CheapAll (MediaCodec) normally, or the
     * extension's own reader when forceCheapType is set. Null for a missing or unknown extension.
     */
    public static CheapSoundFile create(File file, ProgressListener progressListener, Context context,
            boolean forceCheapType) throws FileNotFoundException, IOException {
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        String[] components = file.getName().toLowerCase().split("\\.");
        if (components.length < 2) {
            return null;
        }
        String extension = components[components.length - 1];
        Factory factory = null;
        for (Factory f : sSubclassFactories) {
            for (String supported : f.getSupportedExtensions()) {
                if (supported.equals(extension)) {
                    factory = f;
                }
            }
        }
        if (factory == null) {
            return null;
        }
        Const.setTempWavFileLocation(context);
        CheapSoundFile soundFile;
        if (!forceCheapType && Const.isAboveLevel16()) {
            soundFile = new CheapAll();
        } else {
            soundFile = factory.create();
        }
        soundFile.setProgressListener(progressListener);
        return soundFile;
    }

    public abstract void ReadFile(File inputFile) throws FileNotFoundException, IOException;

    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public void cancel() {
        mCanceled = true;
    }

    public abstract int getNumFrames();

    public abstract int getSamplesPerFrame();

    public abstract int getSampleRate();

    /**
     * One non-negative value per frame, near 0 for silence.
     */
    public abstract double[] getFrameGainsInDecibles();
}
