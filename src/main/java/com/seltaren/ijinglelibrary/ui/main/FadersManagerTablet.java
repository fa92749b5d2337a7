/*
 * Adds the tablet layout's pan and gain knobs to every fader column and labels each column with
 * its channel number. The knob size comes from the width of one player column rather than half the
 * screen.
 */
package com.seltaren.ijinglelibrary.ui.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.PlayersListManager;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.widget.RoundKnobButton;

public class FadersManagerTablet extends FadersManager{

	public FadersManagerTablet(Activity activity) {
		super(activity);
		
	}
	
	/**
	 * Each column gets a pan knob (type 1), a gain knob (type 0) and a "CHANNEL n" label whose
	 * number starts at 1, so child 0 reads "CHANNEL 1".
	 */
	public void initUi() {
		int temp = columnView.getChildCount();
		for (int i = 0; i<temp;i++){
			View column = columnView.getChildAt(i);
			ViewGroup knob_pan = (ViewGroup) column.findViewById(R.id.faders_knob_pan);
			createKnob(knob_pan, 1, i);			
			ViewGroup knob_gain = (ViewGroup) column.findViewById(R.id.faders_knob_gain);
			createKnob(knob_gain, 0, i);
			TextView faderChannel = (TextView) column.findViewById(R.id.fader_channel);
			faderChannel.setText("CHANNEL " + String.valueOf(i+1));
			faderChannel.setTypeface(Fonts.setEurose_Bold(mainActivity));
		}
	}
	
	/**
	 * The knob id holds the type (0 gain, 1 pan), and any other type leaves the stator resource at
	 * 0. When density is not positive, a fixed 55 by 53 size is used.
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
			// The knob side is one player column's width divided by 4, or by 5 on a long tablet.
			// For example, a column width of 320 gives 80 normally and 64 on a long tablet.
			int pl_width = Constants.screenWidth / PlayersListManager.NR_COLUMNS;//NrColumns
			int temp;
			if (!Constants.isLongTablet())
				temp = pl_width / 4;
			else
				temp = pl_width/5;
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
