/*
 * Checks the RIFF and WAVE tags, then walks the chunks, taking channels and rate from "fmt " and
 * stopping at the "data" header. It then reads the data in blocks of SAMPLES_PER_FRAME samples per
 * channel and stores one RMS value per block. Progress is reported after each block, and a cancel
 * or a false from the listener ends the read early, keeping only the blocks read so far. ReadFile
 * turns an early end of file into a ReadFileException.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a 16-bit PCM WAV file (any channel count and rate). The gain of a frame is the RMS of its
 * samples, so silence gives 0.
 */
public class CheapWAV extends CheapSoundFile {

    /**
     * Counted per channel, so a stereo frame is 1024 × 2 × 2 = 4096 bytes.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private int mSampleRate = 0;
    private int mChannels = 0;
    private int mNumFrames = 0;
    /**
     * Stays empty, with 0 frames, until ReadFile completes.
     */
    private double[] mFrameGains = new double[0];

    public static Factory getFactory() {
        return new Factory() {

            public CheapSoundFile create() {
                return new CheapWAV();
            }

            public String[] getSupportedExtensions() {
                return new String[] { "wav" };
            }
        };
    }

    @Override
    public void ReadFile(File inputFile) throws FileNotFoundException, IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inputFile)));
        try {
            // The file length lets readWav reject a data chunk that claims more bytes than the
            // file holds.
            readWav(in, inputFile.length());
        } catch (EOFException e) {
            throw new ReadFileException("Truncated WAV file", e);
        } finally {
            in.close();
        }
    }

    private void readWav(DataInputStream in, long fileSize) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        // The RIFF size field is read and ignored.
        readInt(in);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            throw new ReadFileException("Not a RIFF file");
        }
        in.readFully(id);
        if (!"WAVE".equals(new String(id, "US-ASCII"))) {
            throw new ReadFileException("Not a WAVE file");
        }
        // Bytes consumed so far: the tag, size and "WAVE" make 12.
        long position = 12;
        long dataSize = -1;
        // A file with no data chunk keeps reading until EOFException, which ReadFile reports as
        // truncated.
        while (dataSize < 0) {
            in.readFully(id);
            // Masked so the size is read as unsigned 32-bit.
            long chunkSize = readInt(in) & 0xffffffffL;
            position += 8;
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("fmt ")) {
                if (chunkSize < 16) {
                    throw new ReadFileException("Bad fmt chunk");
                }
                int format = readShort(in);
                mChannels = readShort(in);
                mSampleRate = readInt(in);
                // Skips the byte rate (4 bytes) and block align (2 bytes).
                in.readFully(new byte[6]);
                int bits = readShort(in);
                // Skips any extra fmt bytes plus the pad byte of an odd size: a size of 18 skips
                // 2, and 17 skips 2.
                in.readFully(new byte[(int) (chunkSize - 16 + (chunkSize & 1))]);
                if (format != 1 || bits != 16 || mChannels < 1 || mSampleRate <= 0) {
                    throw new ReadFileException("Only 16-bit PCM WAV is supported");
                }
            } else if (chunk.equals("data")) {
                // The channel count is needed to size a frame, so fmt must come first.
                if (mChannels < 1) {
                    throw new ReadFileException("No fmt chunk before data");
                }
                // For example, with position 44 a 1000-byte chunk needs a file of at least 1044
                // bytes.
                if (position + chunkSize > fileSize) {
                    throw new ReadFileException("Truncated WAV data");
                }
                dataSize = chunkSize;
            } else {
                in.readFully(new byte[(int) (chunkSize + (chunkSize & 1))]);
            }
            position += chunkSize + (chunkSize & 1);
        }

        int frameBytes = SAMPLES_PER_FRAME * 2 * mChannels;
        // Rounds up: 10000 mono bytes with 2048-byte frames give 5 frames, the last holding 1808
        // bytes.
        int numFrames = (int) ((dataSize + frameBytes - 1) / frameBytes);
        double[] gains = new double[numFrames];
        byte[] buffer = new byte[frameBytes];
        long remaining = dataSize;
        int frame = 0;
        while (frame < numFrames) {
            int len = (int) Math.min(frameBytes, remaining);
            in.readFully(buffer, 0, len);
            remaining -= len;
            // The samples of all channels are interleaved, so one RMS covers every channel.
            int count = len / 2;
            double sum = 0;
            for (int i = 0; i < count; i++) {
                // Little-endian pair; the short cast sign-extends, so bytes 0x00 0x80 give -32768.
                int sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
                sum += (double) sample * sample;
            }
            // Count is 0 only for a lone trailing byte.
            gains[frame] = count > 0 ? Math.sqrt(sum / count) : 0;
            frame++;
            // The frame is counted first, so the last report is exactly 1.0.
            if (mCanceled || (mProgressListener != null
                    && !mProgressListener.reportProgress((double) frame / numFrames))) {
                break;
            }
        }
        mNumFrames = frame;
        // Trims the array to the frames actually read after a cancel.
        mFrameGains = Arrays.copyOf(gains, frame);
    }

    private static int readInt(DataInputStream in) throws IOException {
        // WAV fields are little-endian, while DataInputStream reads big-endian.
        return Integer.reverseBytes(in.readInt());
    }

    private static int readShort(DataInputStream in) throws IOException {
        // Masked to 0–65535.
        return Short.reverseBytes(in.readShort()) & 0xffff;
    }

    @Override
    public int getNumFrames() {
        return mNumFrames;
    }

    @Override
    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public double[] getFrameGainsInDecibles() {
        return mFrameGains;
    }
}
