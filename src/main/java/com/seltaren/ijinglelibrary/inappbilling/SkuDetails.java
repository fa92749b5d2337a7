package com.seltaren.ijinglelibrary.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service lists it (a JSON object of its getSkuDetails answer).
 */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;
	private final long mPriceAmountMicros;
	private final String mCurrency;
	private final String mTitle;
	private final String mDescription;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
		mPriceAmountMicros = o.optLong("price_amount_micros");
		mCurrency = o.optString("price_currency_code");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}

	public String getSku() {
		return mSku;
	}

	/** Formatted price with its currency sign, e.g. "$1.99". */
	public String getPrice() {
		return mPrice;
	}

	/** ISO 4217 currency code, e.g. "USD". */
	public String getCurrency() {
		return mCurrency;
	}

	/** Price in micro-units of the currency (1,990,000 for 1.99). */
	public int getPriceAmount() {
		return (int) mPriceAmountMicros;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
