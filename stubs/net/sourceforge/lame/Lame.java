// Stand-in for the LAME JNI library (net.sourceforge.lame): only the member the project calls.
// It keeps the encoder preset; the MP3 decoding itself is done by LameDecoder on JLayer.
package net.sourceforge.lame;

public class Lame {

    private static int sEncoderPreset;

    public static void setEncoderPreset(int preset) {
        sEncoderPreset = preset;
    }
}
