package com.selnolix.wave;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a PCM WAV file: createWaveFile writes the 44-byte RIFF header with empty sizes,
 * writePCM appends little-endian 16-bit samples (interleaved when there are two channels), and
 * closeWaveFile fills in the RIFF and data sizes. Closing again does nothing.
 */
public class WaveWriter {

    private static final int HEADER_SIZE = 44;

    private final File mOutFile;
    private final int mSampleRate;
    private final int mChannels;
    private final int mSampleBits;

    private OutputStream mOutStream;
    private long mBytesWritten;

    public WaveWriter(File outFile, int sampleRate, int channels, int sampleBits) {
        mOutFile = outFile;
        mSampleRate = sampleRate;
        mChannels = channels;
        mSampleBits = sampleBits;
    }

    public WaveWriter(String parentDir, String fileName, int sampleRate, int channels, int sampleBits) {
        this(new File(parentDir, fileName), sampleRate, channels, sampleBits);
    }

    /**
     * Creates (or empties) the file and writes the header.
     */
    public void createWaveFile() throws IOException {
        mOutStream = new BufferedOutputStream(new FileOutputStream(mOutFile));
        mBytesWritten = 0;
        int blockAlign = mChannels * mSampleBits / 8;
        writeAscii("RIFF");
        writeInt(0); // RIFF size, set on close
        writeAscii("WAVE");
        writeAscii("fmt ");
        writeInt(16); // fmt chunk size
        writeShort(1); // PCM
        writeShort(mChannels);
        writeInt(mSampleRate);
        writeInt(mSampleRate * blockAlign); // byte rate
        writeShort(blockAlign);
        writeShort(mSampleBits);
        writeAscii("data");
        writeInt(0); // data size, set on close
    }

    /**
     * Appends len samples of buffer, starting at off.
     */
    public void writePCM(short[] buffer, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            writeShort(buffer[i]);
        }
        mBytesWritten += len * 2L;
    }

    public void closeWaveFile() throws IOException {
        if (mOutStream == null) {
            return;
        }
        mOutStream.close();
        mOutStream = null;

        RandomAccessFile raf = new RandomAccessFile(mOutFile, "rw");
        try {
            raf.seek(4);
            raf.write(littleEndian((int) (HEADER_SIZE - 8 + mBytesWritten)));
            raf.seek(HEADER_SIZE - 4);
            raf.write(littleEndian((int) mBytesWritten));
        } finally {
            raf.close();
        }
    }

    private void writeAscii(String s) throws IOException {
        mOutStream.write(s.getBytes("US-ASCII"));
    }

    private void writeInt(int value) throws IOException {
        mOutStream.write(littleEndian(value));
    }

    private void writeShort(int value) throws IOException {
        // Another thread may close the file meanwhile (a cancelled decode): that is an IOException.
        OutputStream out = mOutStream;
        if (out == null) {
            throw new IOException("WAV file closed");
        }
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private static byte[] littleEndian(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }
}
