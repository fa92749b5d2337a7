/*
 * Fills in and wires the upgrade screen of an already inflated ijingleProMain layout in one
 * constructor pass, choosing between two layouts on the static UserUtils.isTablet flag. Both
 * branches look up six tile views by the same ids. Inside each tile they find shared child ids for
 * icon, text background, title and details, then set a drawable or string per feature, and the two
 * branches order the features differently. Every buy control routes to one click listener that
 * hands a package name to Utils.goToApp. The restore control calls restorePurchases, which
 * forwards to the InAppBillingClass taken from the activity when the shop is built.
 */
package com.seltaren.ijinglelibrary.ui.settings;

import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.inappbilling.InAppBillingClass;
import com.seltaren.ijinglelibrary.model.Products;
import com.seltaren.ijinglelibrary.utils.Fonts;
import com.seltaren.ijinglelibrary.utils.UserUtils;
import com.seltaren.ijinglelibrary.utils.Utils;
import com.seltaren.ijinglelibrary.widget.FontTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The constructor does all view setup; afterwards the instance only serves restorePurchases
 * through the stored billing object.
 */
public class Shop
{
	int countProducts=5;
    Products[] products;
    public static final String IJINGLE_PRO="https://play.google.com/store/apps/details?id=com.seltaren.ijinglepro";

    Map<String, String> productsPrices = new HashMap<String, String>();
    Handler handler=new Handler();
    /**
     * Used on tablets through Html.fromHtml, so the font color tags become colored spans around
     * the edition name and the price instead of appearing as literal text.
     */
    private static final String BUY_TEXT="GET THE FEATURE PACKED I-JINGLE <font color=#ff6200>PRO</font> FOR JUST <font color=#ff6200>$10.99 / 10.99\u20ac</font>";
    
