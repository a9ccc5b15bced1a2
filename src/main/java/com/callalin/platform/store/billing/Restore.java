/*
 * Recovers purchases that were left unfinished and returns the transactions the server reports for
 * a user. restore starts on the main thread and first reads the vendor's inventory. It rebuilds a
 * transaction for each purchase from that purchase's base64 developer payload. It then asks the
 * server for the user's restore stamps and builds transactions for those in the consumed status.
 * resolve runs each batch through Order.process and pops the next transaction only when the
 * previous order calls back, so orders never overlap. Only the server-side transactions reach the
 * caller's callback.
 */
package com.callalin.platform.store.billing;

import android.os.Handler;
import android.os.Looper;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyRestoreRequest;
import com.callalin.platform.store.billing.result.NXToyRestoreResult;
import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

class Restore {

	private static final String TAG = Restore.class.getName();
	private static final int EMPTY_INT = -18937;
	private static final int TX_CONSUMED_STATUS = 30; // Consumed on marketcenter.

	/**
	 * Decodes the base64 payload to JSON and parses its service_payload string as a JSON object. A
	 * null payload returns null. A decode or parse failure also returns null, and so does a
	 * missing key, whose empty string fails to parse.
	 */
	private static JSONObject getServicePayloadFromPayload(String payload){
		JSONObject result = null;
		if(payload == null){
			return result;
		}
		try {
			String payloadBase64String = Utility.base64DecodeStr(payload);
			JSONObject payloadJson = new JSONObject(payloadBase64String);
			Logger.d(TAG, "payloadJson:" + payloadJson);
			String servicePayloadStr = payloadJson.optString("service_payload");
			result = new JSONObject(servicePayloadStr);
		} catch (Exception e) {
			Logger.e(TAG, "In getServicePayloadFromPayload, exception:" + e.toString());
		}
		return result;
	}
	
	/**
	 * Uses the same decoding, but getString throws when stamp_id is missing, so a missing id also
	 * returns null. restorePayment treats a null or empty result as a promotion purchase.
	 */
	private static String getStampIdFromPayload(String payload){
		String result = null;
		if(payload == null){
			return result;
		}
		
		try {
			String payloadBase64String = Utility.base64DecodeStr(payload);
			JSONObject payloadJson = new JSONObject(payloadBase64String);
			result = payloadJson.getString("stamp_id");
		} catch (Exception e) {
			Logger.e(TAG, "In getStampIdFromPayload, exception:" + e.toString());
		}
		return result;
	}
	
	private interface ResolveCallback {
		void onResolved();
	}
	
	/**
	 * Callbacks drive the recursion: each completion pops the next item, so the given list is used
	 * up and ends empty. A null or empty list calls back at once. For example, three transactions
	 * give three orders in sequence, then one onResolved.
	 */
	private static void resolve(final LinkedList<Transaction> transactions, final ResolveCallback resolveCallback) {
		if (transactions == null || transactions.isEmpty()) {
			resolveCallback.onResolved();
			return;
		}
		
		Transaction transaction = transactions.pop();
		final Order o = new Order(transaction);
		o.process(new Order.ProcessCallback() {
			@Override
			public void onCompleted(Transaction transaction) {
				Logger.d(TAG, "*** Restored - " + transaction);
				resolve(transactions, resolveCallback);
			}
		});
	}
	
	private interface RestorePaymentCallback {
		void onRestored();
	}
	
	interface RestoreCallback {
		void onRestored(List<Transaction> transactions);
	}
	
	/**
	 * Posting to the main looper starts the restore on the main thread whatever thread calls it.
	 * The vendor purchases are processed but never passed to callback.
	 */
	static void restore(final String userId, final RestoreCallback callback) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Logger.d(TAG, "==================================================");
				Logger.d(TAG, "*** Start to Restore ***");
				
