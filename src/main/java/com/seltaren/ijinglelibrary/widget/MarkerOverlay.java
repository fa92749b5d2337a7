/*
 * An ImageView that draws its drawable squeezed to a 1 px wide column, which setWidth stretches to
 * a given width and the view height. updatePos shifts it horizontally. onDraw does not call super,
 * so only this bitmap is drawn.
 */
package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MarkerOverlay extends ImageView {

	private int mPos = 0;
	private Bitmap bitmap;

	public MarkerOverlay(Context context, AttributeSet attrs) {

		super(context, attrs);

		// The drawable from the layout must be a BitmapDrawable for this cast to succeed.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
		bitmap = bitmapDrawable.getBitmap();
		bitmap = Bitmap.createScaledBitmap(bitmap, 1, bitmap.getHeight(), false);
	}

	public void setWidth(int width) {

		// Rescales the current bitmap, so later calls stretch the single column. getHeight must be
		// nonzero here, because createScaledBitmap rejects a zero height.
		bitmap = Bitmap.createScaledBitmap(bitmap, width, getHeight(), false);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		canvas.translate(mPos, 0);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}

	public void updatePos(int pos) {

		mPos = pos;
		invalidate();
	}
}
