/*
 * Fifth step: it asks the vendor to consume the purchase data held on the transaction. A null
 * error code records VendorPostConsumed and moves the order to OrderCompleteState. Any error code
 * fails the order with that code's message, and UserCanceled would route it to the cancel state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;

/** Consumes the purchase at the vendor after the stamp server has, so it can be bought again. */
class OrderVendorConsumeState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.VendorPostConsumed;
    }

    protected OrderState getNextOrderState() {
        return new OrderCompleteState();
    }

    @Override
    void process(final Order order) {
        BillingVendorManager.getInstance().consume(order.getTransaction().getPurchaseData(), new BillingVendorManager.IABConsumeCallback() {
            @Override
            public void onResult(Constants.ErrorCode errorCode) {
                // This callback runs on the main looper, because BillingVendorManager.consume
                // posts its answer there.
                if (errorCode != null) {
                    fail(order, errorCode, errorCode.getMessage());
                } else {
                    complete(order);
                }
            }
        });
    }
}