				// Restore In-App Purchase.
				restorePayment(userId, new RestorePaymentCallback() {
					@Override
					public void onRestored() {
						// Restore give deliveries.
						restoreDelivery(userId, callback);
					}
				});
			}
		});
	}

	private static void restoreDelivery(final String userId, final RestoreCallback callback){
		// A null or empty user id skips the server call; the caller still gets an empty list,
		// never null.
		if(Utility.isNullOrEmpty(userId)){
			LinkedList<Transaction> emptyListOfTransaction = new LinkedList<Transaction>();
			callback.onRestored(emptyListOfTransaction);
			Logger.d(TAG, "Parameter is invalid. userId:" + userId);
			return;
		}

		NXToyRestoreRequest nxRestoreRequest = new NXToyRestoreRequest(userId);

		NXToyRequestPostman.getInstance().postRequest(nxRestoreRequest, new NXToyRequestListener() {
			@Override
			public void onComplete(NXToyResult nxResult) {
				// Any nonzero error code is reported as an empty list, the same result as having
				// no stamps.
				if(nxResult.errorCode != 0){
					LinkedList<Transaction> emptyListOfTransaction = new LinkedList<Transaction>();
					callback.onRestored(emptyListOfTransaction);
					return;
				}
				
				final LinkedList<Transaction> transactions = new LinkedList<Transaction>();
				// The cast depends on the postman returning the restore result type for this
				// request.
				NXToyRestoreResult nxRestoreResult = (NXToyRestoreResult) nxResult;
				List<NXToyRestoreResult.RestoreStamp> list = nxRestoreResult.restore_stamps;

				// A null stamp list is treated as having no entries.
				for (int i = 0; list!= null && i < list.size(); i++) {
					NXToyRestoreResult.RestoreStamp restoreStamp = list.get(i);

					int txStatus = restoreStamp.tx_status;
					Transaction transaction = null;
					
					// Only the consumed status builds a transaction; stamps in any other status
					// are dropped.
					switch(txStatus){
						case TX_CONSUMED_STATUS:
							transaction = makeConsumedStateTransaction(restoreStamp);
							break;
					}
					
					if(transaction != null){
						transactions.add(transaction);
					}
				}

				// transactions was assigned above and is never null, so in effect this checks for
				// zero entries.
				if(transactions == null || transactions.size() == 0){
					LinkedList<Transaction> emptyListOfTransaction = new LinkedList<Transaction>();
					callback.onRestored(emptyListOfTransaction);
					return;
				}
				
				// resolve empties the list it gets, so it works on a shallow clone. The original
				// keeps every transaction for the callback, and those objects carry whatever state
				// processing gave them.
				resolve((LinkedList<Transaction>) transactions.clone(), new ResolveCallback() {
					@Override
					public void onResolved() {
						Logger.d(TAG, "==================================================");
						callback.onRestored(transactions);
					}
				});
			}
		});
	}
	
	/**
	 * Builds a Consumed-state transaction from a server stamp. A null or empty stamp id gives
	 * null, and of several product ids only the first is kept. The service and stamp payloads are
	 * base64-decoded JSON; when either is absent, the Transaction setters put in an empty object.
	 */
	private static Transaction makeConsumedStateTransaction(NXToyRestoreResult.RestoreStamp restoreStamp){
		Logger.d(TAG, "restoreItem:" + restoreStamp);

		String stampId = restoreStamp.stamp_id;
		if (Utility.isNullOrEmpty(stampId)) {
			Logger.e(TAG, "In makeConsumedStateTransaction, Purchased Info invalid. info:" + restoreStamp);
			return null;
		}

		String productId = null;
		List<String> productIds = restoreStamp.product_ids;
		if(productIds != null && productIds.size() > 0){
			productId = productIds.get(0);
		}

		JSONObject servicePayload = null;
		String servicePayload_base64StringStr = restoreStamp.service_payload;
		if (Utility.isNotEmpty(servicePayload_base64StringStr)) {
			servicePayload = Utility.toJSONObject(Utility.base64DecodeStr(servicePayload_base64StringStr));
		}

		JSONObject stampParameters = null;
		String stampParameters_base64StringStr = restoreStamp.stamp_payload;
		if (Utility.isNotEmpty(stampParameters_base64StringStr)) {
			stampParameters = Utility.toJSONObject(Utility.base64DecodeStr(stampParameters_base64StringStr));
		}
		
		Transaction transaction = new Transaction(Transaction.State.Consumed).setProductId(productId).setStampId(stampId).setServicePayload(servicePayload).setStampParameters(stampParameters);
		Logger.d(TAG, "restore Transaction info:" + transaction);

		return transaction;
	}

	/**
	 * Turns each vendor purchase into a transaction. One with a stamp id becomes VendorPurchased
	 * with its service payload. One without becomes PromotionInitialized with no stamp id or
	 * service payload. All are then processed in order before callback fires.
	 */
	private static void restorePayment(final String userId, final RestorePaymentCallback callback) {
		BillingVendorManager.getInstance().queryInventory(new BillingVendorManager.IABQueryInventoryCallback() {
			@Override
			public void onResult(List<VendorPurchase> listVendorPurchase) {
				Logger.d(TAG, "In restorePayment, Restore purchases size:" + listVendorPurchase.size());

				if (listVendorPurchase.size() == 0) {
					// There is no purchased items yet.
					callback.onRestored();
					return;
				}

				final LinkedList<Transaction> transactions = new LinkedList<Transaction>();
				for (int i = 0; i < listVendorPurchase.size(); i++) {
					VendorPurchase vendorPurchase = listVendorPurchase.get(i);

					// Developer payload: base64 encoded JSON holding "stamp_id" and "service_payload".
					String developerPayloadBase64 = vendorPurchase.getDeveloperPayload();
					Transaction transaction = null;

					String stampId = getStampIdFromPayload(developerPayloadBase64);

					if (Utility.isNullOrEmpty(stampId)) {
						// Promotion purchase: the payload carries no stamp id.
						Logger.e(TAG, "In restorePayment, stampId is null. promotion purchase type!!!");
						transaction = new Transaction(Transaction.State.PromotionInitialized).setProductId(vendorPurchase.getSku()).setUserId(userId).setPurchaseData(vendorPurchase.getPurchaseData());

						transactions.add(transaction);
						continue;
					}

					JSONObject servicePayload = getServicePayloadFromPayload(developerPayloadBase64);
					transaction = new Transaction(Transaction.State.VendorPurchased).setProductId(vendorPurchase.getSku()).setStampId(stampId).setUserId(userId).setServicePayload(servicePayload).setPurchaseData(vendorPurchase.getPurchaseData());


					transactions.add(transaction);
				}

				// This list is not used again, so resolve can use it up directly.
				resolve(transactions, new ResolveCallback() {
					@Override
					public void onResolved() {
						callback.onRestored();
					}
				});
			}
		});
	}
}
