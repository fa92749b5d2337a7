/*
 * Holds one segment of a progress display: background and progress Paints plus a percentage. Each
 * color setter makes a new Paint, so a getter returns null until its setter has run. The
 * percentage is stored without clamping.
 */
package com.seltaren.ijinglelibrary.model;

import android.graphics.Paint;

public class ProgressItem {

	private Paint bgColorPaint;
	private Paint progressColorPaint;
	private float progressItemPercentage;

	public void setBgColor(int color){
    	bgColorPaint = new Paint();
    	bgColorPaint.setColor(color);
    }

	public void setProgressColor(int color){
    	progressColorPaint = new Paint();
    	progressColorPaint.setColor(color);
    }

	public void setProgress(float progress) {
		this.progressItemPercentage=progress;
	}

	public Paint getBgColorPaint() {
		return bgColorPaint;
	}

	public Paint getProgressColorPaint() {
		return progressColorPaint;
	}

	public float getPercentage() {
		return progressItemPercentage;
	}
}
