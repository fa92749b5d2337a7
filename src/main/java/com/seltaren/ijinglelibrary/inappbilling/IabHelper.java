/*
 * Wraps the billing service behind a small state machine: startSetup binds and sets mSetupDone,
 * and every later operation checks that flag and then claims the single async slot through
 * flagStartAsync. The slot is freed by flagEndAsync on the main thread when a worker posts its
 * result, or, for a purchase, when handleActivityResult receives the activity result or
 * launchPurchaseFlow fails early. mService and the package name are read on the calling thread and
 * handed to the worker, so dispose clearing mService does not touch a running query; mDisposed
 * only suppresses the listener call.
 */
package com.seltaren.ijinglelibrary.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (in-app billing v3) for in-app products: setup by binding the
 * service, inventory queries with product details, the purchase flow and consumption. Queries and
 * consumption run on a worker thread; every listener is called on the main thread. One async
 * operation at a time: starting another one throws IllegalStateException.
 * Purchase signatures are not verified here.
 */
public class IabHelper {

	/**
	 * Response codes the helper itself produces or checks; any other code the service returns is
	 * passed on unchanged inside the IabResult.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	/**
	 * Slice length for getSkuDetails requests; queryInventory cuts the SKU list into slices of
	 * this size.
	 */
	private static final int SKU_DETAILS_BATCH = 20;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** True while a query, purchase flow or consume is running. */
	public boolean mAsyncInProgress = false;

	/**
	 * Name of the operation holding the async slot, used only in the refusal message; empty when
	 * idle.
	 */
	private String mAsyncOperation = "";
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	/**
	 * Set for good by dispose: a service connection that arrives later is ignored, and worker
	 * results are dropped without calling the listener.
	 */
	private boolean mDisposed = false;
	private Context mContext;
	/**
	 * Null until onServiceConnected, and set back to null on disconnect and on dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Posts worker results to the main looper, whatever thread started the operation.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Request code and listener of the purchase flow waiting for its activity result; a null
	 * listener means no flow is waiting.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * @param base64PublicKey the app's licence key; not used, since signatures are not verified here
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Only the application context is kept, so the helper holds no reference to the activity
		// that created it.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/** Binds the billing service and checks that it supports in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Only a successful setup blocks a second call; after a failed setup mSetupDone is still
		// false, so startSetup may be called again.
		if (mSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is dropped without calling the listener.
				if (mDisposed) {
					return;
				}
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A failed remote call becomes ERROR, so the listener sees a failure instead
					// of an exception.
					response = BILLING_RESPONSE_RESULT_ERROR;
				}
				if (response != BILLING_RESPONSE_RESULT_OK) {
					listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
					return;
				}
				// This is the only place mSetupDone becomes true; every failure branch reports
				// through the listener and leaves it false.
				mSetupDone = true;
				logDebug("Setup successful.");
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		};

		// setPackage directs the bind to the Play Store package only.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		boolean bound;
		try {
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		// When binding fails, the listener is called synchronously, before startSetup returns; on
		// success it is called later from onServiceConnected.
		if (!bound) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// With mSetupDone cleared, later operations throw IllegalStateException; an operation
		// already running keeps its own service reference and finishes, but its listener is
		// skipped.
		mSetupDone = false;
		mDisposed = true;
		if (mServiceConn != null) {
			try {
				mContext.unbindService(mServiceConn);
			} catch (IllegalArgumentException e) {
				// was never bound
			}
		}
		mServiceConn = null;
		mService = null;
		// Without a waiting listener, handleActivityResult returns false for a purchase screen
		// that is still showing.
		mPurchaseListener = null;
	}

	/**
	 * Starts the purchase of an in-app product. Without a buy intent from the service the listener
	 * gets the failure at once; otherwise the result arrives through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone("launchPurchaseFlow");
		// The slot is claimed before the remote call; each failure path below frees it before
		// calling the listener.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A missing RESPONSE_CODE counts as OK, so the outcome then depends on whether a
			// BUY_INTENT came back.
			int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// From here the slot stays taken until handleActivityResult runs with this request
				// code; on this path the listener is not called by this method.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			// OK without a pending intent is still a failure, so it becomes ERROR: response 0 with
			// no BUY_INTENT gives 6, while a code such as 7 stays 7.
			failure = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while starting purchase flow");
		}
		// If startIntentSenderForResult threw, the listener was already stored, so it is cleared
		// before the slot is freed.
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Hands the result of the purchase activity to the purchase listener.
	 * @return true if the result belonged to the running purchase flow
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A different request code, or no flow waiting, leaves the slot untouched and the result
		// to the caller's own handling.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The listener is taken and cleared and the slot freed before any callback, so the
		// listener may start a new operation such as consumeAsync.
		flagEndAsync();

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as OK.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData);
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Failed to parse purchase data."), null);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
		} else {
			// RESULT_OK with response 0 but no purchase data gives 6 (ERROR); a non-zero response
			// such as 1 is kept as it is.
			int code = response == BILLING_RESPONSE_RESULT_OK ? BILLING_RESPONSE_RESULT_ERROR : response;
			listener.onIabPurchaseFinished(new IabResult(code, "Problem purchasing item."), null);
		}
		return true;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Fetches details of the owned items as well, with no extra SKUs.
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Queries the owned items and, if querySkuDetails, the details of the owned items and of
	 * moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		// Read here on the calling thread, so the worker never reads fields that dispose may
		// clear.
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				// Filled by the worker and handed to the main thread; the listener gets null
				// instead when the query failed, even if some pages had already been added.
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryInventory(service, packageName, inv, querySkuDetails, moreSkus);
				} catch (RemoteException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				mHandler.post(new Runnable() {
					public void run() {
						// The slot is freed on the main thread just before the listener, even
						// after dispose, so the listener can start the next operation.
						flagEndAsync();
						if (!mDisposed) {
							listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inv : null);
						}
					}
				});
			}
		}).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		flagStartAsync("consume");
		final IInAppBillingService service = mService;
		final String packageName = mContext.getPackageName();
		new Thread(new Runnable() {
			public void run() {
				String token = purchase == null ? null : purchase.getToken();
				int response;
				// A null purchase or an empty token (optString gives "" when purchaseToken is
				// absent) skips the remote call and reports ITEM_NOT_OWNED, 8.
				if (TextUtils.isEmpty(token)) {
					response = BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
				} else {
					try {
						response = service.consumePurchase(API_VERSION, packageName, token);
					} catch (RemoteException e) {
						response = BILLING_RESPONSE_RESULT_ERROR;
					}
				}
				// The service's raw code is kept; IabResult appends it to the message whenever it
				// is not 0.
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume" : "Error consuming item");
				mHandler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						if (!mDisposed) {
							// The listener gets the purchase it was given, also on failure, so it
							// can tell which item was meant.
							listener.onConsumeFinished(purchase, result);
						}
					}
				});
			}
		}).start();
	}

	/** Marks the running async operation as ended, so that another one may start. */
	public void flagEndAsync() {
		// Callable from outside as well; freeing the slot does not stop a worker or purchase flow
		// still running, whose own flagEndAsync comes later.
		mAsyncOperation = "";
		mAsyncInProgress = false;
	}

