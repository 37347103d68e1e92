/*
 * Bridges in-app purchases between the Android billing classes and the native engine. initStoreKit
 * must run first: it creates the handler, the purchase observer and the billing service, and it
 * registers the observer. requestPurchase then sends each item with a payload built by getPayload.
 * Results come back through the observer, which logs them and checks the returned payload against
 * the one expected for the item. It then queues native callbacks onto the GL thread, together with
 * a form-encoded report that is posted to a receipt-check server from that thread.
 */
package com.bz.bige.billing;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.bzStoreKitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class bzStoreKitManagerAndroid extends bzStoreKitManager {
    static final String TAG = "bzStoreKitManagerAndroid";
	private BigeMain mActivity = null;
	private BillingService mBillingService = null;

	/**
	 * Created in initStoreKit; registered there and again in onStart, unregistered in onDestroy.
	 */
	private StoreKitPurchaseObserver mPurchaseObserver = null;
	private Handler mHandler = null;
	/**
	 * Set from the check in initStoreKit and again by any later onBillingSupported callback; read
	 * by isCanUseStore.
	 */
	private boolean mIsSupportStoreKit = false;
	public bzStoreKitManagerAndroid(BigeMain appMain, GLSurfaceView glView) {
		super(appMain, glView);

		this.mActivity = appMain;
	}

	private class StoreKitPurchaseObserver extends PurchaseObserver {
		/**
		 * _itemId, _quantity and _responseCode are shared with the queued runnables, which read
		 * them when they run on the GL thread, so they see the values current at that moment
		 * rather than when they were queued.
		 */
		private String _itemId;
		private int _quantity;
		private Consts.ResponseCode _responseCode;

		/**
		 * Reports waiting to be posted; each GL-thread runnable sends every queued report and then
		 * empties the list.
		 */
		private List<String> recepit_msg = new ArrayList<String>();

		public StoreKitPurchaseObserver(Handler handler) {
			super(mActivity, handler);
		}

		@Override
		public void onBillingSupported(boolean supported, String type) {
			mIsSupportStoreKit = supported;
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {

            // The report always starts as "sb=false&lang=<country
            // code>&receipt=&uuid=<uuid>&c=<n>", and the outcome fields are added after the
            // payload check.
            String sb = "false";
            String lang = mAppMain.getOesRoot().getCountryCode();
            String receipt = "";

            StringBuffer result = new StringBuffer();
            result.append("sb=");
            result.append(sb);
            result.append("&lang=");
            result.append(lang);
            result.append("&receipt=");
            result.append(receipt);

            result.append("&uuid=");
            result.append(mActivity.getOesRoot().getUUID());
            
            Random rnd = new Random();
            // A random value from 0 to 998, appended as the c field.
            int code = rnd.nextInt(999);
            
            result.append("&c=");
            result.append(code);
            
			// For item "gem100" the expected payload is "mgem100_m", the same value
			// requestPurchase sent with the request.
			String require_payload = getPayload(itemId);

			_itemId = itemId;
			_quantity = quantity;

			if (developerPayload == null) {
				logProductActivity(itemId, purchaseState.toString());
			} else {
				logProductActivity(itemId, purchaseState + "\n\t"
						+ developerPayload);
			}

			// A null or different payload fails the check, and the report gets msg=receipt error.
			// The native side receives a purchase error carrying the last response code stored by
			// onRequestPurchaseResponse.
			if( !require_payload.equals(developerPayload) ) {
				result.append("&pid=");
	            result.append(itemId);
	            result.append("&msg=");
	            result.append("receipt error");
	            result.append("&date=");
	            result.append("");
				
				mGLview.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                	bigeJNI.nativeOnPurchaseError(_itemId, _quantity
	                			, "request purchase returned " + _responseCode, ""
	                			, _responseCode.ordinal(), 0);
	                }
	            });						
			} else {
				// Only PURCHASED notifies the native side (state 0); CANCELED and REFUNDED only
				// produce a report.
				switch (purchaseState) {
				case PURCHASED:
					 
					result.append("&pid=");
		            result.append(itemId);
		            result.append("&msg=");
		            result.append("success");
		            result.append("&date=");
		            result.append("");
					
					mGLview.queueEvent(new Runnable() {
		                @Override
		                public void run() {
		                	bigeJNI.nativeOnPurchaseStateChange(0, _itemId, _quantity);
		                }
		            });
					break;
				case CANCELED:
					 
		            result.append("&pid=");
		            result.append(itemId);
		            result.append("&msg=");
		            result.append("canceled error");
		            result.append("&date=");
		            result.append("");
					
		            break;
				case REFUNDED:
					result.append("&pid=");
		            result.append(itemId);
		            result.append("&msg=");
		            result.append("refunded");
		            result.append("&date=");
		            result.append("");				   
					
					break;

				default:
					// Any other state returns before a report is queued or sent.
					return;
				}
			}
            
            recepit_msg.add(result.toString());

            // The post runs on the GL thread, in the same queue as the native callbacks above.
            mGLview.queueEvent(new Runnable() {
                @Override
                public void run() {
               		for(String msg : recepit_msg) {
                        mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost("http://shop.example/mm/ios_receipt/gp_check.php", msg, false);
               		}
               		
               		recepit_msg.clear();
                }
            });
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// Stored so the error runnables, and a later failed payload check, can report this
			// code and its ordinal.
			_responseCode = responseCode;
			_itemId = request.mProductId;

			// Success is only logged here; no native callback is made.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
				logProductActivity(request.mProductId, "sending purchase request");

			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.e(TAG, "user canceled purchase");
				logProductActivity(request.mProductId, "dismissed purchase dialog");

				mGLview.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                	bigeJNI.nativeOnPurchaseError(_itemId, _quantity
	                			, "request purchase returned " + _responseCode, ""
	                			, _responseCode.ordinal(), 0);
	                }
	            });
			} else {
				logProductActivity(request.mProductId, "request purchase returned " + responseCode);
				
				mGLview.queueEvent(new Runnable() {
	                @Override
	                public void run() {
	                	bigeJNI.nativeOnPurchaseError(_itemId, _quantity
	                			, "request purchase returned " + _responseCode, ""
	                			, _responseCode.ordinal(), 0);
	                }
	            });
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Failures are only logged; nothing is reported to the native side.
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				Log.e(TAG, "RestoreTransactions error: " + responseCode);
			}

		}

	}

	@Override
	public void initStoreKit() {
		// Handler() binds to the looper of the thread calling initStoreKit, and the observer
		// receives it for its callbacks.
		mHandler = new Handler();
		mPurchaseObserver = new StoreKitPurchaseObserver(mHandler);

		mBillingService = new BillingService();
		mBillingService.setContext(mActivity);

		ResponseHandler.register(mPurchaseObserver);
		
		// "inapp" matches the item type that requestPurchase uses.
		mIsSupportStoreKit = mBillingService.checkBillingSupported("inapp");
	}

	/**
	 * Sets the public key used to verify the signature on purchase
	 * confirmations.
	 * 
	 * @param base64PublicKey
	 *            the base64-encoded public key.
	 */
	public static void setPublicyKey(String base64PublicKey) {
		// Stored in a static field, so it applies to every instance of this manager.
		Security.base64EncodedPublicKey = base64PublicKey;
	}

	@Override
	public void onStart() {
		ResponseHandler.register(mPurchaseObserver);
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
		ResponseHandler.unregister(mPurchaseObserver);
		// Needs initStoreKit to have run, since mBillingService is created there.
		mBillingService.unbind();
	}
	
    @Override
    public boolean isCanUseStore() {
        // False until initStoreKit has run.
        return mIsSupportStoreKit;
    }    
    
	private String getPayload(String itemId) {
		String payload = "m" + itemId + "_m";
    	
    	return payload;
    }
	
	@Override
	public boolean requestPurchase(String itemId) {
		String itemType = "inapp";	
		String developerPayload = getPayload(itemId);
	    // Returns only whether the billing service accepted the request; the outcome arrives later
	    // through the observer callbacks.
	    boolean ret = mBillingService.requestPurchase(itemId, itemType, developerPayload);
		
	    return ret;
	}

	private void logProductActivity(String product, String activity) {
		Log.i("INFO", "[" + product + "] " + activity);
	}
}
