/*
 * Decodes the source into the temp WAV: after setDataSource, startDecode blocks while it picks the
 * first audio track, feeds its samples into a MediaCodec decoder and drains the decoded PCM into a
 * WaveWriter. The loop runs until the codec flags end of stream on output or stop is called.
 * Progress is the last fed sample's time over the track duration. Codec and extractor are
 * released, and the listener then gets finished(success), both on success and on failure.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.seltaren.ijinglelibrary.interfaces.MediaCodecListener;
import com.selnolix.wave.WaveWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes the audio track of any file the platform reads (MediaExtractor and MediaCodec) into a
 * 16-bit PCM WAV at Const.TEMP_FILE_LOCATION.
 */
public class OpenMXPlayer2 {

    /**
     * Each dequeue waits at most 10 ms, so the loop keeps alternating input and output and
     * rechecks mStop.
     */
    private static final long TIMEOUT_US = 10000;

    private final MediaCodecListener mListener;
    private String mSourcePath;
    /**
     * Volatile, so a stop from another thread ends the loop.
     */
    private volatile boolean mStop = false;

    public OpenMXPlayer2(MediaCodecListener listener) {
        mListener = listener;
    }

    public void setDataSource(String path) {
        mSourcePath = path;
    }

    /**
     * Blocks until the file is decoded. On failure the temp WAV is left empty and the listener
     * gets finished(false).
     */
    public void startDecode() {
        File output = new File(Const.TEMP_FILE_LOCATION);
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        WaveWriter writer = null;
        boolean success = false;
        try {
            // Empties the output first, so an earlier result never survives this run.
            new FileOutputStream(output).close();
            extractor.setDataSource(mSourcePath);
            MediaFormat format = null;
            // Stops at the first track whose mime starts with "audio/".
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = trackFormat;
                    extractor.selectTrack(i);
                }
            }
            if (format == null) {
                throw new IllegalStateException("No audio track in " + mSourcePath);
            }
            // In microseconds, like the sample time; when it is missing, progress stays 0.
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean outputDone = false;
            int lastProgress = -1;
            while (!outputDone && !mStop) {
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inIndex), 0);
                        if (size < 0) {
                            // An empty buffer carrying the end-of-stream flag; after it only
                            // output is drained.
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            long time = extractor.getSampleTime();
                            codec.queueInputBuffer(inIndex, 0, size, time, 0);
                            extractor.advance();
                            // For example, a sample at 1.5 s of a 6 s track gives 25.
                            int progress = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                mListener.updateProgress(progress);
                            }
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // Negative results, such as a timeout or a format change, are skipped; the format
                // is read once a real buffer arrives.
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        if (writer == null) {
                            // The decoder's output format gives the rate and channels actually
                            // produced.
                            MediaFormat outFormat = codec.getOutputFormat();
                            writer = new WaveWriter(output, outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                                    outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT), 16);
                            writer.createWaveFile();
                        }
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        buffer.position(info.offset);
                        // Limits the view to the valid bytes of this buffer.
                        buffer.limit(info.offset + info.size);
                        short[] pcm = new short[info.size / 2];
                        // Reads the bytes as 16-bit samples in native order, two bytes per sample.
                        buffer.order(ByteOrder.nativeOrder()).asShortBuffer().get(pcm);
                        writer.writePCM(pcm, 0, pcm.length);
                    }
                    // Returned even when empty, because the end-of-stream flag can come on an
                    // empty buffer.
                    codec.releaseOutputBuffer(outIndex, false);
                    outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                }
            }
            // False after a stop, or when no PCM was ever written.
            success = outputDone && writer != null;
        } catch (Exception e) {
            Log.e("IJIGLE", "MediaCodec decode failed: " + e);
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
            try {
                if (writer != null) {
                    writer.closeWaveFile();
                }
                if (!success) {
                    // Empties the WAV again, so a partial file is not left behind.
                    new FileOutputStream(output).close();
                }
            } catch (Exception e) {
                Log.e("IJIGLE", "Closing the temp wav failed: " + e);
            }
        }
        // Outside the try, so it runs once, after every resource is released.
        mListener.finished(success);
    }

    public void stop() {
        mStop = true;
    }
}
