/*
 * Builds and shows modal dialogs from inflated layouts: text notices with one or two buttons, a
 * notice with a checkbox, a bare error note, lists of audio-import sources, and an upgrade prompt.
 * Each method that returns a Dialog creates a new Dialog with no title bar, fills the layout's
 * views, calls show() and returns it so the caller can dismiss it later. The two import lists
 * share addOption, which builds one row per source; a tap dismisses the list and then starts
 * either a built-in screen or another app's audio picker. Several click handlers cast the context
 * to ijingleProMain, so those dialogs need that activity as their context.
 */
package com.seltaren.ijinglelibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.widget.FontTextView;

import java.util.List;

public class DialogUtils {
	/**
	 * Delegates to the single-button form with a null listener, so the OK button only dismisses;
	 * the returned dialog is discarded.
	 */
	public static void showAlertDialog(final String title, final String message, final Context mActivity){
		showConfirmDialog(title, message , mActivity, "OK", null);
	}

	/**
	 * Uses the notification layout with button1 hidden, which leaves button2 as the only button.
	 * Back presses and outside touches are disabled, so that button is the only way to close the
	 * dialog. A non-null listener replaces the default dismiss, and the listener must then close
	 * the dialog itself, for example through the returned Dialog.
	 */
	public static Dialog showConfirmDialog(final String title, final String message, final Context context, final String btnText, final OnClickListener listener){
		final Dialog alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View v = LayoutInflater.from(context).inflate(R.layout.notification, null);
		alertDialog.setContentView(v);

		TextView text = (TextView) v.findViewById(R.id.textView1);
		text.setText(message);
		TextView titleDialog = (TextView) v.findViewById(R.id.textView2);
		titleDialog.setText(title);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		Button positiveButton = (Button) v.findViewById(R.id.button1);
		positiveButton.setVisibility(View.GONE);
		Button negativeButton = (Button) v.findViewById(R.id.button2);
		if(listener==null){
			negativeButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}else {
			negativeButton.setOnClickListener(listener);
		}
		negativeButton.setText(btnText);
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Two-button form: button1 runs listenerOK and button2 runs listenerNo. listenerOK is set as
	 * given and nothing dismisses the dialog on OK, so the caller has to close it. A null
	 * listenerNo falls back to a plain dismiss.
	 */
	public static Dialog showConfirmDialog(final String title, final String message, final Context mActivity, OnClickListener listenerOK, OnClickListener listenerNo, String ok_text, String no_text){
		final Dialog alertDialog = new Dialog(mActivity);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.notification, null);
		alertDialog.setContentView(v);

		TextView titleDialog = (TextView) v.findViewById(R.id.textView2);
		titleDialog.setText(title);
		TextView text = (TextView) v.findViewById(R.id.textView1);
		text.setText(message);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		Button positiveButton = (Button) v.findViewById(R.id.button1);
		positiveButton.setOnClickListener(listenerOK);
		positiveButton.setText(ok_text);
		
		Button negativeButton = (Button) v.findViewById(R.id.button2);
		if(listenerNo==null){
			negativeButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}else {
			negativeButton.setOnClickListener(listenerNo);
		}
		negativeButton.setText(no_text);
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Callbacks for the interface-based dialogs. Each one receives the Dialog so the handler can
	 * dismiss it, because the buttons do not.
	 */
	public static interface MyDialogInterface{
		public void onOk(Dialog d);
		public void onCancel(Dialog d);
		public void onDismiss(Dialog d);
	}
	/**
	 * Both buttons forward to listener and never dismiss on their own, so onOk and onCancel decide
	 * whether the dialog closes. listener must not be null, because each click and the dismiss
	 * callback call it directly.
	 */
	public static Dialog showConfirmDialog(final String title, final String message, final Context mActivity, final MyDialogInterface listener, String ok_text, String no_text){
		final Dialog alertDialog = new Dialog(mActivity);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.notification, null);
		alertDialog.setContentView(v);

		TextView text = (TextView) v.findViewById(R.id.textView1);
		text.setText(message);
		TextView titleDialog = (TextView) v.findViewById(R.id.textView2);
		titleDialog.setText(title);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		Button positiveButton = (Button) v.findViewById(R.id.button1);
		positiveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onOk(alertDialog);
			}
		});
		positiveButton.setText(ok_text);
		Button negativeButton = (Button) v.findViewById(R.id.button2);
		negativeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onCancel(alertDialog);
			}
		});

		negativeButton.setText(no_text);
		alertDialog.show();
		// Registered after show(). onDismiss then fires on any later dismiss, including one made
		// from inside onOk or onCancel.
		alertDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				listener.onDismiss(alertDialog);
			}
		});
		return alertDialog;
	}

	/**
	 * Shows only the message, with the title and both buttons hidden. It is therefore the one
	 * dialog here that closes on a back press or an outside touch, besides closing through the
	 * returned handle.
	 */
	public static Dialog showImportErrorDialog(final Context context, final String message){
		final Dialog alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(context).inflate(R.layout.notification, null);
		alertDialog.setContentView(v);

		TextView text = (TextView) v.findViewById(R.id.textView1);
		text.setText(message);
		TextView titleDialog = (TextView) v.findViewById(R.id.textView2);
		titleDialog.setVisibility(View.GONE);
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(true);
		Button positiveButton = (Button) v.findViewById(R.id.button1);
		positiveButton.setVisibility(View.GONE);
		Button negativeButton = (Button) v.findViewById(R.id.button2);
		negativeButton.setVisibility(View.GONE);
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Lists audio sources. Row 0 is the built-in Trunk entry, then one row follows for each
	 * ActivityInfo in list order. The cancel label only dismisses. An empty list leaves just the
	 * Trunk row, and a null list throws when the loop starts.
	 */
	public static Dialog showImportJinglePopover( final Context context, final String title, final List<ActivityInfo> packages) {
		final Dialog alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View v = LayoutInflater.from(context).inflate(R.layout.popover_import_jingle, null);
		alertDialog.setContentView(v);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(title);

		FontTextView cancelBtn = (FontTextView) v.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		LinearLayout optionsLayout = (LinearLayout) v.findViewById(R.id.body);
		optionsLayout.addView(addOption(null, context, alertDialog, false));
		for (final ActivityInfo info : packages) {
			RelativeLayout optionLayout = addOption(info, context, alertDialog, false);
			// Before the first package the child count is 1 (the built-in row), so that row is
			// shaded; before the second package the count is 2, so it is not. Rows at index 1, 3,
			// 5 and so on get the fixed color, and the rest keep the layout default.
			if(optionsLayout.getChildCount()%2!=0){
				optionLayout.setBackgroundColor(Color.parseColor("#2a2a2a"));
			}
			optionsLayout.addView(optionLayout );
		}

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Same list as showImportJinglePopover but with isSettings true. Row 0 opens the Dropbox
	 * importer, and picked files come back under the settings request code.
	 */
	public static Dialog showCloudImporterCategory( final Context context, final String title, final List<ActivityInfo> packages) {
		final Dialog alertDialog = new Dialog(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View v = LayoutInflater.from(context).inflate(R.layout.popover_import_jingle, null);
		alertDialog.setContentView(v);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		
		TextView titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(title);

		FontTextView cancelBtn = (FontTextView) v.findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		LinearLayout optionsLayout = (LinearLayout) v.findViewById(R.id.body);
		optionsLayout.addView(addOption(null, context, alertDialog, true));
		for (final ActivityInfo info : packages) {
			RelativeLayout optionLayout = addOption(info, context, alertDialog, true);
			if(optionsLayout.getChildCount()%2!=0){
				optionLayout.setBackgroundColor(Color.parseColor("#2a2a2a"));
			}
			optionsLayout.addView(optionLayout );
		}

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Builds one row without attaching it to a parent. A null info gives a built-in entry chosen
	 * by isSettings. Otherwise the row shows the app's label and icon and opens that app's audio
	 * picker. Every tap dismisses dialog first.
	 */
	private static RelativeLayout addOption(final ActivityInfo info,final Context context, final Dialog dialog, final boolean isSettings) {
		RelativeLayout options = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_popover_import_jingle, null);
		TextView optionView = (TextView) options.findViewById(R.id.popover_item_import);
		ImageView optionIcon = (ImageView) options.findViewById(R.id.import_popup_item_icon);
		optionView.setTextColor(Color.WHITE);
		Drawable icon = null ;
		if (info==null){
			if(!isSettings) {
				optionView.setText("Trunk");
				icon = context.getResources().getDrawable(R.drawable.tabs_library_btn);
				options.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((ijingleProMain)context).showTrunkForImport();
					}
				});
			} else {
				optionView.setText("Dropbox Importer");
				icon = context.getResources().getDrawable(R.drawable.dropbox_icon_black);
				options.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						((ijingleProMain)context).settings.category.openDropbox();
					}
				});
			}

		} else {
			// If the package cannot be found, the exception is printed and the row keeps the
			// layout's text with no icon set, but the click handler is still attached below.
			try {
				optionView.setText(context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(info.packageName, 0)));
				icon = context.getPackageManager().getApplicationIcon(info.packageName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			options.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent appIntent = new Intent("android.intent.action.GET_CONTENT");
					appIntent.setPackage(info.packageName);
					appIntent.setType("audio/*");
					if(!isSettings){
						((ijingleProMain)context).startActivityForResult(appIntent, Constants.getFileFromActivityResult);
					}else {
						((ijingleProMain)context).startActivityForResult(appIntent, Constants.getFileFromActivityResultForSettings);
					}


				}
			});
		}
		// icon stays null when the lookup failed, and the ImageView then keeps whatever the layout
		// gave it.
		if(icon!=null){
			optionIcon.setImageDrawable(icon);
		}
		return options;
	}

	/**
	 * Adds a callback for checkbox changes to the OK, cancel and dismiss callbacks.
	 */
	public static interface MyDialogWithCheckInterface extends MyDialogInterface{
		public void onCheckboxStateChange(boolean checked);
	}
	/**
	 * Same button and dismiss behavior as the interface-based showConfirmDialog, but it uses the
	 * dialog_swich_silent layout, which also holds checkBox1.
	 */
	public static Dialog showConfirmDialogWithCheckbox(final String title, final String message, final String checkBoxMessage, final Context mActivity, final MyDialogWithCheckInterface listener, String ok_text, String no_text){
		final Dialog alertDialog = new Dialog(mActivity);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_swich_silent, null);
		alertDialog.setContentView(v);

		TextView text = (TextView) v.findViewById(R.id.textView1);
		text.setText(message);
		TextView titleDialog = (TextView) v.findViewById(R.id.textView2);
		titleDialog.setText(title);
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		Button positiveButton = (Button) v.findViewById(R.id.button1);
		positiveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onOk(alertDialog);
			}
		});
		positiveButton.setText(ok_text);
		Button negativeButton = (Button) v.findViewById(R.id.button2);
		negativeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				listener.onCancel(alertDialog);
			}
		});

		negativeButton.setText(no_text);
		alertDialog.show();
		alertDialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface d) {
				listener.onDismiss(alertDialog);
			}
		});
		CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkBox1);
		checkbox.setText(checkBoxMessage);
		// Only changes are reported. The box's initial state from the layout is never sent to the
		// listener.
		checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				listener.onCheckboxStateChange(isChecked);
			}
		} );
		return alertDialog;
	}


	/**
	 * Upgrade prompt built on popover_layout with both arrows hidden. Close only dismisses. The
	 * buy label dismisses and then passes a package name to Utils.goToApp, so mActivity must be an
	 * ijingleProMain.
	 */
	public static Dialog showGoProDialog(final Context mActivity) {
		
		final Dialog alertDialog = new Dialog(mActivity);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.popover_layout, null);
		alertDialog.setContentView(v);
		v.findViewById(R.id.arrow_up).setVisibility(View.GONE);
		v.findViewById(R.id.arrow_down).setVisibility(View.GONE);

		((TextView)v.findViewById(R.id.title)).setText(mActivity.getResources().getString(R.string.single_player_addition_purchase_pro_for_this_title));
		
		((FontTextView)v.findViewById(R.id.cancel)).setText("Close");
		((FontTextView)v.findViewById(R.id.done)).setText(mActivity.getResources().getString(R.string.single_player_addition_purchase_pro_for_this_buy));
		
		((FontTextView)v.findViewById(R.id.cancel)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		((FontTextView)v.findViewById(R.id.done)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Utils.goToApp(((ijingleProMain)mActivity), "com.seltaren.ijingle");
			}
		});
		TextView textView = new TextView(mActivity);
		textView.setText(mActivity.getResources().getString(R.string.single_player_addition_purchase_pro_for_this));
		// Caps the text at half the screen height minus 80 and at the screen width divided by 2.6.
		// With screenWidth 1920 and screenHeight 1080 that is at most 460 high and 738 wide
		// (1920/2.6 = 738.46, truncated). Longer text scrolls inside those bounds through
		// ScrollingMovementMethod.
		textView.setPadding(50, 10, 50, 30);
		textView.setMaxHeight(Constants.screenHeight/2 - 80);
		textView.setMaxWidth((int) (Constants.screenWidth/2.6));
		textView.setVerticalScrollBarEnabled(true);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		textView.setTextColor(Color.WHITE);
		
		LinearLayout content = (LinearLayout) v.findViewById(R.id.body);
		
		content.addView(textView);
		
		
		alertDialog.show();
		
		return alertDialog;
	}

}
