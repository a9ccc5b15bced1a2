/*
 * First server step of an order. It builds the shared stamp body, adds the service payload and
 * stamp parameters as base64 and the meta as text, and posts the body to the issue path. The
 * answer's stamp id and token go onto the transaction, and stampBody sends that stamp id back in
 * every later step.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.result.NXToyStampResult;
import com.callalin.platform.store.internal.Utility;

import java.util.Map;

/**
 * Has the stamp server issue a stamp for the purchase, with the service payload and stamp
 * parameters. A promotion purchase already holds its purchase data and goes on to verification.
 */
class OrderIssueState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.Issued;
    }

    protected OrderState getNextOrderState() {
        return new OrderVendorPurchaseState();
    }

    @Override
    void process(final Order order) {
        final Transaction transaction = order.getTransaction();
        Map<String, Object> body = stampBody(transaction);
        body.put("service_payload", Utility.base64EncodeStr(transaction.getServicePayloadString()));
        body.put("stamp_payload", Utility.base64EncodeStr(transaction.getStampParameters().toString()));
        body.put("meta", transaction.getMeta().toString());
        postStamp(order, "/v1/stamp/issue", body, new StampListener() {
            @Override
            public void onStamp(NXToyStampResult result) {
                // This step sets Issued itself instead of calling complete, because the next state
                // depends on whether purchase data already exists.
                transaction.setStampId(result.stamp_id).setStampToken(result.stamp_token).setState(getCompletionState());
                // Without purchase data the user still has to buy, so the vendor purchase screen
                // comes next; purchase data already present skips straight to verification.
                order.setOrderState(transaction.getPurchaseData() == null ? getNextOrderState() : new OrderPurchaseState());
            }
        });
    }
}
