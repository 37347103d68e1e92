/*
 * Stand-in for the store's billing service, which can't be had here. The stand-in store is
 * reachable but takes no payment: every purchase request is answered RESULT_USER_CANCELED.
 */
package com.bz.bige.billing;

import android.content.Context;

public class BillingService {

	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public static class RestoreTransactions {
	}

	/** The stand-in store needs no context. */
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported(String itemType) {
		return true;
	}

	public boolean requestPurchase(String productId, String itemType, String developerPayload) {
		ResponseHandler.responseCodeReceived(new RequestPurchase(productId),
				Consts.ResponseCode.RESULT_USER_CANCELED);
		return true;
	}

	public void unbind() {
	}
}
