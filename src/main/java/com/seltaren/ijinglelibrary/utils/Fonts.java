/*
 * Loads bundled font files from the app's assets as Typeface objects and applies them to views.
 * Each setX method reads one fixed path and creates a new Typeface on every call, with nothing
 * cached here. getFont maps the int constants to those loaders, and setGroupFont applies one
 * typeface to a numbered run of TextViews.
 */
package com.seltaren.ijinglelibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class Fonts{
	
	/**
	 * Keys for getFont. Each of the values 1 to 13 maps to exactly one loader, and any other
	 * number gives Typeface.DEFAULT.
	 */
	public static final int DIGITAL_7 = 1;
	public static final int HelveticaNeueLTStd_Bd = 2;
	public static final int HelveticaNeueLTStd_Roman = 3;
	public static final int Eurose_Bold = 4;
	public static final int calibri = 5;
	public static final int calibri_bold = 6;
	public static final int HelveticaNeueLTStd_Lt = 7;
	public static final int Haettenschweiler = 8;
	public static final int handsean = 9;
	public static final int tahoma = 10;
	public static final int DIGITAL_7_MONO = 11;
	public static final int ANDY_BOLD = 12;
	public static final int HelveticaLTStd_BOLD = 13;

	/**
	 * A missing asset path makes createFromAsset throw rather than return null, so each path must
	 * match a file under assets.
	 */
	public static Typeface setDigital_7(Context mActivity){
		return Typeface.createFromAsset(mActivity.getAssets(), "Fonts/digital_7.ttf");
	}
	/**
	 * Loads the mono variant; getFont reaches it through DIGITAL_7_MONO.
	 */
	public static Typeface setsetDigital_7_0(Context mActivity){
		return Typeface.createFromAsset(mActivity.getAssets(), "Fonts/digital-7 (mono)_0.otf");
	}
	
	
	/**
	 * Reads the same file as setDigital_7 but through the application context, and takes an
	 * Activity rather than any Context.
	 */
	public static Typeface setTypeSimp(Activity mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/digital_7.ttf");
	}
	public static Typeface setCalibri(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/calibri/calibri.ttf");
	}
	public static Typeface setCalibriBold(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/calibri/calibrib.ttf");
	}
	public static Typeface setArial(Activity mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/arial/arial.ttf");
	}
	public static Typeface setTahoma(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/Tahoma/tahoma.ttf");
	}
	public static Typeface setEurose_Bold(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/Eurose_Bold/Eurose_Bold.ttf");
	}
	public static Typeface setHelveticaLTStd_Bold(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/HelveticaLTStd-Bold/HelveticaLTStd-Bold.ttf");
	}
	public static Typeface setHelveticaNeueLTStd_Roman(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/HelveticaNeueLTStd-Roman/HelveticaNeueLTStd-Roman.otf");
	}
	public static Typeface setHelveticaNeueLTStd_Lt(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/HelveticaNeueLTStd-Lt/HelveticaNeueLTStd-Lt.otf");
	}
	public static Typeface setHaettenschweiler(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/Haettenschweiler/Haettenschweiler.ttf");
	}
	public static Typeface setMyriadPro(Activity mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/MyriadPro/MyriadPro-Regular.otf");
	}
	public static Typeface sethandSean(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/handsean/handsean.ttf");
	}

	public final static  Typeface setAndyBold(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/Andy/AndyBold RO.ttf");
	}

	public final static Typeface setHelveticaNeueLTStd_Bd(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/HelveticaNeueLTStd-Bd/HelveticaNeueLTStd-Bd.otf");
	}

	public final static Typeface setOpenSansLight(Context mActivity){
		return Typeface.createFromAsset(mActivity.getApplicationContext().getAssets(), "Fonts/OpenSansLight/OpenSans-Light.ttf");
	}
	
	/**
	 * Looks up view ids by the resource name textView<i> for every i from tvStart to tvEnd
	 * inclusive, and sets type on each matching view under v. For example, 1 and 3 give textView1,
	 * textView2 and textView3. Names that find no view are skipped, and a tvStart greater than
	 * tvEnd changes nothing.
	 */
	public static void setGroupFont(Context mActivity, int tvStart, int tvEnd, Typeface type , View v){
		for(int i= tvStart ; i <=tvEnd ; i ++){
			String name = "textView"+ Integer.toString(i);
			int id =mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
			TextView tv = (TextView) v.findViewById(id);
			if(tv!=null)
				tv.setTypeface(type);
		}
	}

	/**
	 * Each call loads the file again, so repeated calls with the same key create separate Typeface
	 * objects.
	 */
	public static Typeface getFont(int font, Context mActivity) {
		Typeface type;
		switch(font){
			case DIGITAL_7:
				type = setDigital_7(mActivity);
				break;
			case HelveticaNeueLTStd_Bd:
				type = setHelveticaNeueLTStd_Bd(mActivity);
				break;
			case HelveticaNeueLTStd_Roman:
				type = setHelveticaNeueLTStd_Roman(mActivity);
				break;
			case Eurose_Bold:
				type = setEurose_Bold(mActivity);
				break;
			case calibri:
				type = setCalibri(mActivity);
				break;
			case calibri_bold:
				type = setCalibriBold(mActivity);
				break;
			case tahoma:
				type = setTahoma(mActivity);
				break;
			case HelveticaNeueLTStd_Lt:
				type = setHelveticaNeueLTStd_Lt(mActivity);
				break;
			case Haettenschweiler:
				type = setHaettenschweiler(mActivity);
				break;
			case handsean:
				type = sethandSean(mActivity);
				break;
			case DIGITAL_7_MONO:
				type = setsetDigital_7_0(mActivity);
				break;
			case ANDY_BOLD:
				type = setAndyBold(mActivity);
				break;
			case HelveticaLTStd_BOLD:
				type = setHelveticaLTStd_Bold(mActivity);
				break;

			// Unknown keys, including 0 and negative numbers, fall back to the system default
			// instead of failing.
			default:
				type = Typeface.DEFAULT;
				break;
		}
		return type;
	}

}
