/*
 * Stand-in for the store's billing client, which can't be had here: what the store's answers are
 * delivered to, through ResponseHandler.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {

	public PurchaseObserver(Activity activity, Handler handler) {
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);
}
