// Stand-in for the Android JNI Vorbis decoder library (org.xiph.vorbis.decoder): decodes Ogg
// Vorbis with JOrbis (org.jcraft:jorbis) instead of the native library.
package org.xiph.vorbis.decoder;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

public class VorbisDecoder {

    private static final int SUCCESS = 0;
    private static final int INVALID_OGG_BITSTREAM = -21;
    private static final int ERROR_READING_FIRST_PAGE = -22;
    private static final int ERROR_READING_INITIAL_HEADER_PACKET = -23;
    private static final int NOT_VORBIS_HEADER = -24;
    private static final int CORRUPT_SECONDARY_HEADER = -25;
    private static final int PREMATURE_END_OF_FILE = -26;

    private static final int BUFFER_SIZE = 4096;

    /**
     * Decodes the first logical Vorbis stream that the feed gives: startReadingHeader, reads,
     * start, writePCMData for each block of samples, then stop.
     * @return 0 on success, or a negative error code for bad input (the feed is then not started)
     */
    public static int startDecoding(DecodeFeed feed) {
        SyncState oy = new SyncState();
        StreamState os = new StreamState();
        Page og = new Page();
        Packet op = new Packet();
        Info vi = new Info();
        Comment vc = new Comment();
        DspState vd = new DspState();
        Block vb = new Block(vd);
        byte[] buffer = new byte[BUFFER_SIZE];

        oy.init();
        feed.startReadingHeader();
        read(feed, oy, buffer);
        if (oy.pageout(og) != 1) {
            return INVALID_OGG_BITSTREAM;
        }
        os.init(og.serialno());
        vi.init();
        vc.init();
        if (os.pagein(og) < 0) {
            return ERROR_READING_FIRST_PAGE;
        }
        if (os.packetout(op) != 1) {
            return ERROR_READING_INITIAL_HEADER_PACKET;
        }
        if (vi.synthesis_headerin(vc, op) < 0) {
            return NOT_VORBIS_HEADER;
        }
        // The comment and codebook headers
        int headers = 0;
        while (headers < 2) {
            while (headers < 2) {
                int result = oy.pageout(og);
                if (result == 0) {
                    break;
                }
                if (result == 1) {
                    os.pagein(og);
                    while (headers < 2) {
                        result = os.packetout(op);
                        if (result == 0) {
                            break;
                        }
                        if (result == -1 || vi.synthesis_headerin(vc, op) < 0) {
                            return CORRUPT_SECONDARY_HEADER;
                        }
                        headers++;
                    }
                }
            }
            if (headers < 2 && read(feed, oy, buffer) == 0) {
                return PREMATURE_END_OF_FILE;
            }
        }

        feed.start(new DecodeStreamInfo(vi.rate, vi.channels));
        vd.synthesis_init(vi);
        vb.init(vd);
        float[][][] pcmOut = new float[1][][];
        int[] index = new int[vi.channels];
        short[] samples = new short[BUFFER_SIZE * vi.channels];
        boolean eos = false;
        while (!eos) {
            while (!eos) {
                int result = oy.pageout(og);
                if (result == 0) {
                    break;
                }
                if (result == -1) {
                    // a hole in the data: go on with the next page
                    continue;
                }
                os.pagein(og);
                while ((result = os.packetout(op)) != 0) {
                    if (result == -1) {
                        continue;
                    }
                    if (vb.synthesis(op) == 0) {
                        vd.synthesis_blockin(vb);
                    }
                    int available;
                    while ((available = vd.synthesis_pcmout(pcmOut, index)) > 0) {
                        int count = Math.min(available, BUFFER_SIZE);
                        float[][] pcm = pcmOut[0];
                        for (int ch = 0; ch < vi.channels; ch++) {
                            for (int i = 0; i < count; i++) {
                                int value = (int) (pcm[ch][index[ch] + i] * 32767.0f);
                                value = Math.max(-32768, Math.min(32767, value));
                                samples[i * vi.channels + ch] = (short) value;
                            }
                        }
                        feed.writePCMData(samples, count * vi.channels);
                        vd.synthesis_read(count);
                    }
                }
                if (og.eos() != 0) {
                    eos = true;
                }
            }
            if (!eos && read(feed, oy, buffer) == 0) {
                eos = true;
            }
        }
        feed.stop();
        return SUCCESS;
    }

    private static int read(DecodeFeed feed, SyncState oy, byte[] buffer) {
        int bytes = Math.max(0, feed.readVorbisData(buffer, BUFFER_SIZE));
        int offset = oy.buffer(BUFFER_SIZE);
        System.arraycopy(buffer, 0, oy.data, offset, bytes);
        oy.wrote(bytes);
        return bytes;
    }
}
