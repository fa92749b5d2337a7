/*
 * Shows a set of upgrade and promo banner pages in a ViewPager, one inflated layout per resource
 * id in the supplied list, and fills each page's texts from HTML strings chosen by layout id and
 * by whether the device is a tablet. Each page's main button either opens the settings screen or
 * hands off to another app. A separate demo toggle plays a bundled audio clip through one shared
 * MediaPlayer. playDemo and stopDemo swap the toggle's text, selected state and click listener
 * back and forth, and isDemoRunning reports whether that player is still playing.
 */
package com.seltaren.ijinglelibrary.adapter;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.ui.Banners;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utils;

import java.util.ArrayList;

public class BannersAdapter extends PagerAdapter {
	  private LayoutInflater mInflater;
	  private ijingleProMain mActivity;
	  private TextView play_demo;
	  private MediaPlayer mp;
	  //strings -> texts on banners buttons
	  private static final String MUSIC_RADIO_TITLE = "SPECIAL BONUS DEAL FOR I-JINGLE USERS";
	  private static final String MR_INFO_TEXT = "To make sure that you receive the bonus pack when ordering from another device than this iPad, go to: <br><font color=#ff6200>http://www.acme.example/ijingle</font>";
	  private static final String BTN_SETTINGS_TEXT_PHONE = "GET I-JINGLE <font color=#ffffff>PRO</font";
	  private static final String BTN_DROPBOX_TEXT = "GET I-JINGLE <font color=#ffffff>PRO</font>";
	//default texts are suited for ipads
	  private static String BTN_SETTINGS_TEXT = "GOING <font color=#ffffff>PRO</font> FOR JUST <font color=#ffffff>$10,99 / 10,99€</font>";
	  private static String BTN_FADER_TEXT = "GET I-JINGLE <font color=#ffffff>PRO</font> WITH <font color=#ffffff>AUDIO MIXER</font>";
	  private static String BTN_AUTOCUE_TEXT = "GET I-JINGLE <font color=#ffffff>PRO</font> WITH <font color=#ffffff>AUTOCUE</font>";
	
	  private static String BANNERS_TITLE = "UPGRADE YOUR COPY OF I-JINGLE <font color=#ff6200>2.0</font>";
	  private static String AUTO_CUE_TITLE = "AUTO<font color=#ff6200>CUE</font>";
	  private static String FADERS_TITLE = "AUDIO <font color=#ff6200>MIXER</font>";
	  private static String JINGLE_SHOP_TITLE = "JINGLE<font color=#ff6200>SHOP</font>";
	  private static String BTN_JINGLE_SHOP = "VISIT OUR JINGLE<font color=#ffffff>SHOP</font>";
	  /**
	   * Layout resource ids, one per page in order; the page count and each page's content come
	   * from this list.
	   */
	  private ArrayList<Integer> layouts;  
	
	  
	  public BannersAdapter(ijingleProMain activity, ArrayList<Integer> layoutsIds){		   
	    this.layouts = layoutsIds;
	    this.mInflater = LayoutInflater.from(activity);
	    this.mActivity = activity;
	    // On phones the titles drop their colour markup and the buttons share one short label,
	    // overwriting the tablet defaults above.
	    if(!UserUtils.isTablet){
	    	
	    	BTN_SETTINGS_TEXT = "GET I-JINGLE <font color=#ffffff>PRO</font";	    	
	    	BANNERS_TITLE = "UPGRADE YOUR COPY OF I-JINGLE 2.0";
	    	FADERS_TITLE = "AUDIO MIXER";
	    	AUTO_CUE_TITLE = "AUTO CUE";
	    	BTN_AUTOCUE_TEXT = "GET I-JINGLE <font color=#ffffff>PRO</font";
	    	BTN_FADER_TEXT = "GET I-JINGLE <font color=#ffffff>PRO</font";
	    }

	}
	  
