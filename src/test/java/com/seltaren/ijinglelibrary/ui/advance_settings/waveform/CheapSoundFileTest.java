/*
 * Tests how CheapSoundFile picks a reader and decodes short audio fixtures, which are copied from
 * test resources into the app's files folder. fixture writes each file and read reads it. read
 * first tries the unforced reader and, once that throws ReadFileException, switches to the forced
 * one. assertToneInMiddle then compares the gain of each frame with where the tone lies in time.
 * The listener field stores each progress report in lastProgress, so a finished read can be
 * checked for a final report of exactly 1.0. Other tests cover stopping through the listener or
 * cancel(), unknown extensions and cut files.
 */
package com.seltaren.ijinglelibrary.ui.advance_settings.waveform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.media.MediaFormat;

import com.seltaren.ijinglelibrary.ui.advance_settings.CueController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * The readers need no part of the app, so a plain Application hosts them. Each fixture holds
 * 0.5 s of silence, 0.5 s of a 440 Hz tone, then 0.5 s of silence (8 kHz mono).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheapSoundFileTest {

    /**
     * Robolectric's Application; its files folder holds every fixture copy.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Last fraction passed to listener; read sets it back to 0 so only the checked read's reports
     * count.
     */
    private double lastProgress;

    /**
     * Answers true to every report, so it never asks a reader to stop.
     */
    private final CheapSoundFile.ProgressListener listener = new CheapSoundFile.ProgressListener() {
        @Override
        public boolean reportProgress(double fractionComplete) {
            lastProgress = fractionComplete;
            return true;
        }
    };

    /**
     * Copies the resource /waveform/tone.<ext> into a file of the given name, at most maxBytes
     * bytes long. The greedy pattern replaces everything up to the last dot, so both jingle.ogg
     * and cut.ogg come from tone.ogg, and a small maxBytes such as 30 keeps only the file's first
     * bytes.
     */
    private File fixture(String name, int maxBytes) throws IOException {
        File file = new File(context.getFilesDir(), name);
        InputStream in = getClass().getResourceAsStream("/waveform/" + name.replaceAll("^.*\\.", "tone."));
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[maxBytes];
        int total = 0;
        int read;
        // Each read asks for at most maxBytes - total bytes, so the copy never exceeds the cap,
        // and read's -1 at end of stream also ends the loop.
        while (total < maxBytes && (read = in.read(buffer, 0, maxBytes - total)) > 0) {
            out.write(buffer, 0, read);
            total += read;
        }
        in.close();
        out.close();
        return file;
    }

    /** Reads the file as CueController does: the MediaCodec reader first, then the forced one. */
    private CheapSoundFile read(File file, Class<?> forcedType) throws IOException {
        // Unforced creation must give CheapAll, and with no decoder registered its ReadFile has to
        // throw ReadFileException; that exception is the cue to create the forced reader.
        CheapSoundFile sound = CheapSoundFile.create(file, listener, context, false);
        assertTrue(sound instanceof CheapAll);
        try {
            sound.ReadFile(file);
            fail("MediaCodec decodes nothing here, so CheapAll must ask for the forced reader");
        } catch (ReadFileException e) {
            sound = CheapSoundFile.create(file, listener, context, true);
        }
        // Compared by exact class, so a subclass of the expected reader would fail.
        assertEquals(forcedType, sound.getClass());
        lastProgress = 0;
        sound.ReadFile(file);
        return sound;
    }

    /** Loud frames (as WaveformCreator's auto cue sees them) lie where the tone is, 0.5 s to 1 s. */
    private void assertToneInMiddle(CheapSoundFile sound) {
        double[] gains = sound.getFrameGainsInDecibles();
        assertEquals(sound.getNumFrames(), gains.length);
        // Seconds per frame; for example, 1152 samples per frame at 8000 Hz would give 0.144 s.
        double frameSeconds = (double) sound.getSamplesPerFrame() / sound.getSampleRate();
        // Frames must cover at least 1.4 s of the fixture's 1.5 s.
        assertTrue(gains.length * frameSeconds >= 1.4);
        // Starting the maximum at 0 works because every gain is checked to be non-negative.
        double max = 0;
        for (double gain : gains) {
            assertTrue(gain >= 0);
            max = Math.max(max, gain);
        }
        int loudFrames = 0;
        for (int i = 0; i < gains.length; i++) {
            double from = i * frameSeconds;
            double to = from + frameSeconds;
            // Gain scaled to the loudest frame and squared; loud means above 0.001, so above about
            // 3.2% of the maximum (0.0316 squared is 0.001).
            double value = gains[i] / max;
            boolean loud = value * value > 0.001;
            // Frames that end before 0.4 s or start after 1.1 s lie 0.1 s clear of the tone's
            // edges at 0.5 s and 1 s. With 0.144 s frames, frame 2 spans 0.288 to 0.432 s and is
            // checked by neither rule.
            if (to < 0.4 || from > 1.1) {
                assertFalse("frame at " + from + " s should be silent", loud);
            }
            // Frames wholly inside 0.6 to 0.9 s lie in the tone; with 0.144 s frames, frame 5
            // (0.72 to 0.864 s) must be loud.
            if (from > 0.6 && to < 0.9) {
                assertTrue("frame at " + from + " s should be loud", loud);
            }
            loudFrames += loud ? 1 : 0;
        }
        assertTrue(loudFrames >= 3);
        // A completed read must end with a report of exactly 1.0.
        assertEquals(1.0, lastProgress, 1e-9);
    }

    @Test
    public void wavMp3AndOggGiveLoudFramesWhereTheToneIs() throws IOException {
        // Each format must first fail in CheapAll and then be read by the forced reader of the
        // expected class.
        assertToneInMiddle(read(fixture("jingle.wav", 1 << 20), CheapWAV.class));
        assertToneInMiddle(read(fixture("jingle.mp3", 1 << 20), JLayerMp3.class));
        assertToneInMiddle(read(fixture("jingle.ogg", 1 << 20), CheapOGG.class));
    }

    /** Where the platform decodes the file, CheapAll reads it through OpenMXPlayer2. */
    @Test
    public void cheapAllReadsWhatMediaCodecDecodes() throws IOException {
        File file = fixture("jingle.mp3", 1 << 20);
        // The extractor shadow serves, for the mp3's path, an audio/mpeg track at 8000 Hz mono.
        // Its samples are tone.wav's bytes after the first 44, the size of a canonical WAV header.
        byte[] bytes = Files.readAllBytes(fixture("tone.wav", 1 << 20).toPath());
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format,
                Arrays.copyOfRange(bytes, 44, bytes.length));
        // The stand-in codec hands the track's PCM samples on unchanged.
        ShadowMediaCodec.addDecoder("audio/mpeg", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        // Unforced creation: now that a decoder is registered, ReadFile succeeds and the reader
        // stays CheapAll.
        CheapSoundFile sound = CheapSoundFile.create(file, listener, context, false);
        sound.ReadFile(file);
        assertEquals(CheapAll.class, sound.getClass());
        assertToneInMiddle(sound);
    }

    /** The caller stops a load by answering false to a progress report. */
    @Test
    public void readingStopsWhenTheListenerSaysSo() throws IOException {
        File file = fixture("jingle.wav", 1 << 20);
        // Answers false to every report; ReadFile still returns normally, and the test expects
        // exactly one frame.
        CheapSoundFile sound = CheapSoundFile.create(file, new CheapSoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                return false;
            }
        }, context, true);
        sound.ReadFile(file);
        assertEquals(1, sound.getNumFrames());
    }

    @Test
    public void unknownExtensionGivesNoReader() throws IOException {
        // An empty file with an unknown extension; create must return null both forced and
        // unforced.
        File file = new File(context.getFilesDir(), "notes.xyz");
        file.createNewFile();
        assertNull(CheapSoundFile.create(file, listener, context, false));
        assertNull(CheapSoundFile.create(file, listener, context, true));
    }

    /** A broken Ogg file is a read error; an Ogg read that the caller cancels is none. */
    @Test
    public void brokenOggIsRefusedAndACancelledOneIsNot() throws IOException {
        // Only the first 30 bytes of tone.ogg; the forced reader must throw an IOException.
        File cut = fixture("cut.ogg", 30);
        try {
            CheapSoundFile.create(cut, listener, context, true).ReadFile(cut);
            fail("an Ogg file cut to 30 bytes must be refused");
        } catch (IOException expected) {
        }

        CueController.sound_duration = 1500; // as the cue screen sets it, so the decoder reports progress
        File file = fixture("jingle.ogg", 1 << 20);
        // One-element array so the anonymous listener can reach the reader, which is assigned only
        // after create returns.
        final CheapSoundFile[] sound = new CheapSoundFile[1];
        sound[0] = CheapSoundFile.create(file, new CheapSoundFile.ProgressListener() {
            @Override
            public boolean reportProgress(double fractionComplete) {
                sound[0].cancel(); // the cue screen closes while the waveform loads
                return true;
            }
        }, context, true);
        // The cancelled read returns without an exception and leaves no frames.
        sound[0].ReadFile(file);
        assertEquals(0, sound[0].getNumFrames());
    }

    @Test
    public void truncatedWavIsRefused() throws IOException {
        // Both a 30-byte and a 1000-byte cut must throw ReadFileException; each pass rewrites
        // cut.wav, because FileOutputStream truncates an existing file.
        for (int length : new int[] { 30, 1000 }) {
            File file = fixture("cut.wav", length);
            try {
                CheapSoundFile.create(file, listener, context, true).ReadFile(file);
                fail("a WAV cut to " + length + " bytes must be refused");
            } catch (ReadFileException expected) {
            }
        }
    }
}
