/*
 * Wraps one captured byte buffer; the array is kept as passed, not copied.
 */
package com.seltaren.ijinglelibrary.utils;

public class AudioData
{

    public byte[] bytes;

    public AudioData(byte[] bytes)
    {
        this.bytes = bytes;
    }
}
