/*
 * Terminal state reached after the vendor consume step: it records PaymentCompleted and returns no
 * successor, which ends the order.
 */
package com.callalin.platform.store.billing;

/** The last step: the payment is complete. */
class OrderCompleteState extends OrderState {

    protected Transaction.State getCompletionState() {
        return Transaction.State.PaymentCompleted;
    }

    protected OrderState getNextOrderState() {
        return null;
    }
}
