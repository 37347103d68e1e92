/*
 * Stand-in for the store's billing client, which can't be had here: the codes that
 * bzStoreKitManagerAndroid reads. ResponseCode keeps the billing API's order, since its ordinal
 * goes to native code.
 */
package com.bz.bige.billing;

public class Consts {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
