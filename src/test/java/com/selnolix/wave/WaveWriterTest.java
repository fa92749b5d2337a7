/*
 * Checks that WaveWriter writes a file that the JDK's AudioSystem parses as signed little-endian
 * PCM with the requested rate, channels and sample size, and that the file holds exactly the
 * samples written.
 */
package com.selnolix.wave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

@RunWith(RobolectricTestRunner.class)
public class WaveWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Written in two parts (the second from an offset), closed twice as CheapOGG may do, read back by the JDK. */
	@Test
	public void writtenFileReadsBackAsSamePcm() throws Exception {
		short[] first = { 0, 1000, -1000, 32767 };
		short[] second = { 99, 99, -32768, 12345, 256, -2 };
		File f = new File(tmp.getRoot(), "out.wav");
		f.createNewFile();

		WaveWriter writer = new WaveWriter(f, 22050, 2, 16);
		writer.createWaveFile();
		writer.writePCM(first, 0, first.length);
		// Offset 2 and count 4 skip the two 99s, so eight shorts are written in all, which is four
		// stereo frames of 4 bytes.
		writer.writePCM(second, 2, 4);
		writer.closeWaveFile();
		writer.closeWaveFile();

		AudioInputStream in = AudioSystem.getAudioInputStream(f);
		AudioFormat format = in.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_SIGNED, format.getEncoding());
		assertEquals(22050f, format.getSampleRate(), 0f);
		assertEquals(2, format.getChannels());
		assertEquals(16, format.getSampleSizeInBits());
		assertEquals(false, format.isBigEndian());
		assertEquals(4, in.getFrameLength());

		byte[] bytes = new byte[16];
		assertEquals(16, in.read(bytes));
		// Nothing remains after the 16 data bytes.
		assertEquals(-1, in.read(new byte[4]));
		in.close();
		short[] read = new short[8];
		for (int i = 0; i < read.length; i++) {
			// Each sample is rebuilt from little-endian bytes: the low byte is masked to unsigned
			// and the high byte is shifted with its sign kept.
			read[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
		}
		assertArrayEquals(new short[] { 0, 1000, -1000, 32767, -32768, 12345, 256, -2 }, read);
		// A 44-byte header plus 16 data bytes, so the second close added nothing.
		assertEquals(44 + 16, f.length());
	}
}
