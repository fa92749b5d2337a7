/*
 * Reports codec progress in percent, and on finishing, whether the job was a decode.
 */
package com.seltaren.ijinglelibrary.interfaces;

public interface MediaCodecListener {

    void updateProgress(int percents);
    void finished(boolean isDecode);
}
