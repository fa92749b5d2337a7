/*
 * Holds the settings tutorial's step views, looked up once by animateTutorial and read by the
 * fadeIn and fadeOut loops.
 */
package com.seltaren.ijinglelibrary.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class TutorialViewHolder{
protected ViewGroup step1;
protected ImageView image2;
protected TextView text2;
protected ImageView image3;
protected TextView text3;
protected ImageView image4;
protected TextView text4;
protected ImageView image5;
protected TextView text5;
}
