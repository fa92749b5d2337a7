/*
 * Reads an MP3 by first decoding it, blocking, into the shared temp WAV file with LameDecoderSync,
 * then handing that file to the CheapWAV reader. Progress is split across the two phases: decode
 * progress p is reported as p × 0.009 (100 gives 0.9), and the WAV read is mapped onto 0.9 to 1.0.
 * setProgressListener must run before ReadFile, since decode progress goes straight to that
 * listener. cancel relies on ReadFile having created the decoder.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.util.Log;

import com.seltaren.ijinglelibrary.interfaces.LameDecodeInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LameMp3 extends CheapWAV {
	private LameDecoderSync decoder;
    private CheapSoundFile.ProgressListener progressListener;
    private boolean canceled = false;
    private volatile boolean decodeFailed = false;
	
	/**
	 * Registers this reader for the "mp3" extension; each create call returns a new instance.
	 */
	public static CheapSoundFile.Factory getFactory() {
        return new CheapSoundFile.Factory() {
            public CheapSoundFile create() {
                return new LameMp3();
            }

            @Override
            public String[] getSupportedExtensions() {
                String[] mp3 = {"mp3"};
                return mp3;
            }
        };
    }
	
	@Override
	public void ReadFile(File inputFile)
			throws FileNotFoundException, IOException {
		File file = new File(Const.TEMP_FILE_LOCATION);
		decoder = new LameDecoderSync(new LameDecodeInterface() {
			
			@Override
			public void reportProgress(int progress) {
                if (!canceled) {
				    // Example: a progress of 50 is passed on as 0.45.
				    double percentage = (double) progress * 0.009;
                    progressListener.reportProgress(percentage);
                }
			}
			
			@Override
			public void decodeFinished(File wavFile) {
				Log.i("IJIGLE", "Decode finished");
			}
			
			@Override
			public void decodeError(String error) {
				Log.i("IJIGLE", "Decode error");
				decodeFailed = true;
			}
		});

		// Blocks until decoding ends. A decode error fails the read, otherwise the WAV read runs
		// unless cancelled.
		decoder.startDecoding(inputFile.getPath());
        if (decodeFailed) {
            throw new IOException("MP3 decoding failed");
        }
        if (!canceled) {
            Log.i("IJIGLE", "super readFile");
            super.ReadFile(file);
        }
	}

    @Override
    public void setProgressListener(CheapSoundFile.ProgressListener progressListener) {
        this.progressListener = progressListener;
        super.setProgressListener(new ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                // The WAV phase fills the last tenth: a fraction of 0.5 is reported as 0.9 + 0.05
                // = 0.95.
                double addProgress = fractionComplete * 0.1d;
                return progressListener.reportProgress(0.9d + addProgress);
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        // The flag mutes further decode progress and skips the WAV read once startDecoding
        // returns.
        canceled = true;
        decoder.stop();
    }
}
