/*
 * Shows playback progress for a waveform as two filled bars, while the waveform bitmap itself goes
 * to a separate ImageView given through setWaveformImageView. The view is as wide as the bitmap or
 * minWidth, whichever is larger. imageWidth limits how far the unselected bar and the progress
 * reach, and setProgress or updateWaveform move the selected bar. setWaveformImageView must be
 * called before either image setter, since both use that view without a null check.
 */
package com.seltaren.ijinglelibrary.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltaren.ijinglelibrary.R;

@SuppressLint("NewApi") public class WaveformView extends ImageView {
	
	public interface WaveformListener{
		public void waveformDraw();
	}
	
	/**
	 * Width in pixels of the selected bar; the setters reject values above imageWidth.
	 */
	private int mProgress = 0;
	private int minWidth = 0;
	private int imageWidth = 0;
	private boolean mInitialized;
	private ImageView mImgView;
	private Paint maskPaint;
	private Paint selectedPaint;
	private Paint unselectedPaint;
	private WaveformListener mListener;
	
	public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        selectedPaint = new Paint();
        selectedPaint.setColor(getResources().getColor(R.color.waveform_selected));
        unselectedPaint = new Paint();
        unselectedPaint.setColor(getResources().getColor(R.color.waveform_unselected));
    }
	
	public boolean isInitialized() {
		return mInitialized;
	}
	
	public void setWaveformImageView(ImageView imgWaveform){
		this.mImgView = imgWaveform;
	}
	
	public void setMinWidth(int minWidth) {
    	this.minWidth = minWidth;
    }
	
	public int getMinWidth(){
    	return minWidth;
    }
    
	public void setListener(WaveformListener waveformListener) {
		mListener = waveformListener;
	}

	@Override
    protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so this view's own drawable is never painted, only the
		// unselected bar up to the image width and the selected bar over it.
		canvas.drawRect(0, 0, imageWidth, this.getMeasuredHeight(), unselectedPaint);
        canvas.drawRect(0, 0, mProgress, this.getMeasuredHeight(), selectedPaint);
    }

	/**
	 * Unlike updateWaveform, this does not invalidate, so the new width shows only on the next
	 * redraw.
	 */
	public void setProgress(int progress) {
		if (progress <= imageWidth) mProgress = progress;
	}

	public void setWaveformImg(Bitmap bitmap){
		// Clearing recycles the bitmap currently shown, so that bitmap must not be drawn anywhere
		// afterwards.
		if (bitmap == null){
			Drawable toAntialias = mImgView.getDrawable();
			if (toAntialias != null && toAntialias instanceof BitmapDrawable){
				BitmapDrawable bd = (BitmapDrawable) toAntialias;
				Bitmap b = bd.getBitmap();
				if (b != null)
					b.recycle();
			}
			mImgView.setImageBitmap(null);
			imageWidth = 0;
			mProgress = 0;
			if (minWidth > 0){
				getLayoutParams().width = minWidth;
				invalidate();
			}
		}
		else {
			// The view takes the larger width, but the bars stop at the bitmap width: minWidth 300
			// with a 200 px bitmap gives a 300 px view and imageWidth 200.
			int tempWidth = minWidth < bitmap.getWidth() ? bitmap.getWidth() : minWidth;
			getLayoutParams().width = tempWidth;
			invalidate();
			mImgView.setImageBitmap(bitmap);
			imageWidth = bitmap.getWidth();
		}
	}
	
	public void setScaleWaveformImg(Bitmap bmp){
		// Shrinks but never widens: an 800 px bitmap in a 600 px measured view becomes 600 px wide
		// and as tall as this view's measured height.
		int tempW = Math.min(bmp.getWidth(), this.getMeasuredWidth());
		Bitmap temp = Bitmap.createScaledBitmap(bmp, tempW, this.getMeasuredHeight(), false);
		mImgView.setImageBitmap(temp);
		imageWidth = tempW;
		invalidate();
		
	}
	
	public int getWaveWidth() {
		return imageWidth;
	}
	
	public void updateWaveform(int currentPos){
		if ( currentPos <= imageWidth){
			mProgress = currentPos;
			invalidate();
		}
	}
}
