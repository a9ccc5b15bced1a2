/*
 * Fourth step of the order chain: it posts the shared stamp body to the consume path. A success
 * answer records Consumed and moves the order to the vendor consume step, while postStamp turns an
 * error answer into a failed order.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.result.NXToyStampResult;

/**
 * Has the stamp server consume the verified stamp, before the vendor's purchase is consumed, so a
 * purchase lost in between is still found by a restore.
 */
class OrderConsumeState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.Consumed;
    }

    protected OrderState getNextOrderState() {
        return new OrderVendorConsumeState();
    }

    @Override
    void process(final Order order) {
        postStamp(order, "/v1/stamp/consume", stampBody(order.getTransaction()), new StampListener() {
            @Override
            public void onStamp(NXToyStampResult result) {
                // The answer's fields are not used here, because success alone advances the order;
                // the stamp id was stored on the transaction by the issue step.
                complete(order);
            }
        });
    }
}
