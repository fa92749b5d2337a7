/*
 * Shows an overlay banner, inflated from a layout, on top of the activity's main ViewGroup, with a
 * like button that opens a page and a close control that removes the overlay and records the
 * dismissal through SavePref. showFacebookBanner must call createBanner before initUIListerners
 * and startAnimation, because both look up their views inside stub, which createBanner assigns.
 * The static onBackPressed lets the activity's back handling remove the banner without an
 * instance, by finding the banner's image view in the activity's view tree.
 */
package com.seltaren.ijinglelibrary.engine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.Utils;

public class FacebookBanner {
	
	/**
	 * Delay in milliseconds passed to setStartOffset, so both slide animations wait this long
	 * after the banner appears.
	 */
	public final static int ANIMATION_OFFSET = 1000;
	
	private Activity mActivity;
	/**
	 * Root of the inflated banner; it is null until createBanner runs, and every later lookup and
	 * the removal in closeBanner go through it.
	 */
	private View stub;
	
	private ImageButton facebookLike;
	private ImageView facebookClose;
	
	private TextView facebookText;
	
	public FacebookBanner(Activity act){
		mActivity = act;
	}
	
	public void showFacebookBanner(){
		createBanner();
		initUIListerners();
		startAnimation();	
	}
	
	/**
	 * Needs initUIListerners to have run first, since facebookLike and facebookText are assigned
	 * there; the button and the text share one Animation instance, so they slide in together.
	 */
	private void startAnimation() {
		ImageView facebookNexus = (ImageView) stub.findViewById(R.id.facebook_nexus);
        Animation animation1 = AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_to_right);
        animation1.setStartOffset(ANIMATION_OFFSET);
        Animation animation2 = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_to_left);
        animation2.setStartOffset(ANIMATION_OFFSET);
        facebookNexus.startAnimation(animation1);
        facebookLike.startAnimation(animation2);
        facebookText.startAnimation(animation2);
	}
	
	public void initUIListerners(){
		facebookLike = (ImageButton) stub.findViewById(R.id.facebook_like);
		facebookClose = (ImageView) stub.findViewById(R.id.facebookClose);
		
		facebookText = (TextView) stub.findViewById(R.id.facebook_text);
		facebookText.setTypeface(Fonts.setHaettenschweiler(mActivity));
		
		facebookClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeBanner();
			}
		});
		
		facebookLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				likeFacebook();	
			}
		});
	}
	
	public void likeFacebook(){
		Utils.openFbPage(mActivity, "https://www.facebook.com/example.page");
	}
	
	/**
	 * The dismissal is saved before the view is removed, so it is recorded even though this banner
	 * instance keeps its stub reference.
	 */
	public void closeBanner(){
		ViewGroup mainLayout = (ViewGroup) mActivity.findViewById(R.id.iJingleMain);
		SavePref.closeFacebookBanner();
		mainLayout.removeView(stub);
	}
	
	public void createBanner() {
		ViewGroup mainLayout = (ViewGroup) mActivity.findViewById(R.id.iJingleMain);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// Inflating with a null parent drops the layout's root parameters, which is why
		// MATCH_PARENT params are set explicitly so the overlay fills the main layout.
		stub = inflater.inflate(R.layout.facebook_banner, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		stub.setLayoutParams(params);
		stub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// consumes clicks so they don't reach the views underneath
			}
		});
		// Added as the last child, so it draws above the existing content; onBackPressed relies on
		// that position.
		mainLayout.addView(stub);
	}
	
	/**
	 * Returns true only when the banner's image view is found and a view is removed, so the caller
	 * can treat the back press as handled; any exception, such as a missing main layout, yields
	 * false.
	 */
	public static boolean onBackPressed(Activity act){
		boolean exit = false;
		try {
			ViewGroup mainLayout = (ViewGroup) act.findViewById(R.id.iJingleMain);
			ImageView facebookNexus = (ImageView) act.findViewById(R.id.facebook_nexus);
			if (facebookNexus != null){
				int childs = mainLayout.getChildCount();
				// Removes whatever child is last, on the assumption that the banner is still the
				// topmost view added.
				View bottomView = mainLayout.getChildAt(childs - 1);
				mainLayout.removeView(bottomView);
				SavePref.closeFacebookBanner();
				exit = true;
			}
		} catch (Exception e) {
			exit = false;
		}
		
		return exit;
	}
	
}
