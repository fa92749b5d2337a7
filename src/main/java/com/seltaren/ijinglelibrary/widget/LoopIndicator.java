/*
 * A View that draws a loop marker image with a text label at a horizontal position given by
 * setIndicatorPos. Near the end of the progress width it switches to a second image drawn to the
 * left of the position. The two-argument constructor reads the images, label and size from
 * ProgressIndicator attributes. init sets the usable width from PlayerConst's progress width minus
 * ProgressIndicator.indPadding, and setWidth can replace that width. The label text, its measured
 * width and its top or bottom placement feed the drawText call in onDraw.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.Utilities;

public class LoopIndicator extends View {

	/**
	 * Per instance; the attribute constructor overwrites it with this indicator's own
	 * height / 5.
	 */
	private int textYOffset = (int) (3 * Constants.density);
	private String text = "text";
	private int textY = 9;
	/**
	 * Measured width of the label, used to centre it. Only setText updates it, so the initial
	 * "text" uses this preset value.
	 */
	private int textWidth = 36;
	private float positionX = 0;
	private Bitmap firstBitmap;
	private Bitmap secondBitmap;
	/**
	 * width and height are set only from the first image in the two-argument constructor. The
	 * other constructors leave them at 0.
	 */
	private int width;
	private int height;
	private Paint paint = new Paint();
	private Utilities utils = new Utilities();
	/**
	 * Right edge against which onDraw decides which image to draw.
	 */
	private int playerWidth;
	public static final int PADDING = 2;
	private Drawable firstImg;

	public LoopIndicator(Context context) {

		super(context);

		// Runs before the attributes are read, so playerWidth comes from PlayerConst rather than
		// the view's own size.
		init();

	}

	public LoopIndicator(Context context, AttributeSet attrs) {

		super(context, attrs);

		init();

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicator, 0, 0);
		firstImg = array.getDrawable(R.styleable.ProgressIndicator_first_img);

		height = firstImg.getIntrinsicHeight();
		width = firstImg.getIntrinsicWidth();

		text = array.getString(R.styleable.ProgressIndicator_text);

		// Falls back to the library's default loop images when the attributes are missing.
		int firstImgId = array.getResourceId(R.styleable.ProgressIndicator_first_img, R.drawable.loop_start2);
		int secondImgId = array.getResourceId(R.styleable.ProgressIndicator_sec_img, R.drawable.loop_end2_2);

		array.recycle();

		firstBitmap = BitmapFactory.decodeResource(context.getResources(), firstImgId);
		secondBitmap = BitmapFactory.decodeResource(context.getResources(), secondImgId);

		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(Constants.loopIndTextSize);

		// y offset of the text when placed at the bottom
		textYOffset = (height / 5);

		// y position of the text when placed at the top
		textY = Constants.loopIndTextSize + 1;

	}

	public LoopIndicator(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		init();
	}

	private void init() {

		playerWidth = PlayerConst.getInstance().getProgressWidth() - ProgressIndicator.indPadding;
	}

	public void setIndicatorPos(float pos) {

		positionX = pos;
		postInvalidate();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		try {

			// near the end of the progress the second image is drawn to the left of the position
			if (positionX + width > playerWidth) {

				// Ends the second image near the position. With width 70, width / 7 is 10, so the
				// image starts 60 px left of positionX; the other branch starts it 11 px left.
				canvas.translate(positionX - (width - (width / 7)), (float) 0);
				canvas.drawBitmap(secondBitmap, 0, 0, null);
				// Centres the label on the image, e.g. (70 / 2) - (40 / 2) = 15 for a 40 px label.
				canvas.drawText(text, (width / 2) - (textWidth / 2), textY, paint);

			} else {
				canvas.translate(positionX - (width / 7) - 1, 0);
				canvas.drawBitmap(firstBitmap, 0, 0, null);
				canvas.drawText(text, (width / 2) - (textWidth / 2), textY, paint);

			}

		} catch (IllegalStateException ex) {
			Log.e("LoopIndicator IligalStateException", ex.toString());
		} catch (NullPointerException e) {
			Log.e("LoopIndicator NullPointerException", e.toString());
		} finally {
			// Restores even if drawing threw, so the translation does not leak into later drawing.
			canvas.restore();
		}
	}

	public void setGravity(int gravity) {

		switch (gravity) {
		case Gravity.BOTTOM:
			// Puts the label one fifth of the image height above its bottom. This relies on height
			// having been set by the attribute constructor.
			textY = height - textYOffset;
			break;
		case Gravity.TOP:
			textY = Constants.loopIndTextSize + 1;
			break;
		}

	}

	public void setText(String text) {

		// Does not redraw; the new label shows on the next invalidate, such as from
		// setIndicatorPos.
		textWidth = (int) paint.measureText(text);

		this.text = text;
	}

	public void setText(int time) {
		// Formats a millisecond time through Utilities.milliSecondsToTimer and measures it for
		// centring.
		String temp = utils.milliSecondsToTimer(time);
		textWidth = (int) paint.measureText(temp);
		text = temp;
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is the first image's intrinsic height, regardless of the parent's height
		// spec.
		setMeasuredDimension(widthMeasureSpec, height);
	}

	public void setWidth(int width) {

		this.playerWidth = width;
	}
}
