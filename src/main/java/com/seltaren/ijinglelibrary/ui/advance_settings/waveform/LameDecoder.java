/*
 * Turns an MP3 into a WAV in three steps: construct with the files and listener, call initialize
 * to open the stream and read the first header, then call decode. Each pass of decode decodes the
 * held header's frame, writes its PCM, closes the frame and reads the next header, until none is
 * left or stop is called. The WAV writer is made from the rate and channels of the first decoded
 * frame, and progress is estimated against the header's maximum frame count for the file size.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import com.selnolix.wave.WaveWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 file into a 16-bit PCM WAV file, frame by frame with JLayer.
 */
public class LameDecoder {

    public interface LameDecoderInterface {
        /**
         * @param progress 0 to 100
         */
        void reportProgress(int progress);
    }

    private final File mInput;
    private final File mOutput;
    private final LameDecoderInterface mListener;
    private Bitstream mBitstream;
    /**
     * The header of the next frame to decode; decode uses it and mBitstream directly, so
     * initialize must succeed first.
     */
    private Header mHeader;
    /**
     * Volatile, so a stop from another thread is seen by the decode loop.
     */
    private volatile boolean mStop = false;

    public LameDecoder(File input, File output, LameDecoderInterface listener) {
        mInput = input;
        mOutput = output;
        mListener = listener;
    }

    /**
     * Opens the file and reads its first MPEG frame header.
     */
    public void initialize(String path) throws IOException {
        // The stream comes from path; mInput only supplies the length for the progress estimate.
        mBitstream = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
        try {
            mHeader = mBitstream.readFrame();
        } catch (JavaLayerException e) {
            closeBitstream();
            throw new IOException(e);
        }
        // JLayer returns null when the stream holds no frame.
        if (mHeader == null) {
            closeBitstream();
            mBitstream = null;
            throw new IOException("No MPEG audio frame in " + path);
        }
    }

    private void closeBitstream() {
        try {
            mBitstream.close();
        } catch (JavaLayerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks until the whole file is written to the output, or stop is called.
     */
    public void decode() throws IOException {
        Decoder decoder = new Decoder();
        WaveWriter writer = null;
        // At least 1, so the progress division never divides by zero.
        int maxFrames = Math.max(1, mHeader.max_number_of_frames((int) mInput.length()));
        int frame = 0;
        int lastProgress = -1;
        try {
            while (mHeader != null && !mStop) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(mHeader, mBitstream);
                if (writer == null) {
                    writer = new WaveWriter(mOutput, output.getSampleFrequency(), output.getChannelCount(), 16);
                    writer.createWaveFile();
                }
                writer.writePCM(output.getBuffer(), 0, output.getBufferLength());
                // Each frame must be closed before the next readFrame.
                mBitstream.closeFrame();
                frame++;
                // For example, 250 of an estimated 1000 frames gives 25; capped at 100 because the
                // count is only an estimate. Only increases are reported.
                int progress = Math.min(100, frame * 100 / maxFrames);
                if (progress > lastProgress) {
                    lastProgress = progress;
                    mListener.reportProgress(progress);
                }
                mHeader = mBitstream.readFrame();
            }
        } catch (JavaLayerException e) {
            throw new IOException(e);
        } finally {
            // Closing in finally finishes the WAV after a stop or an error; when no frame was
            // decoded no WAV is created.
            if (writer != null) {
                writer.closeWaveFile();
            }
            try {
                mBitstream.close();
            } catch (JavaLayerException e) {
                e.printStackTrace();
            }
        }
    }

    public File getFile() {
        return mOutput;
    }

    public void stop() {
        mStop = true;
    }
}
