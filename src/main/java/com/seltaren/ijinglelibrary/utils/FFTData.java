/*
 * Wraps a byte array; the constructor stores the given reference without copying it.
 */
package com.seltaren.ijinglelibrary.utils;

public class FFTData{
    public byte[] bytes;

    public FFTData(byte[] bytes){
        super();
        this.bytes = bytes;
    }
}
