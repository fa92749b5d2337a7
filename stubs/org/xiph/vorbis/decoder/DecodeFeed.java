// Stand-in for the Android JNI Vorbis decoder library (org.xiph.vorbis.decoder): the feed
// interface that VorbisDecoder.startDecoding drives.
package org.xiph.vorbis.decoder;

public interface DecodeFeed {

    /**
     * Fills buffer from index 0 with up to amountToWrite bytes of the Ogg stream.
     * @return the bytes read, 0 at the end of the stream
     */
    int readVorbisData(byte[] buffer, int amountToWrite);

    /**
     * Receives amountToWrite interleaved 16-bit samples.
     */
    void writePCMData(short[] pcmData, int amountToWrite);

    /** Called once decoding has ended. */
    void stop();

    /** Called once the headers are read, before any PCM data. */
    void start(DecodeStreamInfo decodeStreamInfo);

    /** Called before the first read. */
    void startReadingHeader();
}
