/*
 * Serializable holder for a waveform's sample array plus its frame count, samples per frame and
 * sample rate.
 */
package com.seltaren.ijinglelibrary.model;

import java.io.Serializable;

public class WaveformData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public double[][] data;
	public int numberOfFrames;
	public int samplePerFrame;
	public int sampleRate;

}
