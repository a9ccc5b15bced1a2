/*
 * process picks a first state from the transaction's state, and setOrderState runs it at once on
 * the calling thread. A state receives the order itself, so it can read the transaction and
 * activity and pass on the next state, until null closes the order and fires the callback with the
 * transaction. The order holds the transaction, the optional activity and a serial number used
 * only to tag its log lines.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Carries one transaction through the order states, one step at a time, and calls back when a
 * step hands it no further state.
 */
class Order {
    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }

    private static final String TAG = Order.class.getName();
    /**
     * Shared by all orders, so serial numbers are unique in the process, starting at 1.
     */
    private static final AtomicInteger serialNumbers = new AtomicInteger();

    private final Transaction transaction;
    private final Activity activity;
    private final int loggerSerialNumber = serialNumbers.incrementAndGet();
    private ProcessCallback callback;

    Order(Transaction transaction) {
        this(transaction, null);
    }

    /** The activity opens the vendor's purchase screen; orders that buy nothing need none. */
    Order(Transaction transaction, Activity activity) {
        this.transaction = transaction;
        this.activity = activity;
    }

    Activity getActivity() {
        return activity;
    }

    int getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    Transaction getTransaction() {
        return transaction;
    }

    /**
     * Starts at the step after the transaction's state: a new purchase checks the product, a
     * promotion purchase gets a stamp, a purchase the vendor holds is verified. Any other state
     * (e.g. a Consumed stamp restored from the server) has no step left and completes at once.
     */
    void process(ProcessCallback callback) {
        // The callback is stored before any state runs, because a state may end the order at once.
        // Calling setOrderState before process would find no callback.
        this.callback = callback;
        switch (transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case PromotionInitialized:
                setOrderState(new OrderIssueState());
                break;
            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;
            default:
                setOrderState(null);
                break;
        }
    }

    /** Null ends the order. */
    void setOrderState(OrderState orderState) {
        if (orderState == null) {
            Logger.d(TAG, "[Billing#" + loggerSerialNumber + "] Order ended: " + transaction);
            callback.onCompleted(transaction);
            return;
        }
        Logger.d(TAG, "[Billing#" + loggerSerialNumber + "] " + orderState.getClass().getSimpleName());
        orderState.process(this);
    }
}
