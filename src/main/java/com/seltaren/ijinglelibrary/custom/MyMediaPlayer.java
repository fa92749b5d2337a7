/*
 * Wraps the platform media player so the last volumes it was given can be read back. Both
 * setVolume overloads pass the left and right values to the player and record them; only the
 * three-argument one also records an extra integer volume, which otherwise stays 0.
 */
package com.seltaren.ijinglelibrary.custom;

import android.media.MediaPlayer;

public class MyMediaPlayer extends MediaPlayer {

	private float mLeftVol;

	private float mRightVol;

	private int mVol;

	public MyMediaPlayer() {
		super();
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		super.setVolume(leftVolume, rightVolume);
		this.mLeftVol = leftVolume;
		this.mRightVol = rightVolume;
	}

	/**
	 * Unlike the two-argument form, this one also stores the integer volume that getVol reports.
	 */
	public void setVolume(float leftVol, float rightVol, int vol) {
		super.setVolume(leftVol, rightVol);
		this.mLeftVol = leftVol;
		this.mRightVol = rightVol;
		this.mVol = vol;
	}

	public float getLeftVolume() {
		return this.mLeftVol;
	}

	public float getRightVolume() {
		return this.mRightVol;
	}

	public int getVol() {
		return mVol;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
	}
}
