/*
 * Stand-in for the Google Play billing service. It answers unpaid: billing is supported, SKU
 * details come from the product list in the file named by the system property "billing.products"
 * (default stubs/com/android/vending/billing/products.json, relative to the working directory),
 * nothing is owned and every buy is refused. Only code among the tests may override ownedSkus().
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StandInBillingService extends Service {

	public static final String PRODUCTS_PROPERTY = "billing.products";
	public static final String DEFAULT_PRODUCTS = "stubs/com/android/vending/billing/products.json";

	private static final int RESULT_OK = 0;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;
	private static final int RESULT_ITEM_NOT_OWNED = 8;
	private static final String TOKEN_PREFIX = "standin.";

	/** The SKUs the user owns: none. */
	protected Set<String> ownedSkus() {
		return Collections.emptySet();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new Billing(ownedSkus());
	}

	private static JSONArray readProducts() throws RemoteException {
		String path = System.getProperty(PRODUCTS_PROPERTY, DEFAULT_PRODUCTS);
		try {
			return new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new RemoteException("billing products " + path + ": " + e);
		}
	}

	private static class Billing extends IInAppBillingService.Stub {
		private final Set<String> owned;

		Billing(Set<String> owned) {
			this.owned = new HashSet<String>(owned);
		}

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
			Bundle res = new Bundle();
			ArrayList<String> wanted = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (wanted == null) {
				res.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return res;
			}
			JSONArray products = readProducts();
			ArrayList<String> details = new ArrayList<String>();
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.optJSONObject(i);
				if (p != null && type.equals(p.optString("type")) && wanted.contains(p.optString("productId"))) {
					details.add(p.toString());
				}
			}
			res.putInt("RESPONSE_CODE", RESULT_OK);
			res.putStringArrayList("DETAILS_LIST", details);
			return res;
		}

		@Override
		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// No payment can be made here: the buy is refused and no BUY_INTENT is given.
			Bundle res = new Bundle();
			res.putInt("RESPONSE_CODE", owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED : RESULT_ERROR);
			return res;
		}

		@Override
		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			if ("inapp".equals(type)) {
				for (String sku : owned) {
					try {
						JSONObject o = new JSONObject();
						o.put("packageName", packageName);
						o.put("productId", sku);
						o.put("purchaseState", 0);
						o.put("developerPayload", "");
						o.put("purchaseToken", TOKEN_PREFIX + sku);
						data.add(o.toString());
					} catch (JSONException e) {
						throw new RemoteException(e.toString());
					}
					skus.add(sku);
					signatures.add("");
				}
			}
			Bundle res = new Bundle();
			res.putInt("RESPONSE_CODE", RESULT_OK);
			res.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			res.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			res.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return res;
		}

		@Override
		public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			boolean known = purchaseToken != null && purchaseToken.startsWith(TOKEN_PREFIX);
			return known && owned.remove(purchaseToken.substring(TOKEN_PREFIX.length())) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	}
}