    /**
     * Phone counterpart of BUY_TEXT with the same wording, differing only in the span color
     * (black); it is set on the phone branch, where this text itself is the buy button.
     */
    private static final String BUY_TEXT_PHONE="GET THE FEATURE PACKED I-JINGLE <font color=#000000>PRO</font> FOR JUST <font color=#000000>$10.99 / 10.99\u20ac</font>";
    public static final float BTN_DISABLE_ALPHA=0.6f;
    /**
     * Assigned as the first step of the constructor, before the restore listener that reaches
     * restorePurchases is attached.
     */
    InAppBillingClass   inAppBillingClass;
    /**
     * Requires the activity's current content view to already contain every id used here.
     * findViewById returns null for an id missing from the layout, and the chained calls would
     * then throw a NullPointerException. The casts also assume the layout declares these children
     * as TextView, ImageView and FontTextView.
     */
    public Shop(final ijingleProMain mActivity)
    {
        inAppBillingClass=mActivity.getInAppBillingClass();

    	// The restore control exists in both layouts, so it is set up before the tablet/phone
    	// split.
    	TextView restorePurchases =(TextView) mActivity.findViewById(R.id.restorePurchases);
        
    	restorePurchases.setTypeface(Fonts.setEurose_Bold(mActivity));
        // Goes through the instance method rather than calling billing directly, so the button and
        // any outside caller of restorePurchases share one path.
        restorePurchases.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				restorePurchases();
			}
    	});


        // One listener instance serves every buy control: buy_now on tablets, and the buy text
        // plus all six tiles on phones. Changing its target changes all of them.
        OnClickListener listener=new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Passes the activity and the package name of the app to open to Utils.goToApp.
				Utils.goToApp(mActivity,"com.seltaren.ijingle");
			}
        };
        
        // Looked up once before the split because both branches set its text; only the phone
        // branch also makes it clickable.
        TextView _buyTextView=(TextView)mActivity.findViewById(R.id.shop_buy_text);
        
        // isTablet is a static flag read only here, so the branch taken is fixed for this instance
        // even if the flag changes later.
        if(UserUtils.isTablet)
        {    
        	// On tablets a separate buy_now view carries the purchase click, and the tiles in this
        	// branch get no listener.
        	View buyNow=mActivity.findViewById(R.id.buy_now);
        	buyNow.setOnClickListener(listener);
            _buyTextView.setText(Html.fromHtml(BUY_TEXT));
    		
    		// The six tiles are searched from the activity root. Each tile reuses the same child
    		// ids, so the lookups below run on the tile view to get that tile's own child rather
    		// than the first match in the whole screen.
    		View _View1=mActivity.findViewById(R.id.imageView1);
    		View _View2=mActivity.findViewById(R.id.imageView2);
    		View _View3=mActivity.findViewById(R.id.imageView3);
    		View _View4=mActivity.findViewById(R.id.imageView4);
    		View _View5=mActivity.findViewById(R.id.imageView5);
    		View _View6=mActivity.findViewById(R.id.imageView6);
    		
    		ImageView _ImageView1=(ImageView)_View1.findViewById(R.id.icon_image);
    		ImageView _ImageView2=(ImageView)_View2.findViewById(R.id.icon_image);
    		ImageView _ImageView3=(ImageView)_View3.findViewById(R.id.icon_image);
    		ImageView _ImageView4=(ImageView)_View4.findViewById(R.id.icon_image);
    		ImageView _ImageView5=(ImageView)_View5.findViewById(R.id.icon_image);
    		ImageView _ImageView6=(ImageView)_View6.findViewById(R.id.icon_image);
    		
    		ImageView _TextBgImageView1=(ImageView)_View1.findViewById(R.id.text_background);
    		ImageView _TextBgImageView2=(ImageView)_View2.findViewById(R.id.text_background);
    		ImageView _TextBgImageView3=(ImageView)_View3.findViewById(R.id.text_background);
    		ImageView _TextBgImageView4=(ImageView)_View4.findViewById(R.id.text_background);
    		ImageView _TextBgImageView5=(ImageView)_View5.findViewById(R.id.text_background);
    		ImageView _TextBgImageView6=(ImageView)_View6.findViewById(R.id.text_background);
    		
    		FontTextView _TitleText1=(FontTextView)_View1.findViewById(R.id.settings_upgrade_title);
    		FontTextView _TitleText2=(FontTextView)_View2.findViewById(R.id.settings_upgrade_title);
    		FontTextView _TitleText3=(FontTextView)_View3.findViewById(R.id.settings_upgrade_title);
    		FontTextView _TitleText4=(FontTextView)_View4.findViewById(R.id.settings_upgrade_title);
    		FontTextView _TitleText5=(FontTextView)_View5.findViewById(R.id.settings_upgrade_title);
    		FontTextView _TitleText6=(FontTextView)_View6.findViewById(R.id.settings_upgrade_title);
    		
    		FontTextView _DescText1=(FontTextView)_View1.findViewById(R.id.settings_upgrade_details);
    		FontTextView _DescText2=(FontTextView)_View2.findViewById(R.id.settings_upgrade_details);
    		FontTextView _DescText3=(FontTextView)_View3.findViewById(R.id.settings_upgrade_details);
    		FontTextView _DescText4=(FontTextView)_View4.findViewById(R.id.settings_upgrade_details);
    		FontTextView _DescText5=(FontTextView)_View5.findViewById(R.id.settings_upgrade_details);
    		FontTextView _DescText6=(FontTextView)_View6.findViewById(R.id.settings_upgrade_details);
    		
    		
    		//Init icons
    		
    		_ImageView2.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_ducking));
    		// Only tiles 2 to 6 get content here; tile 1 keeps what the layout defines. Resources
    		// are read through _ImageView2, which resolves the same app drawables and strings as
    		// any view of this activity. Tablet order: 2 ducking, 3 looping, 4 presets, 5 auto
    		// cue, 6 dropbox.
    		_ImageView3.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_looping));
    		_ImageView4.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_presets));
    		_ImageView5.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_autocue));
    		_ImageView6.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_dropbox));
    		
    		// Each background matches the icon set for the same tile above, so reordering features
    		// means changing the icon, background, title and description lines together.
    		_TextBgImageView2.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_duckingbg));
    		_TextBgImageView3.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_loopingbg));
    		_TextBgImageView4.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_presetsbg));
    		_TextBgImageView5.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_autocuebg));
    		_TextBgImageView6.setImageDrawable(_ImageView2.getResources().getDrawable(R.drawable.settings_upgrade_dropboxbg));
    		
    		//Title
    		_TitleText2.setText(_TitleText2.getResources().getString(R.string.settings_ducking_title));
    		// Titles follow the same tile-to-feature order as the icons and again leave tile 1
    		// untouched.
    		_TitleText3.setText(_TitleText2.getResources().getString(R.string.settings_looping_title));
    		_TitleText4.setText(_TitleText2.getResources().getString(R.string.settings_presets_title));
    		_TitleText5.setText(_TitleText2.getResources().getString(R.string.settings_autocue_title));
    		_TitleText6.setText(_TitleText2.getResources().getString(R.string.settings_dropbox_title));
    		
    		//Description
    		_DescText2.setText(_TitleText2.getResources().getString(R.string.settings_ducking));
    		// Descriptions complete each tile. The auto cue description uses id settings_auto_cue,
    		// while its title uses settings_autocue_title.
    		_DescText3.setText(_TitleText2.getResources().getString(R.string.settings_looping));
    		_DescText4.setText(_TitleText2.getResources().getString(R.string.settings_presets));
    		_DescText5.setText(_TitleText2.getResources().getString(R.string.settings_auto_cue));
    		_DescText6.setText(_TitleText2.getResources().getString(R.string.settings_dropbox));
	    }
        else
        {
        	
        	// On phones the buy text itself is the purchase control and receives the shared
        	// listener.
        	_buyTextView.setText(Html.fromHtml(BUY_TEXT_PHONE));
        	_buyTextView.setOnClickListener(listener);
        	
        	// Phone lookups are scoped under upgrade_screen, so only tiles inside that container
        	// are found.
        	View _parent_view=mActivity.findViewById(R.id.upgrade_screen);
        	
    		// The calls that follow repeat the tile lookup for each property. Unlike tablets, tile
    		// 1 gets a background here, though its icon, title and details stay as laid out. Phone
    		// order is 1 faders, 2 looping, 3 auto cue, 4 ducking, 5 presets, and 6 the cloud
    		// background with the dropbox icon. Titles are set to 11sp and details to 8sp on all
    		// six tiles, tile 1 included.
    		View _View1=_parent_view.findViewById(R.id.imageView1);
    		View _View2=_parent_view.findViewById(R.id.imageView2);
    		View _View3=_parent_view.findViewById(R.id.imageView3);
    		View _View4=_parent_view.findViewById(R.id.imageView4);
    		View _View5=_parent_view.findViewById(R.id.imageView5);
    		View _View6=_parent_view.findViewById(R.id.imageView6);
    		
    		
    		
    		(((ImageView)_parent_view.findViewById(R.id.imageView1).findViewById(R.id.text_background))).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_fadersbg_phone));
    		
    		(((ImageView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.text_background))).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_loopingbg_phone));
    		
    		(((ImageView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.text_background))).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_autocuebg_phone));
    		
    		(((ImageView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.text_background))).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_duckingbg_phone));
    		
    		(((ImageView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.text_background))).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_presetsbg_phone));
    		
    		(((ImageView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.text_background))).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_cloudbg_phone));
    		

    		((ImageView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.icon_image)).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_looping));
    		
    		((ImageView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.icon_image)).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_autocue));

    		((ImageView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.icon_image)).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_ducking));
    		
    		((ImageView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.icon_image)).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_presets));
    		
    		((ImageView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.icon_image)).
    		setImageDrawable(mActivity.getResources().getDrawable(R.drawable.settings_upgrade_dropbox));
    		
        	((FontTextView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.settings_upgrade_title)).
        	setText(mActivity.getResources().getString(R.string.settings_looping_title));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.settings_upgrade_title)).
        	setText(mActivity.getResources().getString(R.string.settings_autocue_title));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.settings_upgrade_title)).
        	setText(mActivity.getResources().getString(R.string.settings_ducking_title));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.settings_upgrade_title)).
        	setText(mActivity.getResources().getString(R.string.settings_presets_title));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.settings_upgrade_title)).
        	setText(mActivity.getResources().getString(R.string.settings_dropbox_title));
        	
        	//fontsize
        	((FontTextView)_parent_view.findViewById(R.id.imageView1).findViewById(R.id.settings_upgrade_title)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.settings_upgrade_title)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.settings_upgrade_title)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.settings_upgrade_title)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.settings_upgrade_title)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.settings_upgrade_title)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,11f);
        	
        	// Replaces only the top and bottom padding of each title with 2 and keeps left and
        	// right. setPadding takes pixels, so this gap does not scale with density the way the
        	// sp font sizes do.
        	FontTextView _text_view=(FontTextView)_parent_view.findViewById(R.id.imageView1).findViewById(R.id.settings_upgrade_title);
        	_text_view.setPadding(_text_view.getPaddingLeft(), 2, _text_view.getPaddingRight(), 2);
        	_text_view=(FontTextView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.settings_upgrade_title);
        	_text_view.setPadding(_text_view.getPaddingLeft(), 2, _text_view.getPaddingRight(), 2);
        	_text_view=(FontTextView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.settings_upgrade_title);
        	_text_view.setPadding(_text_view.getPaddingLeft(), 2, _text_view.getPaddingRight(), 2);
        	_text_view=(FontTextView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.settings_upgrade_title);
        	_text_view.setPadding(_text_view.getPaddingLeft(), 2, _text_view.getPaddingRight(), 2);
        	_text_view=(FontTextView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.settings_upgrade_title);
        	_text_view.setPadding(_text_view.getPaddingLeft(), 2, _text_view.getPaddingRight(), 2);
        	_text_view=(FontTextView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.settings_upgrade_title);
        	_text_view.setPadding(_text_view.getPaddingLeft(), 2, _text_view.getPaddingRight(), 2);
        	
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.settings_upgrade_details)).
        	setText(mActivity.getResources().getString(R.string.settings_looping));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.settings_upgrade_details)).
        	setText(mActivity.getResources().getString(R.string.settings_auto_cue));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.settings_upgrade_details)).
        	setText(mActivity.getResources().getString(R.string.settings_ducking));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.settings_upgrade_details)).
        	setText(mActivity.getResources().getString(R.string.settings_presets));
        	
        	((FontTextView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.settings_upgrade_details)).
        	setText(mActivity.getResources().getString(R.string.settings_dropbox));
        	
        	//fontsize
        	((FontTextView)_parent_view.findViewById(R.id.imageView1).findViewById(R.id.settings_upgrade_details)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView2).findViewById(R.id.settings_upgrade_details)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView3).findViewById(R.id.settings_upgrade_details)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView4).findViewById(R.id.settings_upgrade_details)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView5).findViewById(R.id.settings_upgrade_details)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
        	((FontTextView)_parent_view.findViewById(R.id.imageView6).findViewById(R.id.settings_upgrade_details)).
        	setTextSize(TypedValue.COMPLEX_UNIT_SP,8f);
    		
        	
        	
        	//Listeners
        	_View1.setOnClickListener(listener);
        	// Together with _View1 above, every tile shares the one listener instance, so a tap
        	// anywhere on any tile behaves exactly like a tap on the buy text.
        	_View2.setOnClickListener(listener);
        	_View3.setOnClickListener(listener);
        	_View4.setOnClickListener(listener);
        	_View5.setOnClickListener(listener);
        	_View6.setOnClickListener(listener);
        	
        }
        
     	
	}
	
    /**
     * Also callable from outside the click listener; it forwards to the billing object captured at
     * construction.
     */
    public void restorePurchases()
    {
        inAppBillingClass.restorePurchases();
    }
}
