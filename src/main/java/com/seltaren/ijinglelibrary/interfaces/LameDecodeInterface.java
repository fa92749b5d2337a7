/*
 * Decoder callbacks: the output File on success, an error message on failure, and integer progress
 * updates.
 */
package com.seltaren.ijinglelibrary.interfaces;

import java.io.File;

public interface LameDecodeInterface {

    public void decodeFinished(File outputFile);
    public void decodeError(String error);
    public void reportProgress(int currentProgress);
}
