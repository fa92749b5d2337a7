/*
 * Puts tutorial overlays over the main screen: each is a ViewPager with the fixed id pagerId,
 * filled by TutorialAdapter from layout ids and added to the iJingleMain root. Each entry point
 * then reads the page views from the pager's children on the shared static handler 5 ms later,
 * with at most one retry. It then wires the close button, fonts and sizes and starts looping
 * animations. Those loops are chains of runnables that post themselves and stop once the pager has
 * no parent. closeTutorial records the finished tutorial through SavePref and removes the pager,
 * and onBackPressed finds the pager by id and closes it with currentTutorialType.
 */
package com.seltaren.ijinglelibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.adapter.TutorialAdapter;
import com.seltaren.ijinglelibrary.engine.FacebookBanner;
import com.seltaren.ijinglelibrary.engine.PlayerConst;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ui.settings.CategorySettings;
import com.seltaren.ijinglelibrary.utils.Constants;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.UserUtils;

import java.util.ArrayList;

public class TutorialClass{

	/**
	 * Timings in milliseconds for the animation loops; the traces at fadeIn and FadeInMain show
	 * how they combine.
	 */
	private static final int ANIM_FADER_SLIDING = 600;
	private static final int ANIM_FARDER_ON_DELAY = 5000;
	private static final int ANIM_FADER_OFF_DELAY = 3000;
	private static final int ANIM_FADER_FADE_OUT = 300;
	private static final int ANIM_PAUSE = 5000;
	private static final int ANIM_DURATION = 300;
	private static final int ANIM_DELAY = 500;
	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class, so every
	 * posted step runs on that thread, which must be the UI thread for the view calls made here.
	 */
	private static Handler handler = new Handler();
	/**
	 * Reference background size in pixels; createfaderVol divides the screen size by these to get
	 * its scale ratios.
	 */
	public static final int BG_WIDTH = 1280;
	public static final int BG_HEIGHT = 751;
	/**
	 * Index of the pager child read first by firstStart and showTutorials; in showTutorials that
	 * child is taken as the settings page.
	 */
	public static final int TUTORIAL_TAB_POS = 0;
	/**
	 * One flag serves every retry path. showMainTutorial clears it; each poll sets it back to true
	 * before it starts (onOk does so for firstStart), so each gets one retry.
	 */
	private static boolean tryAgain = true;
	/**
	 * Stays -1 until a tutorial pager is built; closeTutorial saves nothing for a value it has no
	 * case for.
	 */
	private static int currentTutorialType = -1;
	/**
	 * View id given to the tutorial pagers so onBackPressed can find the one on screen with
	 * findViewById.
	 */
	private static final int pagerId = 3243;
	
	/**
	 * Ids passed to closeTutorial and held in currentTutorialType.
	 */
	public static class TutorialType{
		
		public static final int MAIN_TUTORIAL = 0;
		public static final int SETTINGS_TUTORIAL = 1;
		public static final int ALL_TUTORIALS = 2;
	}
	
