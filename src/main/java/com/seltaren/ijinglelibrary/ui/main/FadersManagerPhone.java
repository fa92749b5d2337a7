/*
 * Adds the phone layout's two rotary knobs, pan and gain, to every fader column, sizing them from
 * the screen width.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.widget.RoundKnobButton;

public class FadersManagerPhone extends FadersManager{

	public FadersManagerPhone(Activity activity) {
		super(activity);
	}
	
	/**
	 * For each child column, a pan knob (type 1) and a gain knob (type 0) are added to that
	 * column's two knob containers.
	 */
	public void initUi() {
		int temp = columnView.getChildCount();
		for (int i = 0; i<temp;i++){
			View column = columnView.getChildAt(i);
			ViewGroup knob_pan = (ViewGroup) column.findViewById(R.id.faders_knob_pan);
			createKnob(knob_pan, 1, i);			
			ViewGroup knob_gain = (ViewGroup) column.findViewById(R.id.faders_knob_gain);
			createKnob(knob_gain, 0, i);
		}
	}
	
	/**
	 * The id is set to the knob type, not the column, so all gain knobs share id 0 and all pan
	 * knobs share id 1. A type other than 0 or 1 leaves the stator resource at 0. When density is
	 * positive, the knob side is a quarter screen width divided by 3.5: a 1080-wide screen gives
	 * 540/3.5 = 154.28, which is cut to 154. Otherwise it falls back to a fixed 55 by 53.
	 */
	protected void createKnob(ViewGroup parent,int type, int column){		
		int resId = 0;
		switch (type) {
		case 0:
			resId = R.drawable.faders_stator;
			break;
		case 1:
			resId = R.drawable.faders_stator2;
			break;
		}
		RoundKnobButton rv; 
		if (Constants.density > 0){
			int pl_width = Constants.screenWidth / 2;
			int temp = (int) (pl_width/3.5);
			rv = new RoundKnobButton(mainActivity,resId,
					R.drawable.main_fader_knob,temp,temp);			
		}else{
			rv = new RoundKnobButton(mainActivity,resId,
					R.drawable.main_fader_knob,55,53);			
		}
		rv.setId(type);
		rv.setRotorPercentage(100);
		rv.SetListener(knobListener);
		parent.addView(rv);
	}
}
