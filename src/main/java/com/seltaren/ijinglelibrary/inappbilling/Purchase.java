/*
 * Parses one purchase record from the billing service's JSON; IabHelper builds it from
 * getPurchases pages and purchase results, and passes its token to consumePurchase.
 */
package com.seltaren.ijinglelibrary.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, from the purchase data JSON the billing service gives.
 */
public class Purchase {

	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// A missing productId throws JSONException; an absent payload or token becomes "".
		mSku = o.getString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	String getToken() {
		return mToken;
	}
}
