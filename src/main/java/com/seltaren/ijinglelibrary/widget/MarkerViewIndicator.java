/*
 * A view that draws one of two bitmaps centred on a horizontal position, with a text label at its
 * bottom. init reads the images, label colors, text size and an extra x offset from the
 * ProgressIndicator styled attributes. onLayout then rescales both bitmaps to the view height and
 * stores half of each width as the offset used to centre it. updatePosition sets the x and the
 * label and redraws, while toggle and setImg pick which bitmap and text color are current.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Constants;

public class MarkerViewIndicator extends View {
	/**
	 * Default label size of 6 density-independent units, in pixels.
	 */
	private static final int DEFAULT_TEXT_SIZE = (int) (6 * Constants.getDensity());
	public static final int FIRST_IMG = 1;
	public static final int SECOND_IMG = 2;

	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Paint paint;
	private float translatePosition = 0;
	private int textColor1;
	private int textColor2;
	private int textSize;
	private int generalXOffset = 0;
	private float offset1;
	private float offset2;
	/**
	 * Starts at FIRST_IMG, matching the currentImg and currentOffset set in init.
	 */
	private int currentIndex = 1;
	private Bitmap currentImg;
	private float currentOffset;
	private String text="";

	public MarkerViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		init(context, attrs);
	}

	public void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressIndicator, 0, 0);

		int firstImg = a.getResourceId(R.styleable.ProgressIndicator_first_img,
				0);
		int secondImg = a.getResourceId(R.styleable.ProgressIndicator_sec_img,
				0);
		textColor1 = a.getColor(R.styleable.ProgressIndicator_text_color1,
				Color.BLACK);
		textColor2 = a.getColor(R.styleable.ProgressIndicator_text_color2,
				Color.BLACK);

		textSize = a.getDimensionPixelSize(
				R.styleable.ProgressIndicator_test_size, DEFAULT_TEXT_SIZE);
		generalXOffset = a.getDimensionPixelOffset(
				R.styleable.ProgressIndicator_offsetx, 0);
		a.recycle();

		// The first image must decode, since its width is read right away; offset2 is set only
		// once onLayout runs.
		bitmap1 = BitmapFactory.decodeResource(getResources(), firstImg);
		bitmap2 = BitmapFactory.decodeResource(getResources(), secondImg);
		offset1 = bitmap1.getWidth() * 0.5f;
		currentImg = bitmap1;
		currentOffset = offset1;
		paint = new Paint();
		paint.setColor(textColor1);
		paint.setTextSize(textSize);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// scale both bitmaps to the view height, keeping their aspect ratio
		double d = (double) bitmap1.getHeight() / (double) getHeight();
		try {
			// A zero-height bitmap gives d of 0 and is left unscaled.
			if (d > 0) {
				// A 30×60 bitmap in a 40 px tall view gives d 1.5, so it becomes 20×40 with
				// offset1 10. Later layouts rescale the already scaled bitmap; at an unchanged
				// height d is 1 and the size stays the same.
				bitmap1 = Bitmap
						.createScaledBitmap(bitmap1,
								(int) (bitmap1.getWidth() / d), getHeight(),
								true);
				offset1 = bitmap1.getWidth() * 0.5f;
			}

			d = (double) bitmap2.getHeight() / (double) getHeight();
			if (d > 0) {
				bitmap2 = Bitmap
						.createScaledBitmap(bitmap2,
								(int) (bitmap2.getWidth() / d), getHeight(),
								true);
				offset2 = bitmap2.getWidth() * 0.5f;
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			canvas.save();
			// Shifts the canvas so the bitmap's centre lands on translatePosition plus the
			// attribute offset: position 200, half width 10 and offset 0 draw from x 190.
			canvas.translate(translatePosition - currentOffset + generalXOffset, 0);
			canvas.drawBitmap(currentImg, 0, 0, null);
			// The label baseline sits at the bottom edge, 2 px in from the translated left.
			canvas.drawText(text, 2, getHeight(), paint);
			canvas.restore();
		} catch (IllegalStateException e) {
			Log.e("LoopIndicator IligalStateException", e.toString());
		} catch (NullPointerException e) {
			Log.e("LoopIndicator NullPointerException", e.toString());
		}
	}

	public void updatePosition(int position,String timeToShow) {
		text = timeToShow;
		translatePosition = position;
		invalidate();
	}

	public void toggle() {
		// Flips between the two images without invalidating, so the change shows on the next
		// redraw, such as one from updatePosition.
		switch (currentIndex) {
		case FIRST_IMG:
			currentImg = bitmap2;
			currentOffset = offset2;
			currentIndex = SECOND_IMG;
			paint.setColor(textColor2);
			break;
		case SECOND_IMG:
			currentImg = bitmap1;
			currentOffset = offset1;
			currentIndex = FIRST_IMG;
			paint.setColor(textColor1);
			break;
		default:
			break;
		}
	}

	public void setImg(int img) {
		// Values other than FIRST_IMG and SECOND_IMG keep the current image but still redraw.
		switch (img) {
		case FIRST_IMG:
			currentImg = bitmap1;
			currentOffset = offset1;
			currentIndex = FIRST_IMG;
			paint.setColor(textColor1);
			break;
		case SECOND_IMG:
			currentImg = bitmap2;
			currentOffset = offset2;
			currentIndex = SECOND_IMG;
			paint.setColor(textColor2);
			break;
		default:
			break;
		}
		invalidate();
	}
	
	public void hide()
	{
		this.setVisibility(View.INVISIBLE);
	}
	
	public void show()
	{
		this.setVisibility(View.VISIBLE);
	}

	
	public void setTime(String timeToShow)
	{
		// Only stores the label; it appears on the next draw.
		text = timeToShow;
	}

}
