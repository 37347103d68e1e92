/*
 * Stand-in for the store's billing client, which can't be had here: hands the store's answers to
 * the registered observer.
 */
package com.bz.bige.billing;

public class ResponseHandler {
	static PurchaseObserver sPurchaseObserver = null;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}
}
