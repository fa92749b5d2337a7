/*
 * Decodes an Ogg Vorbis file into the temp WAV, then parses that WAV with CheapWAV's reader.
 * VorbisDecoder pulls bytes through the inner FileDecodeFeed, which opens the file on demand,
 * writes each PCM block through WaveWriter and reports decode progress up to 0.94. The total frame
 * count is estimated from the sound duration. Errors raised during run are kept in decodeError and
 * rethrown by ReadFile unless a cancel happened. The parent's parse progress is remapped to 0.9 to
 * 1.0. The factory offers this class for the "ogg" extension.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.util.Log;

import com.seltaren.ijinglelibrary.ui.advance_settings.CueControllerPhone;
import com.selnolix.wave.WaveWriter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xiph.vorbis.decoder.DecodeFeed;
import org.xiph.vorbis.decoder.DecodeStreamInfo;
import org.xiph.vorbis.decoder.VorbisDecoder;

public class CheapOGG extends CheapWAV implements Runnable {

    /**
     * Divisor used to estimate the total decoded frame count from the sound duration.
     */
    private static final int NUMBER_OF_DECODED_FRAMES_PER_SECOND = 18;
    private DecodeFeed decodeFeed;
    private WaveWriter waveWriter;
    ProgressListener mProgressListener;
    private int framesCouter = 0;
    private double lastProgress = 0.0;
    /**
     * Becomes 0 when the duration is below 18, making the progress fraction infinite, so no decode
     * progress is reported.
     */
    private int aproximative_number_of_frames = 0;
    /**
     * Volatile because cancel may set it from a different thread than the one decoding.
     */
    private volatile boolean stop =false;
    private IOException decodeError;
    
    public static Factory getFactory() {
        return new Factory() {

            public CheapSoundFile create() {
                return new CheapOGG();
            }

            public String[] getSupportedExtensions() {
                return new String[] { "ogg" };
            }
        };
    }

    /**
     * Initializes the decode feed and executes the decode stream
     */
    public void decodeOgg(File inputFile) {
        try {
            Log.d("IJIGLE", String.valueOf(inputFile.length()));
            decodeFeed = new FileDecodeFeed(inputFile
                    .getAbsoluteFile());
            // Runs the decoder directly on the caller's thread, so ReadFile blocks until decoding
            // and parsing end, and run raises that thread's priority.
            run();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void ReadFile(File inputFile) throws FileNotFoundException,
            IOException {
        // Cleared so that an error from an earlier read is not rethrown.
        decodeError = null;
        decodeOgg(inputFile);
        // A cancel closes the WAV writer under the decoder; the write error that follows is no
        // read error.
        if (decodeError != null && !stop) {
            throw decodeError;
        }
    }

    @Override
    /**
     * update progress in wawedroid thread to indicate decode progress
     */
    public void setProgressListener(ProgressListener progressListener) {
        mProgressListener = progressListener;

        super.setProgressListener(new ProgressListener() {

            @Override
            public boolean reportProgress(double fractionComplete) {
                double addProgress = fractionComplete * 0.1;
                double newProgress = 0.9 + addProgress;
                // Forwarded only if above the last decode progress. Example: after decode reached
                // 0.93, a parse at 0.2 (0.92) is dropped and a parse at 0.4 (0.94) passes.
                return newProgress > lastProgress ? mProgressListener.reportProgress(newProgress) : true;
            }
        });
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        int result = VorbisDecoder.startDecoding(decodeFeed);
        // The first error is kept, so a write error stored during decoding is not replaced by the
        // decoder's code.
        if (result < 0 && !stop && decodeError == null) {
            decodeError = new IOException("Ogg decoding failed with code " + result);
        }
        // Negative results are logged and reported as an error unless cancelled. The WAV is parsed
        // only on 0 and only if not cancelled.
        switch (result) {
        case -25:
            Log.e("IJIGLE", "Corrupt secondary header error received");
            break;
        case -24:
            Log.e("IJIGLE", "Not a vorbis header error received");
            break;
        case -23:
            Log.e("IJIGLE", "Error reading initial header packet error received");
            break;
        case -26:
            Log.e("IJIGLE", "Premature end of file error received");
            break;
        case -22:
            Log.e("IJIGLE", "Error reading first page error received");
            break;
        case -21:
            Log.e("IJIGLE", "Invalid ogg bitstream error received");
            break;
        case 0:
            // A write error can still end with result 0, so the parse also requires decodeError to
            // be unset.
            if (stop == false && decodeError == null) {
                Log.d("IJIGLE", "Successfully finished decoding");

                try {
                    File f = new File(
                            Const.TEMP_FILE_LOCATION);
                    super.ReadFile(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Stored so that ReadFile rethrows it.
                    decodeError = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    decodeError = e;
                }
            }
            break;
        }
    }
    @Override
    public void cancel() {
        super.cancel();
        stop=true;
        // Closes the input and the WAV, so the decoder's next read gets 0 bytes and decoding ends.
        decodeFeed.stop();
    }

    /**
     * Wraps an Android file for VorbDroid to decode ogg files properly
     * 
     */
    private class FileDecodeFeed implements DecodeFeed {

        private final File fileToDecode;
        private InputStream inputStream;

        /**
         * Only keeps the file; the stream is opened in startReadingHeader.
         */
        private FileDecodeFeed(File fileToDecode)
                throws FileNotFoundException {
            if (fileToDecode == null) {
                throw new IllegalArgumentException("File to decode must not be null.");
            }
            this.fileToDecode = fileToDecode;
        }

        @Override
        public int readVorbisData(byte[] buffer, int amountToWrite) {
            int read = 0;
            try {
                read = inputStream.read(buffer, 0, amountToWrite);
                // End of stream is passed to the decoder as 0 bytes read.
                if (read == -1) {
                    read = 0;
                }
            } catch (IOException | NullPointerException e) {
                // A read error, or a read after cancel has closed the stream, closes both files.
                // The read count returned is then 0.
                stop();
            }
            return read;
        }

        @Override
        public void writePCMData(short[] pcmData, int amountToWrite) {
            if (pcmData != null) {
                if (amountToWrite > 0) {
                    framesCouter++;
                    // Example: a duration of 3600 gives 200 estimated frames, so frame 100 reports
                    // 0.45.
                    double progress = framesCouter * 0.9
                            / aproximative_number_of_frames;
                    // Keeps the reported progress rising and below 0.94.
                    if (progress > lastProgress && progress < 0.94) {
                        lastProgress = progress;
                        mProgressListener.reportProgress(progress);
                    }

                    try {
                        waveWriter.writePCM(pcmData, 0, amountToWrite);
                    } catch (IOException e) {
                        e.printStackTrace();
                        decodeError = e;
                        // Closing both files makes the decoder's next read return 0, which ends
                        // decoding.
                        stop();
                    }
                }
            }
        }

        @Override
        public void stop() {
            // The input is closed only once; later calls close the WAV writer again.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("IJIGLE", "Failed to close file input stream", e);
                }
                inputStream = null;
            }
            try {
                waveWriter.closeWaveFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void start(DecodeStreamInfo decodeStreamInfo) {
            // Only mono or stereo streams with a positive sample rate are accepted.
            if (decodeStreamInfo.getChannels() == 1
                    || decodeStreamInfo.getChannels() == 2) {
            } else {
                throw new IllegalArgumentException("Channels can only be one or two");
            }
            if (decodeStreamInfo.getSampleRate() > 0) {
            } else {
                throw new IllegalArgumentException("Invalid sample rate, must be above 0");
            }
            File f = new File(
                    Const.TEMP_FILE_LOCATION);
            try {
                // Recreates the temp file so that no bytes from an earlier decode remain.
                if (!f.exists()) {
                    f.createNewFile();
                } else {
                    f.delete();
                    f.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Computed here, before any PCM block arrives, because writePCMData divides by it.
            aproximative_number_of_frames = (int) (CueControllerPhone.sound_duration / NUMBER_OF_DECODED_FRAMES_PER_SECOND);
            waveWriter = new WaveWriter(f.getAbsoluteFile(),
                    (int) decodeStreamInfo.getSampleRate(),
                    (int) decodeStreamInfo.getChannels(), 16);
            try {
                waveWriter.createWaveFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void startReadingHeader() {
            // Opens the stream only on the first call; a missing file closes both files through
            // stop.
            if (inputStream == null) {
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(fileToDecode));
                } catch (FileNotFoundException e) {
                    Log.e("IJIGLE", "Failed to find file to decode", e);
                    stop();
                }
            }
        }
    }
}
