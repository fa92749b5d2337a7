/*
 * Turns per-frame gain data from a CheapSoundFile, or a cached WaveformData, into a waveform
 * bitmap and reports it with automatic start and end cue times. Both setSoundFile overloads build
 * five zoom levels of values in 0..1. They set the bitmap width to the value count at the current
 * zoom level, convert the values to pixel heights, draw the bitmap and hand it to the listener.
 * The listener and a positive height (setWaveHeight or setHeight) must be set before setSoundFile.
 * The listener is called without a null check, and no bitmap is drawn while the height is 0. The
 * time/pixel conversion methods read the same zoom factors, sample rate, samples per frame and
 * rescale factor, so they give meaningful values only after data is loaded.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.Log;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.model.WaveformData;
import com.seltaren.ijinglelibrary.ui.advance_settings.waveform.CheapSoundFile;
import com.seltaren.ijinglelibrary.utils.ImageSizeUtils;

public class WaveformCreator {
	/**
	 * onDataComputeFinish gets all zoom levels only when they are computed from a sound file, not
	 * on the cached path; waveformDraw gets the finished bitmap and the cue times in milliseconds.
	 */
	public interface WaveformCreatorListener {
		void onDataComputeFinish(double[][] data);
		void waveformDraw(Bitmap bitmap, int autoCueStart, int autoCueEnd);
	}

	// Number of zoom levels computed for the waveform data
	private static final int MAX_ZOOM_LEVELS = 5;
	/**
	 * Set to MAX_ZOOM_LEVELS on each load and 0 before, so canZoomOut is false until data exists.
	 */
	private int mNumZoomLevels;
	private static final int DEFAULT_ZOOM_LEVEL = 1;
	/**
	 * Index into the per-level arrays, reset to DEFAULT_ZOOM_LEVEL (one value per frame) on each
	 * load.
	 */
	private int mZoomLevel;
	/**
	 * Compared against the normalized, squared heights in 0..1, not against decibel values, when
	 * searching for cue points.
	 */
	private static final double MAX_DB_VALUE_FOR_NO_NOISE = 0.001;
	
	/**
	 * Waveform length in pixels: the value count at the current zoom level, or the maximum bitmap
	 * width once checkMaximSize has downscaled.
	 */
	private int maxPos;
	private int autoCueStart = 0;
	private int autoCueEnd = 0;
	private int autoCuePosition;
	private int minWidth = 0;
	/**
	 * Overwritten by processWidth on every load, so a value given to setWidth before setSoundFile
	 * does not survive.
	 */
	private int mWidth = 0;
	private int mHeight = 0;

	private int mSampleRate;
	private int mSamplesPerFrame;

	private Paint mUnselectedLinePaint;
	
	private Paint mPaint;

	private WaveformCreatorListener mListener;
	
	public WaveformCreator() {
		mUnselectedLinePaint = new Paint();
		mUnselectedLinePaint.setAntiAlias(false); 
		mUnselectedLinePaint.setColor(Color.WHITE); 
		// DST_OUT with an opaque paint clears the destination under each line, so every waveform
		// column becomes a transparent cut in the background colour rather than a painted stroke.
		mUnselectedLinePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		
		// hasSoundFile turns true only through the CheapSoundFile overload; the cached path leaves
		// mSoundFile null.
		mSoundFile = null;
		mLenByZoomLevel = null;
		mValuesByZoomLevel = null;
		mHeightsAtThisZoomLevel = null;
		mOffset = 0;
		mInitialized = false;
		mPaint = new Paint();
	}
	
	public boolean hasSoundFile() {
		return mSoundFile != null;
	}

	/**
	 * Called once a CheapSoundFile is created, we create the bitmap by processing this data. 
	 * @param soundFile Sound file
	 */
	public void setSoundFile(CheapSoundFile soundFile, Context context) {
		// Clears any downscale from an earlier oversized bitmap so the new width and conversions
		// start unscaled.
		mRescaleFactor = 1.0;
		mSoundFile = soundFile;
		mSampleRate = mSoundFile.getSampleRate();
		mSamplesPerFrame = mSoundFile.getSamplesPerFrame();
		
		// Also sets mZoomLevel to the default, which the next lines rely on, and calls the
		// listener.
		computeDoublesForAllZoomLevels();

		if (mLenByZoomLevel != null)
			maxPos = mLenByZoomLevel[mZoomLevel];
		
		// Must follow the maxPos update because the width is copied from it; reset then drops
		// heights built for the previous data.
		processWidth();
		
		reset();
		createBitmap(context);
	}
	
	/**
	 * In case of already cached waveforn data, the WaveformCreator will directly load the points data and render it, without processing them.
	 * @param data Cached waveform data
	 * @param context of the view
	 */
	public boolean setSoundFile(WaveformData data, Context context) {
		boolean mResult = false;
		mRescaleFactor = 1.0;
		// Without data, only the rescale factor is changed and false is returned.
		if (data != null && data.data != null) {
			mSampleRate = data.sampleRate;
			mSamplesPerFrame = data.samplePerFrame;
			// Only lengths and zoom factors are rebuilt; the value arrays come from data as they
			// are and must have the lengths implied by numberOfFrames.
			restoreData(data);
			
			if (mLenByZoomLevel != null)
				maxPos = mLenByZoomLevel[mZoomLevel];
			
			processWidth();
			reset();
			mResult = createBitmap(context);
		}
		return mResult;
	}
	
	private void reset() {
		mHeightsAtThisZoomLevel = null;
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public int getZoomLevel() {
		return mZoomLevel;
	}

	public boolean canZoomOut() {
		return mZoomLevel < mNumZoomLevels - 1;
	}
	
	public int maxPos() { 
		return maxPos; 
	}
	
	public int secondsToFrames(double seconds) {
		// Rounds to the nearest frame: at 44100 Hz and 1152 samples per frame, 1 s is 38.28 + 0.5,
		// truncated to 38.
		return (int)(1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
	}

	public int secondsToPixels(double seconds) {
		
		// z combines the zoom factor with the downscale from checkMaximSize; at level 1 with no
		// downscale, one pixel is one frame.
		double z = mZoomFactorByZoomLevel[mZoomLevel]*mRescaleFactor;
		return (int)(z * seconds * mSampleRate / mSamplesPerFrame + 0.5);
	}
	
	public double pixelsToSeconds(int pixels) {
		double z = mZoomFactorByZoomLevel[mZoomLevel]*mRescaleFactor;
		return (double) pixels * mSamplesPerFrame / (mSampleRate * z);
	}

	public int millisecsToPixels(int msecs) {
		// Before any data the zoom factor array is null, and the resulting NullPointerException is
		// turned into 0.
		try {
			double z = mZoomFactorByZoomLevel[mZoomLevel]*mRescaleFactor;
			return (int)((msecs * 1.0 * mSampleRate * z) /
			        (1000.0 * mSamplesPerFrame) + 0.5);
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * At level 1 with no downscale, 44100 Hz and 1152 samples per frame, 100 px gives 100 *
	 * 1152000 / 44100 = 2612.2, rounded to 2612 ms.
	 */
	public int pixelsToMillisecs(int pixels) {
		try {
			double z = mZoomFactorByZoomLevel[mZoomLevel]*mRescaleFactor;
			return (int)(pixels * (1000.0 * mSamplesPerFrame) /
			        (mSampleRate * z) + 0.5);
		} catch (NullPointerException e){
			return 0;
		}
	}

	public int getOffset() {
		return mOffset;
	}

    public void setListener(WaveformCreatorListener mListener) {
    	this.mListener = mListener;
    }

    public void setMinWidth(int minWidth) {
    	this.minWidth = minWidth;
    }
    
    public int getMinWidth(){
    	return minWidth;
    }
    
    /**
     * Protected so a subclass can change how one column is drawn; createBitmap passes the column x
     * and its top and bottom y.
     */
    protected void drawWaveformLine(Canvas canvas, int x, int y0, int y1, Paint paint) {
        canvas.drawLine(x, y0, x, y1, paint);
    }
    
    public void setWaveHeight(int heigth){
    	mHeight = heigth;
    }

    /**
     * Called once the soundfile is loaded or waveformData object restored, 
     * we process the bitmap drawing based on computed doubles
     * @param context
     * @return true if the bitmap is created successfully, false if the size is not set or there are no computed values
     */
    public boolean createBitmap(Context context){
    	boolean isCreated = false;
    	Log.e("WaveformCreator createBitmap", "width:" + mWidth + " mHeight: " + mHeight);
    	// Width comes from the loaded data and height from setWaveHeight or setHeight; with either
    	// at 0 nothing is drawn and false is returned.
    	if (mWidth > 0 && mHeight > 0) {
    		
    		//initialize variables
    		Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
    		Canvas canvas = new Canvas(bitmap);
    		
    		// The pattern keeps its own width and is stretched to the bitmap height, then tiled
    		// horizontally over the whole bitmap below.
    		Bitmap scaledBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lines);
    		int repeatWidth = scaledBitmap.getWidth();
    		scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, repeatWidth, mHeight, false);
    		canvas.drawColor(context.getResources().getColor(R.color.waveform_bg));
    		
    		// Without computed values the background-only bitmap is dropped and false is returned.
    		if (mValuesByZoomLevel != null){
    			// Heights are cached; both setSoundFile overloads clear them first, so they are
    			// rebuilt for the current height and zoom level.
    			if (mHeightsAtThisZoomLevel == null)
    				computeIntsForThisZoomLevel();

    			Log.e("WaveformCreator createBitmap", "array length: " + String.valueOf(mHeightsAtThisZoomLevel.length));
                // Draw waveform
    			int measuredHeight = mHeight;
                int start = mOffset;
                // One column per value after the offset; since mWidth equals the value count, this
                // spans the bitmap.
                int width = mHeightsAtThisZoomLevel.length - start;
                int ctr = measuredHeight / 2;

                for (int i = 0; i < width; i++) {
                    // Each column runs from ctr - h to ctr + 1 + h: with mHeight 200, ctr is 100
                    // and h = 49 cuts y 51 to 150, while h = 0 still cuts a one-pixel line.
                    drawWaveformLine(canvas, 
                                i, ctr - mHeightsAtThisZoomLevel[start + i],
                                ctr + 1 + mHeightsAtThisZoomLevel[start + i],
                                mUnselectedLinePaint);
                }
                
                // Drawn after the cuts with the default blend mode, so the tiled pattern covers
                // both the background and the cut columns.
                mPaint.setShader(new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP));
                canvas.drawRect(0, 0, mWidth, mHeight, mPaint);
                
                // Must come before the cue calculation and the callback, since it may replace the
                // bitmap and change mRescaleFactor and maxPos; the bitmap passed in may be
                // recycled.
                bitmap = checkMaximSize(bitmap);
                // Cue times use the zoom factor without the rescale factor, so they stay in real
                // milliseconds however much the bitmap was shrunk.
                calcStartCue();
                calcEndCue();

                mListener.waveformDraw(bitmap, getAutoCueStartTime(), getAutoCueEndTime());
                isCreated = true;
    		}
    	}
    	return isCreated;
    }

	

    /**
     * Sound file to be processed
     */
	private CheapSoundFile mSoundFile;
	
	/**
	 *  Levels of processed data, ByZoomLevel array values in double scale:  <0.0, 1.0>
	 */
	private int[] mLenByZoomLevel;
	private double[][] mValuesByZoomLevel;
	/**
	 * Pixels per frame at each level: 2, 1, 0.5, 0.25 and 0.125.
	 */
	private double[] mZoomFactorByZoomLevel;
	/**
	 * Pixel half-heights for the current zoom level, derived from mValuesByZoomLevel and mHeight;
	 * null means they must be recomputed.
	 */
	private int[] mHeightsAtThisZoomLevel;
	
	/**
	 * Index of the first value drawn by createBitmap.
	 */
	private int mOffset;
	private boolean mInitialized;
	
	
	/**
	 * 1.0 unless checkMaximSize shrank the bitmap, then maximum size / original width; the
	 * conversions multiply it into the zoom factor.
	 */
	private double mRescaleFactor = 1.0;
	
	/**
	 * Computes all values, each arrays on ByZoomLevel represests level of data. 
	 * This should be called on loading the soundFile.
	 */
	private void computeDoublesForAllZoomLevels() {
        int numFrames = mSoundFile.getNumFrames();
        Log.e("IJIGLE", "Waveform number of frames: " + numFrames);
        double[] frameGains2 = mSoundFile.getFrameGainsInDecibles();
        double[] heights = new double[numFrames];
        // The largest gain, used to scale every frame into 0..1 when gains are non-negative.
        double maxGain = 0.0;
        for (int i = 0; i < numFrames; i++) {
            if (frameGains2[i] > maxGain) {
                maxGain = frameGains2[i];
            }
        }
        double smoothedGain = 1.0 / maxGain;
        for (int i = 0; i < numFrames; i++) {
        	double value = (frameGains2[i] * smoothedGain);
            // Normalizing and then squaring flattens quiet frames: with a maximum gain of 80, a
            // gain of 40 gives 0.5 and a height of 0.25.
            heights[i] = value * value;
        }

        mNumZoomLevels = MAX_ZOOM_LEVELS;

        mLenByZoomLevel = new int[mNumZoomLevels];
        mZoomFactorByZoomLevel = new double[mNumZoomLevels];
        mValuesByZoomLevel = new double[mNumZoomLevels][];

        // Level 0 is doubled, with interpolated values
        mLenByZoomLevel[0] = numFrames * 2;
        mZoomFactorByZoomLevel[0] = 2.0;
        mValuesByZoomLevel[0] = new double[mLenByZoomLevel[0]];
        // Guards the first pair for a file with no frames; otherwise slots 0 and 1 are half the
        // first height and the first height.
        if (numFrames > 0) {
            mValuesByZoomLevel[0][0] = 0.5 * heights[0];
            mValuesByZoomLevel[0][1] = heights[0];
        }
        // Each later frame adds the midpoint with the previous frame, then itself: heights 0.2 and
        // 0.6 give 0.1, 0.2, 0.4, 0.6.
        for (int i = 1; i < numFrames; i++) {
            mValuesByZoomLevel[0][2 * i] = 0.5 * (heights[i - 1] + heights[i]);
            mValuesByZoomLevel[0][2 * i + 1] = heights[i];
        }

        mLenByZoomLevel[1] = numFrames;
        mValuesByZoomLevel[1] = new double[mLenByZoomLevel[1]];
        mZoomFactorByZoomLevel[1] = 1.0;
        for (int i = 0; i < mLenByZoomLevel[1]; i++) {
            mValuesByZoomLevel[1][i] = heights[i];
        }

        // Level 2 and up are halved, averaging 2 numbers
        for (int j = 2; j < mNumZoomLevels; j++) {
            // Integer halving drops an odd trailing value: 5 frames give lengths 10, 5, 2, 1, 0
            // for levels 0 to 4.
            mLenByZoomLevel[j] = mLenByZoomLevel[j - 1] / 2;
            mValuesByZoomLevel[j] = new double[mLenByZoomLevel[j]];
            mZoomFactorByZoomLevel[j] = mZoomFactorByZoomLevel[j - 1] / 2.0;

            for (int i = 0; i < mLenByZoomLevel[j]; i++) {
                mValuesByZoomLevel[j][i] =
                    0.5 * (mValuesByZoomLevel[j - 1][2 * i] +
                           mValuesByZoomLevel[j - 1][2 * i + 1]);
            }
        }

        mZoomLevel = DEFAULT_ZOOM_LEVEL;
        mInitialized = true;
        // The listener gets the same arrays this object keeps, not copies.
        mListener.onDataComputeFinish(mValuesByZoomLevel);
    }
	
    /**
     * In case of already restored waveformData objects, the values of WaveformDatas are only copied.
     * @param data Waveform data.
     */
	private void restoreData(WaveformData data) {
		mNumZoomLevels = MAX_ZOOM_LEVELS;

        mLenByZoomLevel = new int[mNumZoomLevels];
        mZoomFactorByZoomLevel = new double[mNumZoomLevels];
        mValuesByZoomLevel = data.data;
        
        // Lengths and factors are rebuilt exactly as computeDoublesForAllZoomLevels builds them,
        // so numberOfFrames must be the frame count the cached arrays came from.
        int numFrames = data.numberOfFrames;

        // Level 0 is doubled, with interpolated values
        mLenByZoomLevel[0] = numFrames * 2;
        mZoomFactorByZoomLevel[0] = 2.0;

        mLenByZoomLevel[1] = numFrames;
        mZoomFactorByZoomLevel[1] = 1.0;

        // Level 2 and up are halved, averaging 2 numbers
        for (int j = 2; j < mNumZoomLevels; j++) {
            mLenByZoomLevel[j] = mLenByZoomLevel[j - 1] / 2;
            mZoomFactorByZoomLevel[j] = mZoomFactorByZoomLevel[j - 1] / 2.0;
        }

        mZoomLevel = DEFAULT_ZOOM_LEVEL;
        mInitialized = true;

	}
	
	/**
	 *  Computes heights for drawing, using values from {@link #mValuesByZoomLevel}
	 */
	private void computeIntsForThisZoomLevel() {
		// One less than half the height leaves room for the +1 at a column's lower end: mHeight
		// 200 gives 99, so a value of 0.5 becomes 49 after truncation.
		int halfHeight = (mHeight / 2) - 1;
		double temp;
		
		mHeightsAtThisZoomLevel = new int[mLenByZoomLevel[mZoomLevel]];
        for (int i = 0; i < mLenByZoomLevel[mZoomLevel]; i++) {
            temp = mValuesByZoomLevel[mZoomLevel][i] * halfHeight;
            mHeightsAtThisZoomLevel[i] = (int) temp;
        }
	}
	
	/**
	 * Takes the first value above the threshold. If none is found, autoCueStart is 0.
	 */
	private void calcStartCue(){
		autoCueStart = 0;
		// Any exception, for example from arrays not yet built, is swallowed and leaves the start
		// at 0.
		try {
			int temp = mValuesByZoomLevel[mZoomLevel].length;
	        for (int i = 0; i < temp; i++){
	        	if (mValuesByZoomLevel[mZoomLevel][i] > MAX_DB_VALUE_FOR_NO_NOISE){
	        		autoCuePosition = i;
	        		
	        		double z = mZoomFactorByZoomLevel[mZoomLevel];
	        		// Index to milliseconds at the current zoom level: at level 1, 1152 samples
	        		// per frame and 44100 Hz, index 10 gives 10 * 1152000 / 44100 = 261.2, rounded
	        		// to 261.
	        		autoCueStart = (int)((autoCuePosition * (1000.0 * mSamplesPerFrame) /
	     			        (mSampleRate * z) + 0.5));
	        		break;
	        	}
	        }
		} catch (Exception e) {
		}
	}
	/**
	 * Mirrors calcStartCue but scans from the end for the last value above the threshold; it runs
	 * second, so autoCuePosition keeps this index when one is found.
	 */
	private void calcEndCue(){
		autoCueEnd = 0;
		try {
			int temp = mValuesByZoomLevel[mZoomLevel].length;
	        for (int i = temp - 1; i >= 0; i--){
	        	if (mValuesByZoomLevel[mZoomLevel][i] > MAX_DB_VALUE_FOR_NO_NOISE){
	        		autoCuePosition = i;
	        		
	        		double z = mZoomFactorByZoomLevel[mZoomLevel];
	        		autoCueEnd = (int)((autoCuePosition * (1000.0 * mSamplesPerFrame) /
	     			        (mSampleRate * z) + 0.5));
	        		break;
	        	}
	        }
		} catch (Exception e) {
		}
	}
	
	/*
	 * Get the index of the last value found above the noise threshold by the cue calculation
	 */
	public int getAutoCuePosition(){
		return autoCuePosition;
	}
	
	/**
	 * @return Start position of auto cue in miliseconds
	 */
	public int getAutoCueStartTime(){
		return autoCueStart;
	}
	
	/**
	 * @return End position of auto cue in miliseconds
	 */
	public int getAutoCueEndTime(){
		return autoCueEnd;
	}

	
	private void processWidth(){
		// One pixel per value at the current zoom level.
		mWidth = maxPos();
	}

	public int getWidth() {
		return mWidth;
	}
	
	public int getHeigth() {
		return mHeight;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	
	/**
	 * Shrinks a bitmap wider than ImageSizeUtils.getMaxBitmapSize to that width, keeping the
	 * height, and recycles the input, so callers must use the returned bitmap. For example, 6000
	 * px against a 4096 limit gives a rescale factor of about 0.683; maxPos becomes 4096 while
	 * mWidth keeps 6000.
	 */
	public Bitmap checkMaximSize(Bitmap bm){
		Bitmap bitmap = bm;
		int max_size = ImageSizeUtils.getMaxBitmapSize();
		if (bm.getWidth() > max_size){
			mRescaleFactor = (double)max_size / bm.getWidth();
			Log.e("Waveform create check maxim size", "rescale factor: " + String.valueOf(mRescaleFactor) + " bmp width: " + bm.getWidth() + " max size: " + max_size);
			bitmap = Bitmap.createScaledBitmap(bm, max_size, getHeigth(), true);
			maxPos = max_size;
			bm.recycle();
		}
		return bitmap;
	}
}
