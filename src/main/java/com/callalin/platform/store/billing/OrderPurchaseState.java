/*
 * Verification step: it sends the stamp body plus the raw purchase data that the vendor returned
 * to the verify path. A success answer records Purchased and moves the order to the stamp consume
 * step.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.result.NXToyStampResult;

import java.util.Map;

/** Has the stamp server verify the vendor's purchase data against the stamp. */
class OrderPurchaseState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.Purchased;
    }

    protected OrderState getNextOrderState() {
        return new OrderConsumeState();
    }

    @Override
    void process(final Order order) {
        Map<String, Object> body = stampBody(order.getTransaction());
        // The purchase data is sent as the vendor's JSON text without encoding, unlike the base64
        // payloads of the issue step.
        body.put("purchase_data", order.getTransaction().getPurchaseData());
        postStamp(order, "/v1/stamp/verify", body, new StampListener() {
            @Override
            public void onStamp(NXToyStampResult result) {
                complete(order);
            }
        });
    }
}
