/*
 * Decodes one audio file on the calling thread into the fixed temp file through LameDecoder,
 * forwarding each progress value to the LameDecodeInterface listener. It then reports exactly one
 * outcome: decodeFinished with the decoder's file on success, or decodeError when initialize or
 * decode throws. stop() reaches the decoder created by the latest startDecoding call.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import com.seltaren.ijinglelibrary.interfaces.LameDecodeInterface;

import java.io.File;
import java.io.IOException;

public class LameDecoderSync {
	private LameDecoder lame;
	/**
	 * Starts at 0 for success; -7 marks an initialize failure and -6 a decode failure, and the
	 * switch at the end turns it into one listener call.
	 */
	private int errorCode;
	private File input;
	private File output;
	private LameDecodeInterface mListener;
	
	public LameDecoderSync(LameDecodeInterface mInterface) {
		this.mListener = mInterface;
	}
	
	public void startDecoding(String... params) {
			
			String path = params[0];
			
			input = new File(path);
			output = new File(Const.TEMP_FILE_LOCATION);
			try {
				// A failure here is only printed; the decoder is still built with this output
				// file.
				output.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
	        lame = new LameDecoder(input, output, new LameDecoder.LameDecoderInterface() {

	        	@Override
	        	public void reportProgress(int progress) {
	        		mListener.reportProgress(progress);
	        	}
	        });

	        try {
	            lame.initialize(path);
	        } catch (IOException e) {
	            errorCode = -7;
	        }

	        // Decoding is skipped when initialize already failed, so a -7 is never overwritten by
	        // -6.
	        if (errorCode == 0) {
	            try {
	                lame.decode();
	            } catch (IOException e) {
	                errorCode = -6;
	            }
        }

	    File f = lame.getFile();

            switch (errorCode){
                case -7:
                    mListener.decodeError("Unable to initialize decoder!");
                    break;
                case -6:
                    mListener.decodeError("Unable to initialize decoder!");
                    break;
                case 0:
                    mListener.decodeFinished(f);
            }
	}

	/**
	 * lame is assigned in startDecoding, so this must only be called after that method has run.
	 */
	public void stop() {
		lame.stop();
	}
}
