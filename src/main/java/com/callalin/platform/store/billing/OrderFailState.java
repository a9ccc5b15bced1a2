/*
 * Terminal state for any error other than a user cancel: it records Failed and returns no
 * successor, which stops the chain.
 */
package com.callalin.platform.store.billing;

/** Ends a failed order; the transaction holds the error. */
class OrderFailState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.Failed;
    }

    protected OrderState getNextOrderState() {
        return null;
    }
}
