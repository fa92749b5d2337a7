package com.seltaren.ijinglelibrary.inappbilling;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.seltaren.ijinglelibrary.R;
import com.seltaren.ijinglelibrary.engine.Purchases;
import com.seltaren.ijinglelibrary.engine.SavePref;
import com.seltaren.ijinglelibrary.ijingleProMain;
import com.seltaren.ijinglelibrary.utils.ConnectionDetector;
import com.seltaren.ijinglelibrary.utils.DialogUtils;
import com.seltaren.ijinglelibrary.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingClass {

	private ijingleProMain mActivity;
	private IabHelper mHelper;
	public final static int BUY_PRODUCT_REQUEST_CODE = 13243;

	public static final String test = "android.test.purchased";

	public static final String PRESETS_SKU = "presets123456";
	public static final String DUCKING_SKU = "ducking123456";
	public static final String VOLUME_CONTROL_SKU = "volume_control123456";
	public static final String LOOPING_SKU = "looping123456";
	public static final String DROPBOX_SKU = "dropbox123456";
	public static final String CUE_SKU = "cue123456";
	public static final String COLUMN_ORDER_SKU = "column123456";
	public static final String BACKUP_SKU = "backup123456";

	List<String> allSKUs = new ArrayList<String>();
	Map<String, String> prices = new HashMap<String, String>();
	private Dialog mDialog;

	private int resultCode = 0;
	private String buySku = "";
	private boolean setupFinished = false;

	// PURCHASE FINISHED RESPONSE
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			String p = "";
			if (purchase != null) {
				p = purchase.getSku();
			}
			if (result.isFailure()) {
				int res = result.getResponse();

				// 7: item already owned
				if (res == 7 || resultCode == 7) {
					DialogUtils.showAlertDialog("ijingle",mActivity.getString(R.string.already_own_product),mActivity);
					final String ownedSku = buySku;
					if (mHelper != null) {
						try {
							mHelper.flagEndAsync();
							mHelper.queryInventoryAsync(true, allSKUs, new IabHelper.QueryInventoryFinishedListener() {
								public void onQueryInventoryFinished(IabResult invResult, Inventory inventory) {
									if (invResult.isFailure()) {
										if (invResult.getMessage() != null)
											Log.e("IJIGLE query inventory ", invResult.getMessage());
										return;
									}
									checkProductsDetails(inventory);
									if (inventory.hasPurchase(ownedSku)) {
										int i = allSKUs.indexOf(ownedSku);
										enableProduct(i, ownedSku, mActivity, true);
									}
								}
							});
						} catch (IllegalStateException e) {
							setUpAccount();
						}
					}
				}else{
					String str = result.getMessage();
					DialogUtils.showAlertDialog("ijingle",str,mActivity);
				}
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			if (allSKUs.contains(p)) {
				int i = allSKUs.indexOf(p);
				enableProduct(i,p,mActivity,true);
			}
		}
	};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Get the SkuDetails from inventory
			if (result.isFailure()) {
				if (result.getMessage() != null)
					Log.e("IJIGLE query inventory ", result.getMessage());
			} else {
				checkProductsDetails(inventory);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mRestoreInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			// Get the SkuDetails from inventory
			if (result.isFailure()) {
				DialogUtils.showAlertDialog(mActivity.getString(R.string.restore_title),result.getMessage(), mActivity);
			} else {
				DialogUtils.showAlertDialog(mActivity.getString(R.string.restore_title),  "Restore purchases complete", mActivity);
				checkProductsDetails(inventory);
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
			}
		}
	};

	/***
	 * 
	 * @param mActivity
	 */
	public InAppBillingClass(Activity mActivity) {

		this.mActivity = (ijingleProMain) mActivity;

		allSKUs.add(VOLUME_CONTROL_SKU);
		allSKUs.add(DUCKING_SKU);
		allSKUs.add(LOOPING_SKU);
		allSKUs.add(PRESETS_SKU);
		allSKUs.add(DROPBOX_SKU);
		allSKUs.add(CUE_SKU);
		if (UserUtils.isInDebug) {
			Purchases.enablePresets();
			Purchases.enableDucking();
			Purchases.enableVolumeControl();
			Purchases.enableLooping();
			Purchases.enableDropbox(mActivity);
			Purchases.enableCue();
			Purchases.enableColumnOrder();
			Purchases.enableBackup();
			
			Purchases.setAsProVersion();
		}
		Purchases.enableBackup(); // <--TO BE ALWAYS ACTIVATED
	}

	/***
	 * Starts inapp billing connection
	 */
	public void startInAppBillingConnection() {
		// Create the helper, passing it our context and the public key to verify signatures with
		Log.d("IJIGLE", "Creating IAB helper.");
		mHelper = new IabHelper(mActivity, UserUtils.base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(false);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d("IJIGLE", "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d("IJIGLE", "Setup finished.");

				if (!result.isSuccess()) {
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d("IJIGLE", "Setup successful. Querying inventory.");
				mHelper.queryInventoryAsync(true, allSKUs, mGotInventoryListener);
				setupFinished = true;
			}
		});
	}

	/***
	 * Gets all extra details and prices of products
	 */
	public void getShopJingleDetails(final List<String> skuList) {

		if (mHelper != null) {

			if (!mHelper.mAsyncInProgress && setupFinished) {
				mHelper.queryInventoryAsync(true, skuList,new IabHelper.QueryInventoryFinishedListener() {
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						if (result.isFailure()) {
							if (result.getMessage() != null)
								Log.e("IJIGLE query inventory ", result.getMessage());
						} else {
							mActivity.settings.onJingleShopListRec(mActivity, inv);
							return;
						}
					}
				});
			} else {
				// helper busy or not set up yet: retry later
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						getShopJingleDetails(skuList);
					}
				}, 500);
			}
		}
	}

	/***
	 * Buys product by IAB
	 */
	public void buyProduct(String sku){
		buyProduct(sku, mPurchaseFinishedListener);
	}

	/***
	 * Buys product by IAB
	 */
	public void buyProduct(String sku, IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener) {

		if (mHelper != null) {
			try {
				resultCode =0;
				buySku = sku;
				mHelper.flagEndAsync();
				mHelper.launchPurchaseFlow(mActivity, sku, BUY_PRODUCT_REQUEST_CODE, mPurchaseFinishedListener, "");

			} catch (IllegalStateException e) {
				setUpAccount();
			}
		}
	}

	/***
	 * close connection
	 */
	public void closeInAppBillingConnection() {
		try {
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @return IAB HELPER
	 */
	public IabHelper getIabHelper(){

		return mHelper;
	}

	/***
	 * enable product and do specific things
	 * @param pos
	 * @param sku
	 * @param mActivity
	 * @param refresh
	 */
	public void enableProduct(int pos,String sku, ijingleProMain mActivity, boolean refresh){

		Purchases.enableProduct(pos, sku, mActivity);

		if (sku.equals(PRESETS_SKU) && mActivity.getColumnPresets() != null) {
			mActivity.getColumnPresets().unlockPresets();
		}else if(refresh){
			refreshAllPlayer();
		}
	}


	/***
	 * Called from the main activity's onActivityResult.
	 * We need to notify the iab helper that it comes from billing process
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true if the result was handled by the iab helper
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("IJIGLE", "onActivityResult(" + requestCode + "," + resultCode + "," + data);


		if (data != null && data.hasExtra("RESPONSE_CODE")) {
			Bundle extras = data.getExtras();

			Object bItem = extras.get("RESPONSE_CODE");

			this.resultCode = (Integer) bItem;
		}


		if (mHelper == null){
			return false;
		}

		// Pass on the activity result to the helper for handling
		try {
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				return false;
			}
			else {
				Log.d("IJIGLE", "onActivityResult handled by IABUtil.");
				return true;
			}
		}catch (IllegalStateException e){
			Log.d("on activity result exception", e.toString());
			return false;
		}catch (Exception e){
			Log.d("on activity result exception", e.toString());
			return false;
		}

	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	public void setUpAccount() {

		View.OnClickListener btSetButton = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addAccount();
				mDialog.dismiss();
			}
		};

		if (!deviceHasGoogleAccount()) {
			mDialog = DialogUtils.showConfirmDialog("Error","Google account not set", mActivity, "Ok",btSetButton);
		} else {
			DialogUtils.showAlertDialog("Error", "In-app Billing error", mActivity);
		}
	}

	public void invokeGooglePLay(){

		String appPackageName = mActivity.getPackageName(); 

		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}

	}

	public void addAccount() {

		AccountManager acm = AccountManager.get(mActivity.getApplicationContext());
		acm.addAccount("com.google", null, null, null, mActivity, null, null);

	}

	private boolean deviceHasGoogleAccount() {
		AccountManager accMan = AccountManager.get(mActivity);
		Account[] accArray = accMan.getAccountsByType("com.google");

		return accArray.length >= 1 ? true : false;
	}

	/****
	 * 
	 * @return prices
	 */
	public Map<String, String> getProductPrices() {

		return prices;
	}

	public void checkProductsDetails(Inventory inven) {

		SavePref.checkUserProducts();

		for (int i = 0; i < allSKUs.size(); i++) {

			String sku = allSKUs.get(i);

			SkuDetails product = inven.getSkuDetails(sku);

			if (product != null) {

				String price = product.getPrice();
				SavePref.saveProductsPrice(sku, price);
				prices.put(sku, price);

				if (inven.hasPurchase(sku)) {

					enableProduct(i,sku,mActivity, false);
				}
			}
		}
	}

	public void restorePurchases() {

		restorePurchases(mRestoreInventoryListener);

	}

	/****
	 * 
	 * @param listener
	 */
	public void restorePurchases(IabHelper.QueryInventoryFinishedListener listener) {

		if (!ConnectionDetector.isConnectionToInternet(mActivity)) {
			ConnectionDetector.showNoInternetDialog(mActivity);
			return;
		}
		try {
			if (mHelper != null) {
				mHelper.flagEndAsync();
				mHelper.queryInventoryAsync(listener);
			}

		} catch (Exception e) {
			setUpAccount();
		}

	}

	public void consumeProduct(String sku,Inventory inven){

		if (mHelper == null)
			return;
		mHelper.flagEndAsync();
		mHelper.consumeAsync(inven.getPurchase(sku),mConsumeFinishedListener);

	}

	/****
	 * updates from shop products by reading user preferences
	 */
	public void getUserProductsFromPref(){

		for (int i=0; i<allSKUs.size(); i++){

			String sku = allSKUs.get(i);

			if (SavePref.hasUserProduct(sku))
				Purchases.enableProduct(i,sku,mActivity);
		}

	}

	private void refreshAllPlayer(){

		mActivity.settings.refreshAllPlayers();
	}

	public boolean haveUserAllProduts() {
		int temp = allSKUs.size();
		for (int i=0; i<temp; i++) {
			String sku = allSKUs.get(i);
			if (!Purchases.isProductEnabled(sku)) {
				return false;
			}
		}
		return true;
	}
}
