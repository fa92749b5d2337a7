/*
 * Receives captured audio as two separate updates, one with AudioData and one with FFTData.
 */
package com.seltaren.ijinglelibrary.interfaces;

import com.seltaren.ijinglelibrary.utils.AudioData;
import com.seltaren.ijinglelibrary.utils.FFTData;

public interface AudioCaptureInterface  {

    public void onAudioDataUpdate(AudioData audio);
    public void onFftDataUpdate(FFTData fftData);

}
