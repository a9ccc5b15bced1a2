/*
 * Checks with the billing vendor that the transaction's product can be bought, then moves the
 * order on. process asks BillingVendorManager for the product details, and the result comes back
 * through a callback. On an error, the callback records it and switches the order to a fail state.
 * On success, it copies the price and currency into the stamp parameters, stores the details,
 * marks the transaction with getCompletionState and hands the order to getNextOrderState. Those
 * two protected methods can be overridden to reuse this check with another result state and
 * successor.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

class OrderVendorCheckState extends OrderState {

    private static final String TAG = OrderVendorCheckState.class.getName();

    /**
     * Recorded on the transaction only on the success path; the failure branches never call it.
     */
    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorChecked;
    }

    protected OrderState getNextOrderState() {
        return new OrderIssueState();
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();

        Logger.d(TAG, "[Billing#" + order.getLoggerSerialNumber() + "] Checking the product is available.");
        BillingVendorManager.getInstance().checkPurchasableProduct(transaction.getProductId(), new BillingVendorManager.IABPurchasableProductCallback() {
            @Override
            public void onResult(SkuDetails skuDetails, Constants.ErrorCode errorCode) {
                // A vendor error code takes priority over any details delivered with it.
                if (errorCode != null) {
                    transaction.setError(Error.createError(errorCode));
                    order.setOrderState(new OrderFailState());
                } else if (skuDetails == null) {
                    Logger.d(TAG, "In OrderVendorCheckState, skuDetails is null!!! internal logic error.");
                    transaction.setError(Error.createError(Constants.ErrorCode.UnknownError));
                    order.setOrderState(new OrderFailState());
                } else {
                    // Never null, because Transaction replaces a null stamp-parameter object with
                    // an empty one; the puts below change this same object in place.
                    JSONObject stampParameters = transaction.getStampParameters();

                    try {
                        // The price goes in as a string of micros, for example 1990000 micros
                        // becomes "1990000", not "1.99".
                        stampParameters.put("price", String.valueOf(skuDetails.getPriceAmountMicros()));
                        stampParameters.put("currency", skuDetails.getPriceCurrencyCode());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Product and parameters are set before setState, which appends the completion
                    // state to the transaction's history before the order moves on.
                    transaction.setProduct(skuDetails)
                            .setStampParameters(stampParameters)
                            .setState(getCompletionState());
                    order.setOrderState(getNextOrderState());
                }
            }
        });
    }
}
