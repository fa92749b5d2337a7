package com.seltaren.ijinglelibrary.inappbilling;

/**
 * Outcome of an in-app billing operation: the billing response code (0 = OK, 7 = item already
 * owned) and a message for the user.
 */
public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = response == IabHelper.BILLING_RESPONSE_RESULT_OK ? message : message + " (response: " + response + ")";
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
