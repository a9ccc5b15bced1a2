/*
 * Terminal state for an order the user canceled: it records Canceled and returns no successor, so
 * the order chain stops here.
 */
package com.callalin.platform.store.billing;

/** Ends an order the user canceled; the transaction holds the error. */
class OrderCancelState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.Canceled;
    }

    protected OrderState getNextOrderState() {
        return null;
    }
}
