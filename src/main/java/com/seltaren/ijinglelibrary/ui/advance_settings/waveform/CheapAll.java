/*
 * Decodes a file through OpenMXPlayer2 into the temp WAV, then parses that WAV with CheapWAV's
 * reader. ReadFile is redirected to decode. Decode progress fills 0 to 0.9 of the listener range,
 * and the parent's parse progress is remapped to 0.9 to 1.0. setProgressListener must be called
 * before decoding, because the decode callback reports through mProgressListener.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import com.seltaren.ijinglelibrary.interfaces.MediaCodecListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CheapAll extends CheapWAV {

    private ProgressListener mProgressListener;
    /**
     * Maps decoder progress to the first 90%: progress 100 reports 0.9.
     */
    private double convertion_progress=0.009;
    private boolean stop=false;
    private OpenMXPlayer2 openMxPlayer;

    @Override
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;

        super.setProgressListener(new ProgressListener() {

            @Override
            public boolean reportProgress(double fractionComplete) {
                // Example: a parse half done reports 0.9 + 0.05 = 0.95.
                double addProgress = fractionComplete * 0.1;
                return mProgressListener.reportProgress(0.9
                        + addProgress);
            }
        });
    }

    public void decode(String path) throws FileNotFoundException,
            IOException {

        openMxPlayer = new OpenMXPlayer2(new MediaCodecListener() {

            @Override
            public void updateProgress(int progress) {
                double realProgress = progress * convertion_progress;
                mProgressListener.reportProgress(realProgress);
            }

            @Override
            public void finished(boolean success) {
                // in decode finished interface
            }
        });
        openMxPlayer.setDataSource(path);
        openMxPlayer.startDecode();
        // If cancel has set stop by the time startDecode returns, the parse of the temp WAV is
        // skipped.
        if(stop==false){
            File f = new File(
                    Const.TEMP_FILE_LOCATION);
            super.ReadFile(f);
        }
    }

    @Override
    public void ReadFile(File inputFile) throws FileNotFoundException,
            IOException, ReadFileException {
        // Replaces the WAV read with decode-then-parse for any input path.
        decode(inputFile.getAbsolutePath());
    }
    
    @Override
    public void cancel() {
        super.cancel();
        stop=true;
        openMxPlayer.stop();
    }
}
