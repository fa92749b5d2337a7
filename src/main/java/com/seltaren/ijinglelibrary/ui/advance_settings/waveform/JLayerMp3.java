/*
 * Converts an MP3 file to the temp WAV with JLayer's Converter, then parses that WAV with
 * CheapWAV's reader. Each decoded frame reports progress up to 0.9. The total is estimated from
 * the frame header and the input file's length, and the parent's parse progress is remapped to 0.9
 * to 1.0. Cancel only sets a flag. The next decoded frame sees it, and ReadFile then skips the
 * parse and does not rethrow a conversion error. The factory offers this class for the "mp3"
 * extension.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javazoom.jl.converter.Converter;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.Obuffer;

public class JLayerMp3 extends CheapWAV {

    /**
     * Highest decode fraction reported so far, from 0 to 0.9, so the reported progress only rises.
     */
    private double lastPercenage=0.0;
    private boolean canceled=false;
    private Converter converter;
    private ProgressListener progressListener;
    
    public static Factory getFactory() {
        return new Factory() {

            public CheapSoundFile create() {
                return new JLayerMp3();
            }

            public String[] getSupportedExtensions() {
                return new String[] { "mp3" };
            }
        };
    }
    
    /**
     * Deletes and recreates the temp file, then runs the conversion, which calls the listener for
     * each frame.
     */
    public void decodeMp3(String path,Converter.ProgressListener listen,File file) throws JavaLayerException, FileNotFoundException {
        try {
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        converter=new Converter();
        converter.convert(path, file.getAbsolutePath(), listen);
       
    }
    
    @Override
    public void ReadFile(final File inputFile) throws FileNotFoundException, IOException {
        File file = new File(Const.TEMP_FILE_LOCATION);
        try {
        Converter.ProgressListener listen =new Converter.ProgressListener() {

            @Override
            public void converterUpdate(int arg0, int arg1, int arg2) {
                // do nothing
                if(lastPercenage<50.0){
                }
            }

                    @Override
                    public void parsedFrame(final int nFrame, final Header header) {

                    }

                    @Override
                    public void readFrame(final int nFrame, final Header header) {
                    }

                    @Override
                    public void decodedFrame(final int frame, final Header header, final Obuffer o) {
                        // After a cancel, calls convert with null arguments and catches a
                        // JavaLayerException it throws.
                        if(canceled){
                            try{
                                Log.d("jLayerMp3 cancel", "jLayerMp3 cancel");
                                converter.convert(null, null);
                            }catch(JavaLayerException exception){
                                exception.printStackTrace();
                            }
                        }
                        // Re-estimated from the header and file length on every frame.
                        int maxFrames=header.max_number_of_frames((int)inputFile.length());
                        // Example: 1000 estimated frames and frame 500 give 0.45.
                        double percentage=frame*0.9/maxFrames;
                        if(lastPercenage<percentage){
                            lastPercenage=percentage;
                            progressListener.reportProgress(lastPercenage);
                        }
                    }

                    @Override
                    public boolean converterException(final Throwable t) {
                        Log.e("JlayerMp3 ReadFile converter exception", t.toString());
                        return false;
                    }
                };
                decodeMp3(inputFile.getAbsolutePath(),listen, file);
        }catch (JavaLayerException e) {
            e.printStackTrace();
            // A conversion failure becomes an IOException, except after a cancel, when it is
            // swallowed.
            if(canceled==false){
                throw new IOException(e);
            }
        }
        // On cancel the parse is skipped. A conversion exception is rethrown as an IOException
        // unless the conversion was canceled.
        if(canceled==false){
        // Parsed only when not canceled.
        super.ReadFile(file);
        }
    }
    
    @Override
    public void setProgressListener(ProgressListener proListener) {
        progressListener = proListener;

        super.setProgressListener(new ProgressListener() {

            @Override
            public boolean reportProgress(double fractionComplete) {
                // Example: a parse half done reports 0.95.
                double addProgress = fractionComplete * 0.1;
                return progressListener.reportProgress(0.9
                        + addProgress);
            }
        });
    }
    
    @Override
    public void cancel() {
        super.cancel();
        // Checked in decodedFrame, so the conversion reacts at its next decoded frame.
        canceled=true;
    }
     
}
