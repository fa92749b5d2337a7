/*
 * Adds no behaviour of its own: both constructors pass every argument straight to WaveWriter, and
 * the writePCM override just forwards to the parent.
 */
package com.selnolix.wave;

import java.io.File;
import java.io.IOException;

public class WavePodcaster extends WaveWriter {

    public WavePodcaster(File outpath, int sampleRate, int channelCount, int bitsPerSample) {
        super(outpath, sampleRate, channelCount, bitsPerSample);
    }

    public WavePodcaster(String parentDir, String filename, int sampleRate, int channelCount,
            int bitsPerSample) {
        super(parentDir, filename, sampleRate, channelCount, bitsPerSample);
    }

    /**
     * Hands the same buffer, offset and length unchanged to WaveWriter.writePCM.
     */
    @Override
    public void writePCM(short[] buffer, int off, int len) throws IOException {
        super.writePCM(buffer, off, len);
    }
}