	private static IabResult queryInventory(IInAppBillingService service, String packageName, Inventory inv, boolean querySkuDetails, List<String> moreSkus) throws RemoteException, JSONException {
		String continueToken = null;
		// getPurchases is paged: each answer may carry a continuation token, and the loop repeats
		// until the token is null or empty.
		do {
			Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// The first failing page ends the whole query; purchases from earlier pages stay
				// in inv, but the caller receives null.
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseData = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			if (purchaseData == null) {
				return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bundle returned from getPurchases() doesn't contain required fields.");
			}
			for (String json : purchaseData) {
				// A purchase whose SKU is already in the map replaces the earlier one, since
				// Inventory keys by SKU.
				inv.addPurchase(new Purchase(json));
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));

		if (querySkuDetails) {
			// Owned SKUs come first, then the moreSkus not yet listed; skus.contains keeps
			// duplicates out at a linear cost per check.
			ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
			if (moreSkus != null) {
				for (String sku : moreSkus) {
					if (!skus.contains(sku)) {
						skus.add(sku);
					}
				}
			}
			// the service answers at most 20 products per call
			for (int i = 0; i < skus.size(); i += SKU_DETAILS_BATCH) {
				Bundle query = new Bundle();
				// 45 SKUs give slices 0–19, 20–39 and 40–44; each slice is copied because
				// putStringArrayList takes an ArrayList, not a subList view.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(i, Math.min(i + SKU_DETAILS_BATCH, skus.size()))));
				Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
				// As with purchases, a missing RESPONSE_CODE counts as OK.
				int response = details.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					// A failing batch ends the query like a failing purchases page, dropping the
					// details already collected.
					return new IabResult(response, "Error refreshing inventory (querying prices of items).");
				}
				ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
				if (detailsList == null) {
					return new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Bundle returned from getSkuDetails() doesn't contain required fields.");
				}
				for (String json : detailsList) {
					inv.addSkuDetails(new SkuDetails(json));
				}
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private void checkSetupDone(String operation) {
		// Throws on the calling thread instead of reaching any listener.
		if (!mSetupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}

	private void flagStartAsync(String operation) {
		// A second operation is refused, not queued, so the caller must wait for the running
		// operation to end before starting another.
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}
}
