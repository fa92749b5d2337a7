/*
 * Describes one shop jingle: its price, currency, purchase and free flags, playback state, clip
 * names and categories. The stream URL is set up as a side effect of naming. setName builds it
 * from a base URL (the jingleshop.stream.url system property, or a built-in default), the name
 * without its app tag, and a watermark suffix. setDescription splits a comma-separated description
 * into the category list. Both run only when called, so the URL and the categories stay empty
 * until then.
 */
package com.seltaren.ijinglelibrary.model;

import java.util.ArrayList;

public class JingleShopModel {
	/**
	 * Playback state codes. setState stores any int without checking it against these.
	 */
	public final static int STOPPED = 0;
	public final static int LOADING = 1;
	public final static int PLAYING = 2;
	
	/**
	 * Default base for preview URLs, used only when the jingleshop.stream.url system property is
	 * not set.
	 */
	private static final String URL_STREAM = "http://mobile.jingles.example/jingles/";
	private static final String URL_WATERMARK="(watermark).mp3";
	private static final String APP_NAME_FREE = "(i-jingle)";
	private static final String APP_NAME_PRO = "(i-jingle pro)";

	
	private String productId;
	private String mDescription;
	private String mCurrency;
	private int mPriceAmount;
	private String mStreamURL;
	private String s15sec;
	private String s30sec;
	private String fullSize;
	private String s60sec;
	
	
	private ArrayList<String> mCategories = new ArrayList<String>();
	private boolean mPurchased = false;
	private boolean isFree = false;
	private int mState;
	private String mPrice;
	private String name;

	public void setProductId(String id) {
		productId = id;
	}
	public String getProductId() {
		return productId;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}
	
	public String getPrice() {
		return mPrice;
	}
	
	/**
	 * Example: "Morning Show (i-jingle)" loses its tag and becomes "Morning Show ", so the URL
	 * ends in Morning%20Show%20(watermark).mp3. Each replace runs on the original name. When a
	 * name has both tags, the free-tag result is the one kept.
	 */
	public void setName(String name) {
		this.name= name;
		String temp = name;
		
		if(this.name.contains(APP_NAME_PRO)) {
			temp = this.name.replace(APP_NAME_PRO, "");
		}
		if(this.name.contains(APP_NAME_FREE)) {
			temp = this.name.replace(APP_NAME_FREE, "");
		}
		
		this.mStreamURL = System.getProperty("jingleshop.stream.url", URL_STREAM)+ temp +URL_WATERMARK;
		// Spaces are encoded over the whole URL, including the base, after the pieces are joined.
		this.mStreamURL = this.mStreamURL.replace(" ", "%20");
	}
	
	public String getName() {
		return name;
	}
	
	public void setDescription(String description) {
		mDescription = description;

		// Pieces are not trimmed, so "rock, pop" gives "rock" and " pop". An empty description
		// gives one empty category.
		String[] categories = description.split(",");
		for(int i=0; i< categories.length; i++) {

			String category = categories[i];
			// Categories are appended, so a second call adds to the ones already in the list.
			mCategories.add(category);
		}
	}
	
	public String getDescrioption() {
		return mDescription;
	}
	
	/**
	 * Returns the live list, so changes made by the caller change this model.
	 */
	public ArrayList<String> getCategories() {
		return mCategories;
	}
	
	public void setPurchased(boolean flag) {
		mPurchased = flag;
	}
	
	public boolean isPurchased() {
		return mPurchased;
	}

	public void setCurrency(String currency) {
		mCurrency = currency;
	}
	
	public String getCurrency() {
		return mCurrency;
	}
	
	public void setPriceAmount(int priceAmount) {
		mPriceAmount = priceAmount;
	}
	
	public int getPriceAmount() {
		return mPriceAmount;
	}
	
	public void setAsFree () {
		this.isFree= true;
	}
	
	public boolean isFree() {
		return this.isFree;
	}
	
	public String getStreamUrl() {
		return mStreamURL;
	}
	
	public void setState(int state) {
		this.mState = state;
	}
	
	public int getState() {
		return mState;
	}
	
	public String getFullSize() {
		return fullSize;
	}
	
	public void setFullSize(String fullsize) {
		this.fullSize = fullsize;
	}
	
	public String getS15sec() {
		return s15sec;
	}
	
	public void setS15sec(String S15sec) {
		this.s15sec = S15sec;
	}
	
	public String getS30sec() {
		return s30sec;
	}
	
	public void setS30sec(String S30sec) {
		this.s30sec = S30sec;
	}
	
	public String getS60sec() {
		return s60sec;
	}
	
	public void setS60sec(String S60sec) {
		this.s60sec = S60sec;
	}
	


	
}
