package com.seltaren.ijinglelibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose children can request a size as a fraction of the layout.
 */
public class WeightedRelativeLayout extends RelativeLayout {
	
	public WeightedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public WeightedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WeightedRelativeLayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		
		Log.e("WeightedRelativeLayout onMeasure", " resize view ");
		float mPercent;
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int temp = getChildCount();
		int[] codes = new int[temp * 2];
		
		// Child dimensions below -100 encode a fraction of this layout's size (value / -10000)
		for (int i = 0; i < temp; i++){
			View child = getChildAt(i);
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) child.getLayoutParams();
			int imageHeight = params.height;
			codes[i * 2] = imageHeight;
			codes[i * 2 + 1] = params.width;
			int imageWidth = params.width; 
			// MATCH_PARENT and WRAP_CONTENT are above -100, so they are left alone. Converted
			// values are pixels used by this measure pass; the codes are put back after
			// super.onMeasure has run.
			if (imageHeight < -100){
				mPercent = getPercentage(imageHeight);
				int wTemp = (int) (height * mPercent);
				// A child is never made larger than the layout.
				wTemp = Math.min(wTemp, height);
				params.height = wTemp;
			}
			if (imageWidth < -100){
				mPercent = getPercentage(imageWidth);
				int wTemp = (int) (width * mPercent);
				wTemp = Math.min(wTemp, width);
				params.width = wTemp;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Put the fraction codes back so the next pass uses the size current at that time.
		for (int i = 0; i < temp; i++){
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) getChildAt(i).getLayoutParams();
			params.height = codes[i * 2];
			params.width = codes[i * 2 + 1];
		}
	}
	
	public float getPercentage(int imageWidth){
		// For example, -2500 gives 0.25, so a 400px-tall layout gives the child 100px.
		return (float)imageWidth * ((float)-1) /((float)10000);
	}
}
