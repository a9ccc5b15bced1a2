/*
 * Second step of a normal purchase. It builds the developer payload from the stamp id and the
 * service payload, stores it on the transaction, and opens the vendor's purchase screen with the
 * product id and that payload. A success answer puts the returned purchase data on the
 * transaction, records VendorPurchased and moves the order to verification. An error code ends the
 * order, and UserCanceled leads to the cancel state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.VendorPurchase;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the vendor's purchase screen with a developer payload (base64 JSON of "stamp_id" and
 * "service_payload", as Restore reads it) and keeps the purchase data the vendor hands back.
 */
class OrderVendorPurchaseState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorPurchased;
    }

    protected OrderState getNextOrderState() {
        return new OrderPurchaseState();
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        JSONObject payload = new JSONObject();
        try {
            // If put throws, the stack trace is printed and the payload is still encoded with
            // whatever keys were set before the throw.
            payload.put("stamp_id", transaction.getStampId()).put("service_payload", transaction.getServicePayloadString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payload is stored on the transaction before the purchase call, and the same stored
        // value is the one handed to the vendor.
        transaction.setPayload(Utility.base64EncodeStr(payload.toString()));
        BillingVendorManager.getInstance().purchase(order.getActivity(), transaction.getProductId(), transaction.getPayload(), new BillingVendorManager.IABPurchaseCallback() {
            @Override
            public void onResult(VendorPurchase vendorPurchase, Constants.ErrorCode errorCode) {
                if (errorCode != null) {
                    fail(order, errorCode, errorCode.getMessage());
                } else {
                    // vendorPurchase is non-null here, because the manager passes a purchase only
                    // together with a null error code.
                    transaction.setPurchaseData(vendorPurchase.getPurchaseData());
                    complete(order);
                }
            }
        });
    }
}
