/*
 * Decodes the file at the first path argument into the temp WAV with LameDecoder in the
 * background, showing a progress dialog that cannot be cancelled. Decoder progress goes straight
 * to the listener. Failures are recorded as Const error codes, and onPostExecute turns them into
 * an error message or hands the resulting file to decodeFinished. The constructor creates the
 * dialog through runOnUiThread, so it exists before onPreExecute shows it only if the constructor
 * ran on the UI thread.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.interfaces.LameDecodeInterface;

import java.io.File;
import java.io.IOException;

import net.sourceforge.lame.Lame;

public class LameDecodeTask extends AsyncTask<String, Void, File> {

	private ProgressDialog spinner;
	private LameDecoder lame;
	private File input;
	private File output;
	Activity mActivity;
	/**
	 * 0 means success; otherwise LAME_ERROR_INIT_DECODER or LAME_ERROR_DECODE_IO.
	 */
	private int errorCode;
	private LameDecodeInterface mListener;

	public LameDecodeTask(Activity activity,LameDecodeInterface mInterface) {
		mActivity = activity;
		mListener=mInterface;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				spinner = new ProgressDialog(mActivity);
				spinner.setCancelable(false);
				errorCode = 0;
			}
		});

	}

	protected void onPreExecute() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				spinner.setMessage(mActivity
						.getString(R.string.lame_decode_start_msg));
				spinner.show();
			}
		});
	}

	protected File doInBackground(String... params) {
		String path = params[0];
		input = new File(path);

		output = new File(
		        Const.TEMP_FILE_LOCATION);
		
		lame = new LameDecoder(input, output,
				new LameDecoder.LameDecoderInterface() {

					@Override
					public void reportProgress(int progress) {
						mListener.reportProgress(progress);
					}
				});
		try {
			// Selects the stereo preset before the decoder is initialized.
			Lame.setEncoderPreset(Const.LAME_CONFIG_STEREO);
			lame.initialize(path);
		} catch (IOException e) {
			errorCode = Const.LAME_ERROR_INIT_DECODER;
		}

		// Decoding runs only when initialization succeeded.
		if (errorCode == 0) {
			try {
				// will decode the data in lame indicated file path
				lame.decode();
			} catch (IOException e) {
				errorCode = Const.LAME_ERROR_DECODE_IO;
			}
		}
		// Returned even on failure; onPostExecute passes it on only when errorCode is 0.
		return lame.getFile();
	}

	protected void onPostExecute(File result) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				spinner.dismiss();

			}
		});

		// Both error codes show the same message; only these two codes and 0 are ever set, so
		// every outcome reaches the listener.
		switch (errorCode) {
		case Const.LAME_ERROR_INIT_DECODER:
			mListener.decodeError(mActivity.getString(R.string.lame_decode_error_init_decoder_msg));
			break;
		case Const.LAME_ERROR_DECODE_IO:
			mListener.decodeError(mActivity.getString(R.string.lame_decode_error_init_decoder_msg));
			break;
		case 0:
			mListener.decodeFinished(result);
			break;
		}
	}

}