	/**
	 * Returns true when it showed something: the Facebook banner when getMainToturial() is true
	 * and getFacebookBanner() is false, or the agreement dialog when the user has not agreed yet.
	 * Otherwise it returns false and builds no tutorial itself. Agreeing saves the agreement and
	 * runs firstStart, and declining finishes the activity.
	 */
	public static boolean showMainTutorial(final Activity activity){
		if(SavePref.getMainToturial() && !SavePref.getFacebookBanner())
		{
			FacebookBanner mFaceBookManager = new FacebookBanner(activity);
			mFaceBookManager.showFacebookBanner();
			return true;
		}
		
		else
		{
			// onOk sets this back to true, so the child polling in firstStart gets its second
			// attempt.
			tryAgain = false;
			
			if(!SavePref.hasUserAgree()){
				
				DialogUtils.MyDialogInterface listner = new DialogUtils.MyDialogInterface() {
					
					@Override
					public void onOk(Dialog alertDialog) {
						alertDialog.dismiss();
						SavePref.setAgreeWithApp();
						tryAgain = true;
						firstStart(activity);
					}
					
					@Override
					public void onDismiss(Dialog alertDialog) {
					}
					
					@Override
					public void onCancel(Dialog alertDialog) {
						activity.finish();
					}
				};
				Resources res = activity.getResources();
				DialogUtils.showConfirmDialog("Notification", res.getString(R.string.notification_warning), activity, listner, res.getString(R.string.notification_agree), res.getString(R.string.notification_not_agree));
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Shows the settings tutorial only while getSettingsToturial() is false, and returns whether
	 * it did. If child 0 is still missing after the retry, the close button and animations are
	 * never wired, but the pager stays and back can still remove it through pagerId.
	 */
	public static boolean showSettingsTutorial(final Activity activity){
		if(!SavePref.getSettingsToturial())
		{
			final ViewPager pager = createSettingsTutorial(activity);
			
			tryAgain = true;
			handler.postDelayed( new Runnable(){
	
				@Override
				public void run() {
					View child = pager.getChildAt(0);
					if(child != null)
					{
						initSettingsTutorialListener(child, activity);
					}
					else if(tryAgain == true)
					{
						tryAgain = false;
						handler.postDelayed(this, 5);
					}
				}
				
			},5);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Builds a single-page pager from main_tutorial. It does not set the pager id, so the caller
	 * sets pagerId first, as firstStart does.
	 */
	public static void createMainTutorial(final ViewPager pager, final Activity activity)
	{
		ArrayList<Integer> resList = new ArrayList<Integer>();
		resList.add(R.layout.main_tutorial);
		TutorialAdapter adapter = new TutorialAdapter(resList, activity);
		pager.setAdapter(adapter);
		
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.iJingleMain);
		root.addView(pager);
		
		ImageButton buttonSettings = (ImageButton)activity.findViewById(R.id.settings_button);
		// Raises the settings button in its parent's child order, so if it shares the root with
		// the pager it is drawn above the overlay just added.
		buttonSettings.bringToFront();
		currentTutorialType = TutorialType.MAIN_TUTORIAL;
	}
	
	/**
	 * Returns the attached pager so the caller can poll for its page; the listeners are wired
	 * later by initSettingsTutorialListener.
	 */
	public static ViewPager createSettingsTutorial(final Activity activity)
	{
		final ViewPager pager = new ViewPager(activity);
		pager.setId(pagerId);
		ArrayList<Integer> resList = new ArrayList<Integer>();
		resList.add(R.layout.settings_tutorial);
		TutorialAdapter adapter = new TutorialAdapter(resList, activity);
		pager.setAdapter(adapter);
		
		ViewGroup root = (ViewGroup)activity.findViewById(R.id.iJingleMain);
		root.addView(pager);
		
		currentTutorialType = TutorialType.SETTINGS_TUTORIAL;
		if(!UserUtils.isTablet){
		}
		
		return pager;
	}
	
	/**
	 * Shows both tutorials in one two-page pager, with no SavePref check, opened on the settings
	 * page at adapter position 1.
	 */
	public static void showTutorials(final Activity activity)
	{
			final ViewPager pager = new ViewPager(activity);
			pager.setId(pagerId);
			ArrayList<Integer> resList = new ArrayList<Integer>();
			resList.add(R.layout.main_tutorial);
			resList.add(R.layout.settings_tutorial);
			TutorialAdapter adapter = new TutorialAdapter(resList, activity);
			pager.setAdapter(adapter);
			
			ViewGroup root = (ViewGroup)activity.findViewById(R.id.iJingleMain);
			root.addView(pager);

			pager.setCurrentItem(1);
			
			tryAgain = true;
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					// Children are taken by index, not by adapter position. Index 0 is treated as
					// the settings page and index 1 as the main page, the reverse of resList
					// order. Waiting for index 1 means index 0 also exists when both listeners are
					// wired.
					View settingsView = pager.getChildAt(TUTORIAL_TAB_POS);
					View mainView = pager.getChildAt(1);
					if(mainView != null)
					{
						initSettingsTutorialListener(settingsView, activity);
						initMainTutorialListener(mainView);
					}
					else if(tryAgain == true)
					{
						tryAgain = false;
						handler.postDelayed(this, 5);
					}
				}
				
			},5);
			// closeTutorial has no case for ALL_TUTORIALS. Closing this pager saves no preference but
			// still removes it.
			currentTutorialType = TutorialType.ALL_TUTORIALS;
	}
	
	/**
	 * The page's parent must be the ViewPager. It is passed to the sizing and animation helpers,
	 * so their findViewById calls search the whole pager and the loop can test whether the pager
	 * is still attached. Tablets get a composed mask background and a right-padded fader; phones
	 * get a top-padded fader.
	 */
	public static void initMainTutorialListener(final View view)
	{
		final ViewPager pager = (ViewPager)view.getParent();
		
		if(UserUtils.isTablet)
		{
			View v = view.findViewById(R.id.tutorialMask);
			BitmapDrawable db = new BitmapDrawable(getMainMask(view.getContext()));
			v.setBackgroundDrawable(db);
			Typeface handSeanFont =  Fonts.sethandSean(view.getContext());
			Fonts.setGroupFont(view.getContext(), 1, 5, handSeanFont, view);
			
			createfaderVol(pager);
		}
		else
		{
			Typeface handSeanFont =  Fonts.sethandSean(view.getContext());
			Fonts.setGroupFont(view.getContext(), 1, 2, handSeanFont, view);
			
			createFaderPhone(pager);
		}
		animateMainTutorial(pager);
		
		ImageView close = (ImageView) view.findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records the main tutorial as done and removes the whole pager, including the
				// settings page when both are combined.
				closeTutorial(pager, TutorialType.MAIN_TUTORIAL);
				
			}
		});
	}
	
	/**
	 * Wires one settings page: its close button, font group, phone-only resizing, then the endless
	 * fade loop.
	 */
	public static void initSettingsTutorialListener(final View view, final Activity activity)
	{
		// The close button saves the settings state through closeTutorial, even when this page is part of
		// the combined pager.
		ImageView close = (ImageView) view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeTutorial((ViewPager)view.getParent(),TutorialType.SETTINGS_TUTORIAL);
			}

		});
		Typeface handSeanFont = Fonts.sethandSean(view.getContext());
		Fonts.setGroupFont(view.getContext(), 2, 9, handSeanFont, view);
		if(!UserUtils.isTablet){
			resizeSPhone(view);
		}
		animateTutorial(view);
	}
	
	/**
	 * Only MAIN_TUTORIAL and SETTINGS_TUTORIAL save a done state; any other id just removes the
	 * pager. The pager must still have a parent, or root is null and removeView throws.
	 */
	public static void closeTutorial(final ViewPager pager,int id)
	{
		switch(id)
		{
		case TutorialType.MAIN_TUTORIAL:
			SavePref.closeMainTutorial();
			break;
		case TutorialType.SETTINGS_TUTORIAL:
			SavePref.closeSettingsTutorial();
			break;
		}
		// Clearing the adapter first lets the pager destroy its pages before it leaves the view
		// tree.
		pager.setAdapter(null);
		
		ViewGroup root = (ViewGroup)pager.getParent();
		root.removeView(pager);
	}
	
	/**
	 * Returns true when back was used here, either because a tutorial pager was closed or because
	 * FacebookBanner.onBackPressed handled it. Returns false when neither did.
	 */
	public static boolean onBackPressed(Activity activity)
	{
		boolean consumed = true;
		ViewPager v = (ViewPager) activity.findViewById(pagerId);
		if(v != null)
		{
			closeTutorial(v, currentTutorialType);
		}
		else
		{
			if(!FacebookBanner.onBackPressed(activity))
			{
				consumed = false;
			}

		}
		
		return consumed;
	}
	
	
	public int getCurrentTutorialType()
	{
		return currentTutorialType;
	}
	
	
	//****************************************************************************************************** main tutorial
	public static Bitmap getMainMask(Context c)
	{
		// The base mask is decoded mutable because a Canvas can only draw into a mutable bitmap.
		// mask11 is painted at (114, 53) and mask2 at (1192, 49) in the base's pixel coordinates,
		// and the base itself is returned.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inMutable = true;
		Bitmap b1 = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask_layer_03,o);
		Bitmap b2 = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask11);
		Bitmap b3 = BitmapFactory.decodeResource(c.getResources(), R.drawable.mask2);
		
		Canvas c1 = new Canvas(b1);
		Paint p = new Paint();
		
		c1.drawBitmap(b2, 114, 53, p);
		
		c1.drawBitmap(b3, 1192, 49, p);
		
		return b1;
		
	}
	
	
	/**
	 * Looks up the settings page's step views once and starts the fade loop with them.
	 */
	public static void animateTutorial(View view) {
		TutorialViewHolder holder = new TutorialViewHolder();
		
		holder.step1 = (ViewGroup) view.findViewById(R.id.step1);
		holder.image2 = (ImageView) view.findViewById(R.id.imageView8);
		holder.text2 = (TextView) view.findViewById(R.id.textView7);
		holder.image3 = (ImageView) view.findViewById(R.id.imageView9);
		holder.text3 = (TextView) view.findViewById(R.id.textView6);
		holder.image4 = (ImageView) view.findViewById(R.id.imageView10);
		holder.text4 = (TextView) view.findViewById(R.id.textView4);
		holder.image5 = (ImageView) view.findViewById(R.id.imageView11);
		holder.text5 = (TextView) view.findViewById(R.id.textView5);
		
		fadeIn(holder, view);
	}

	/**
	 * Traced from a call at 0 ms: step1 fades in at 500 and the pairs 2 to 5 at 1000, 1500, 2000
	 * and 2500. At 3000 pause is called, fadeOut runs at 8000, its steps fall at 8500 to 10500,
	 * and it calls fadeIn again at 11000, so one loop takes 11000 ms.
	 */
	public static void fadeIn(TutorialViewHolder holder, View view) {
		final TutorialViewHolder holder2 = holder;
		// Read once here; if the page is already detached this is null and no step ever runs.
		final View pager = (View) view.getParent();
		final View view2 = view;
		Runnable task = new Runnable() {

			public int count = 0;

			@Override
			public void run() {
                // The loop ends once the pager has been removed from its parent (closeTutorial does
                // this): the step returns without posting itself again.
                if(pager != null && pager.getParent() != null && pager.getWindowToken() != null) {
                    Log.d("tutorial fade in", "tutorial fade in");
                    Animation fadeIn = AnimationUtils.loadAnimation(view2.getContext(), R.anim.fade_in);
                    fadeIn.setDuration(ANIM_DURATION);
                    // Fill-after keeps each view faded in until the fade-out cycle reaches it.
                    fadeIn.setFillAfter(true);

                    switch (count) {
                        case 0:
                            holder2.step1.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 1:
                            holder2.image2.startAnimation(fadeIn);
                            holder2.text2.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 2:
                            holder2.image3.startAnimation(fadeIn);
                            holder2.text3.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 3:
                            holder2.image4.startAnimation(fadeIn);
                            holder2.text4.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 4:
                            holder2.image5.startAnimation(fadeIn);
                            holder2.text5.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        default:
                            // This branch posts nothing, so this runnable ends; the next cycle
                            // uses a new runnable with its own count.
                            count = -1;
                            pause(holder2, view2);
                    }

                    count++;
                }
			}
		};

		handler.postDelayed(task, ANIM_DELAY);
	}

	/**
	 * Waits ANIM_PAUSE with no attachment check; fadeOut makes that check on each step.
	 */
	public static void pause(TutorialViewHolder holder, View view) {
		final TutorialViewHolder holder2 = holder;
		final View view2 = view;
		Runnable task = new Runnable() {

			@Override
			public void run() {
				fadeOut(holder2, view2);
			}
		};

		handler.postDelayed(task, ANIM_PAUSE);
	}

	/**
	 * Mirrors fadeIn with the fade_out animation, held in a variable named fadeIn, in the same
	 * order and spacing. It stops once the pager has no parent, without testing the window token.
	 */
	public static void fadeOut(TutorialViewHolder holder, View view) {
		final TutorialViewHolder holder2 = holder;
		final View pager = (View) view.getParent();
		final View view2 = view;
		Runnable task = new Runnable() {

			int count = 0;

			@Override
			public void run() {
				Log.d("tutorial fade out", "tutorial fade out");
				Animation fadeIn = AnimationUtils.loadAnimation(view2
						.getContext(), R.anim.fade_out);
				fadeIn.setDuration(ANIM_DURATION);
				fadeIn.setFillAfter(true);
                if(pager!=null && pager.getParent()!=null) {
                    switch (count) {
                        case 0:
                            holder2.step1.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 1:
                            holder2.image2.startAnimation(fadeIn);
                            holder2.text2.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 2:
                            holder2.image3.startAnimation(fadeIn);
                            holder2.text3.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 3:
                            holder2.image4.startAnimation(fadeIn);
                            holder2.text4.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 4:
                            holder2.image5.startAnimation(fadeIn);
                            holder2.text5.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        default:
                            count = -1;
                            fadeIn(holder2, view2);
                    }

                    count++;
                }
			}
		};

		handler.postDelayed(task, ANIM_DELAY);
	}
	
	/**
	 * Receives the pager, so these lookups search all its pages. It makes the fader, finger image
	 * and swipe text visible, then starts the main loop.
	 */
	public static void animateMainTutorial(final View view) {
		ImageView imageFader = (ImageView)view.findViewById(R.id.main_tutorial_vol);
		ImageView mainTutorialFingers = (ImageView)view.findViewById(R.id.main_tutorial_fingers);
		TextView text = (TextView)view.findViewById(R.id.swipeTwoFingersText);
		
		Animation slideUp =  AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down);
		slideUp.setDuration(ANIM_FADER_SLIDING);
		slideUp.setFillAfter(true);
		
		imageFader.setVisibility(View.VISIBLE);
		mainTutorialFingers.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		
		FadeInMain(imageFader, mainTutorialFingers, text, view);
	}

	/**
	 * Traced from a call at 0 ms: the text fades out at 5000, and both images play slide_down
	 * (held in slideUp) at 5300. fadeOutMain is called at 8300, slides the images up at 13300,
	 * fades the text in at 13800 and calls this again at 18800, so one loop takes 18800 ms.
	 */
	public static void FadeInMain(final ImageView img1,final ImageView img2, TextView text, final View view) {
		final TextView text1 = text;
		
		Runnable task = new Runnable() {

			public int count = 0;

			@Override
			public void run() {
                // When the pager is detached or out of the window, nothing is posted and the loop
                // ends.
                if(view!=null && view.getParent()!=null && view.getWindowToken()!=null) {
                    Log.d("tutorial fade in", "tutorial fade in");

                    Animation fadeOut = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
                    fadeOut.setDuration(ANIM_FADER_FADE_OUT);
                    fadeOut.setFillAfter(true);

                    Animation slideUp =  AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_down);
                    slideUp.setDuration(ANIM_FADER_SLIDING);
                    slideUp.setFillAfter(true);

                    switch (count) {
                        case 0:
                            text1.startAnimation(fadeOut);
                            handler.postDelayed(this, ANIM_FADER_FADE_OUT);
                            break;
                        case 1:
                            img1.startAnimation(slideUp);
                            img2.startAnimation(slideUp);
                            handler.postDelayed(this, ANIM_FADER_OFF_DELAY);
                            break;
                        default:
                            count = -1;
                            fadeOutMain(img1,img2,text1, view);
                    }

                    count++;
                }
			}
		};

		handler.postDelayed(task, ANIM_FARDER_ON_DELAY);
	}

	/**
	 * Second half of the main loop: slide_up on both images, the text fading back in 500 ms later,
	 * then a hand-off to FadeInMain. It stops only on a missing parent.
	 */
	private static void fadeOutMain(final ImageView img1, final ImageView img2, final TextView text, final View view) {
		final TextView text1 =text;
		Runnable task = new Runnable() {

			int count = 0;

			@Override
			public void run() {
				Log.d("tutorial fade out", "tutorial fade out");
				Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
				fadeIn.setDuration(ANIM_FADER_SLIDING);
				fadeIn.setFillAfter(true);
				
				Animation slideUp = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_up);
				slideUp.setDuration(ANIM_FADER_SLIDING);
				slideUp.setFillAfter(true);
                if(view!=null && view.getParent()!=null) {
                    switch (count) {
                        case 0:
                            img1.startAnimation(slideUp);
                            img2.startAnimation(slideUp);
                            handler.postDelayed(this, ANIM_DELAY);
                            break;
                        case 1:
                            text1.startAnimation(fadeIn);
                            handler.postDelayed(this, ANIM_FARDER_ON_DELAY);
                            break;
                        default:
                            count = -1;
                            FadeInMain(img1, img2, text1, view);
                    }

                    count++;
                }
			}
		};

		handler.postDelayed(task, ANIM_FARDER_ON_DELAY);
	}
	

	/**
	 * Tablet sizing: the fader bitmap is scaled by screen size over the 1280x751 reference. The
	 * fader and finger images get right padding of 258 reference pixels, and the text half that.
	 */
	private static void createfaderVol(View view) {
		
		// Example: on a 2560x1502 screen both ratios are 2.0, so a 100x200 bitmap becomes 200x400,
		// the images get 516 px padding and the text 258 px. With screen sizes still 0 the scaled
		// size is 0 and createScaledBitmap throws.
		float heightRatio = Constants.screenHeight/(float)BG_HEIGHT;
		float widthRatio = Constants.screenWidth/(float)BG_WIDTH;

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap b3 = BitmapFactory.decodeResource(view.getResources(),
				R.drawable.main_tutorial_vol, o2);
		
		int h = (int)(b3.getHeight()* heightRatio);
		int w = (int)(b3.getWidth()*widthRatio);
		b3 = Bitmap.createScaledBitmap(b3, w, h, true);

		ImageView faderImg = (ImageView)view.findViewById(R.id.main_tutorial_vol);
		
		faderImg.setImageBitmap(b3);
		int b3Size = (int)(258 * widthRatio);
		faderImg.setPadding(0, 0, b3Size, 0);
		
        ImageView mainTutorialFingers = (ImageView)view.findViewById(R.id.main_tutorial_fingers);
		mainTutorialFingers.setPadding(0, 0, b3Size, 0);
        
        
        TextView text = (TextView)view.findViewById(R.id.swipeTwoFingersText);
        Typeface handSeanFont = Fonts.sethandSean(view.getContext());
		text.setTypeface(handSeanFont);
		text.setPadding(0, 0, b3Size/2, 0);
	}
	
	
	/**
	 * Phone sizing: for screenHeight 1000 the fader gets 344 px top padding, and with a player
	 * height of 100 the fingers get 344 - 50 = 294 px.
	 */
	private static void createFaderPhone(View view) {
		ImageView faderImg = (ImageView)view.findViewById(R.id.main_tutorial_vol);
        Resources resources   = view.getResources();
        int pth = (int)(Constants.screenHeight*0.344);
		faderImg.setPadding(0, pth, 0, 0);
		
        ImageView mainTutorialFingers = (ImageView)view.findViewById(R.id.main_tutorial_fingers);
        mainTutorialFingers.setPadding(0, pth - PlayerConst.getInstance().getPlayerHeight()/2, 0, 0);
        
        
        TextView text = (TextView)view.findViewById(R.id.swipeTwoFingersText);
        Typeface handSeanFont = Fonts.sethandSean(view.getContext());
		text.setTypeface(handSeanFont);
	}
	
	//********************************************************************************************************************************/

	public static void firstStart(final Activity activity)
	{
		// Builds the main tutorial pager with pagerId and polls for its only page. If the page
		// never appears, it has no close listener or animations.
		final ViewPager pager = new ViewPager(activity);
		pager.setId(pagerId);
		createMainTutorial(pager, activity);
		
		handler.postDelayed( new Runnable(){

			@Override
			public void run() {
				View view = pager.getChildAt(TUTORIAL_TAB_POS);
				if(view != null)
				{
					initMainTutorialListener(view);
				}
				else if(tryAgain == true)
				{
					tryAgain = false;
					handler.postDelayed(this, 5);
				}
			}
			
		},5);

	}
	//*******************************************************************************************************************************/
	
	private static void resizeSPhone(View parent)
	{
		// Phone-only resize: the three images become catBtnsSize squares, and the first one's top
		// margin becomes the tab height plus settings_padding, e.g. 120 + 16 = 136 px. Each view's
		// layout params are cast, so each must sit in a RelativeLayout.
		View addBtn = parent.findViewById(R.id.imageView2);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) addBtn.getLayoutParams();
		int temp = parent.getContext().getResources().getDimensionPixelSize(R.dimen.settings_padding);
		params.height = CategorySettings.catBtnsSize;
		params.width = CategorySettings.catBtnsSize;
		params.setMargins(params.leftMargin, (int)(TabControlers.getTabsHeight() + temp), params.rightMargin, params.bottomMargin);
		addBtn.setLayoutParams(params);
		
		View remove = parent.findViewById(R.id.imageView6);
		RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) remove.getLayoutParams();
		p.height = CategorySettings.catBtnsSize;
		p.width = CategorySettings.catBtnsSize;
		remove.setLayoutParams(p);
		
		View library = parent.findViewById(R.id.tutorialLibrary);
		RelativeLayout.LayoutParams p2 = (android.widget.RelativeLayout.LayoutParams) library.getLayoutParams();
		p2.width = CategorySettings.catBtnsSize;
		p2.height = CategorySettings.catBtnsSize;
		library.setLayoutParams(p2);
	}
	

}