	  @SuppressWarnings("deprecation")
	@Override
	  public Object instantiateItem(ViewGroup container, int position) {
	    // The inflated root view is both added to the container and returned as the page key,
	    // which is what lets isViewFromObject match by identity.
	    int layoutId = layouts.get(position);
	    View layout = mInflater.inflate(layoutId, container, false);
	    Button btnLink =(Button)layout.findViewById(R.id.button1);
	    container.addView(layout);  
	    TextView txtView = (TextView) layout.findViewById(R.id.textView1);
	    TextView buttonTxtView = (TextView) layout.findViewById(R.id.textView3);
	    TextView textView2 = (TextView)layout.findViewById(R.id.textView2);
	    
	    // The shop page's button closes the banners and calls goToSettings with 4. Every other
	    // page's button hands off to the other app and gets the shared upgrade title.
	    if(layoutId == R.layout.banners_jingle_shop){
	    	btnLink.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {					
					Banners.close(mActivity);					
					mActivity.goToSettings(4);
				}			
	    	    });
	    }
	    else{
	    	 btnLink.setOnClickListener(onBtnClick);	   
	    	 txtView.setText(Html.fromHtml(BANNERS_TITLE));	 //only on pro settings banners
	    }	   
	     // The button label and, on some layouts, the second title are picked by layout id; a
	     // layout matching none of these branches keeps the texts from its XML.
	     if(layoutId == R.layout.banners_looping || layoutId == R.layout.banners_ducking || layoutId == R.layout.banners_vol || layoutId == R.layout.banners_autoplay){  	
	    	
			btnLink.setText(Html.fromHtml(BTN_SETTINGS_TEXT));		
		}
	    else if(layoutId == R.layout.banners_autocue){// if banners_autocue  	
		    
	    	btnLink.setText(Html.fromHtml(BTN_AUTOCUE_TEXT));
	    	 buttonTxtView.setText(Html.fromHtml(AUTO_CUE_TITLE));
		}
	    else if(layoutId == R.layout.banners_faders){
		    
	    	btnLink.setText(Html.fromHtml(BTN_FADER_TEXT));
	    	 buttonTxtView.setText(Html.fromHtml(FADERS_TITLE));
		}
	    else if(layoutId == R.layout.banners_dropbox){
		    
	    	btnLink.setText(Html.fromHtml(BTN_DROPBOX_TEXT));	    	
		}
	     else if (layoutId == R.layout.banners_jingle_shop){
	    	 // Only tablets set the shop title; on phones the layout's own text stays.
	    	 if(UserUtils.isTablet){
		    	 buttonTxtView.setText(Html.fromHtml(JINGLE_SHOP_TITLE));	
		     }
	    	 btnLink.setText(Html.fromHtml(BTN_JINGLE_SHOP));
	     }
	    
	    return layout;
	  }

	  @Override
	  public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	  }
	  @Override
	  public int getCount() {
	    return layouts.size();
	  }

	  public void destroyItem(ViewGroup container, int position, Object object){
	    
	    // Any exception from the cast or the removal is caught and ignored.
	    try{
	        View view = (View)object;
	        container.removeView(view);
	        Log.d("tutorial adapter on destroy called","onDestoy TutorialAdapter");
	    }catch(Exception e){}
	
	  }
	  
	  /**
	   * Older ViewPager callback that takes a View; it assumes the collection is a ViewPager.
	   */
	  public void destroyItem(View collection, int position, Object o) {

		    View view = (View)o;
		    ((ViewPager) collection).removeView(view);
		    }
	  
	  private void onPlayDemoClick(final Context context) {
			
			// When any jingle is playing, the demo starts only after the user confirms the dialog;
			// Cancel just closes it.
			if(mActivity.players.getActivePlayers().size() > 0){
				DialogUtils.showConfirmDialog(
						mActivity.getString(R.string.dialog_jingle_is_on_title),
						mActivity.getString(R.string.dialog_jingle_is_on_message), 
						mActivity, 
						new DialogUtils.MyDialogInterface(){			
							@Override
							public void onOk(Dialog alertDialog) {
								playDemo(context);
								alertDialog.dismiss();
							}

							@Override
							public void onDismiss(Dialog alertDialog) {
							}

							@Override
							public void onCancel(Dialog alertDialog) {
								alertDialog.dismiss();
							}

						}, "Ok", "Cancel");
			}else{
				playDemo(context);
			}
			
		}
	  
	    private void playDemo(Context context){
		
				// A new MediaPlayer is created for each play and stays in mp until stopDemo
				// releases it.
				mp = MediaPlayer.create(context, R.raw.ijingle_promo);	
				mp.start();
				// At the end of the clip the player is released and the toggle reset, the same as
				// tapping stop.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						stopDemo();    				
					}
				});
		    	 play_demo.setText("Stop the ACME demo");
		    	 play_demo.setSelected(true);
		    	 // The toggle's listener is replaced so the next tap stops the demo instead of
		    	 // starting it.
		    	 play_demo.setOnClickListener(new View.OnClickListener() {			
		    			@Override
		    			public void onClick(View v) {
		    				stopDemo();				
		    			}
		    		});
		
	    }
	
	    public void stopDemo(){
	    	
	    	// stop is called only while playing, but release and clearing mp always follow, so a
	    	// new player must be created to play again.
	    	if(mp.isPlaying()){
	    		mp.stop();
	    	}
			mp.release();			
			mp = null;			
			
			play_demo.setSelected(false);	 
	    	 play_demo.setText("Listen to the ACME demo");
	    	 // Restores the start listener, which goes through the active-jingle check again.
	    	 play_demo.setOnClickListener(new View.OnClickListener() {
	 			
	    			@Override
	    			public void onClick(View v) {
	    				onPlayDemoClick(v.getContext());				
	    			}
	    		});
		}
	    
	    public boolean isDemoRunning(){
	    	
	    	// Before the first play and after stopDemo, mp is null, so isPlaying throws and the
	    	// catch reports false.
	    	try{			
				return mp.isPlaying();			
				
			}catch(Exception e){		
				Log.d("IJIGLE","Promo mediaPlayer released");
				Log.d("IJIGLE",e.toString());
				return false;
			}
	    		    		
		}
	    
	    private View.OnClickListener onBtnClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hands off to another app by its package name through the shared helper.
				Utils.goToApp(mActivity, "com.seltaren.ijingle");
				
			}
		};
}
