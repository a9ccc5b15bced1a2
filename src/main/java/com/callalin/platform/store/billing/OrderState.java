/*
 * Base of the order state chain. Each subclass names its completion state and its successor.
 * process does the step's work, then complete writes the state to the transaction and hands the
 * order the successor. fail instead stores an Error and routes the order to the cancel or fail
 * terminal state. Server steps build their request with stampBody and send it through postStamp,
 * whose listener runs only on a success answer, so subclasses never handle server errors
 * themselves.
 */
package com.callalin.platform.store.billing;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.platform.store.billing.request.NXToyStampRequest;
import com.callalin.platform.store.billing.result.NXToyStampResult;

import java.util.HashMap;
import java.util.Map;

/** One step of an order: process does the step's work and hands the order to the next state. */
abstract class OrderState {

    protected abstract Transaction.State getCompletionState();

    /** Null for the last step. */
    protected abstract OrderState getNextOrderState();

    /** The last steps only record their state. */
    void process(Order order) {
        complete(order);
    }

    /** Records this step's completion state and moves the order on. */
    void complete(Order order) {
        order.getTransaction().setState(getCompletionState());
        // A terminal state passes null here, because its getNextOrderState returns null.
        order.setOrderState(getNextOrderState());
    }

    /** A user who canceled cancels the order; any other error fails it. */
    void fail(Order order, Constants.ErrorCode errorCode, String description) {
        order.getTransaction().setError(Error.createError(errorCode, description));
        order.setOrderState(errorCode == Constants.ErrorCode.UserCanceled ? new OrderCancelState() : new OrderFailState());
    }

    interface StampListener {
        void onStamp(NXToyStampResult result);
    }

    /** The stamp server body every step sends: the transaction's stamp, user and product. */
    static Map<String, Object> stampBody(Transaction transaction) {
        // A new map is built on each call, so a step can add its own keys without touching another
        // step's body.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("stamp_id", transaction.getStampId());
        body.put("user_id", transaction.getUserId());
        body.put("product_id", transaction.getProductId());
        return body;
    }

    /** Posts to the stamp server; an error answer fails the order. */
    void postStamp(final Order order, String path, Map<String, Object> body, final StampListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyStampRequest(path, body, NXToyStampResult.class), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // Any nonzero code fails the order as ServerError. For example, code 500 with the
                // text "bad stamp" gives the description "500: bad stamp".
                if (result.errorCode != 0) {
                    fail(order, Constants.ErrorCode.ServerError, result.errorCode + ": " + result.errorText);
                } else {
                    // The cast relies on the request naming NXToyStampResult as its result class.
                    listener.onStamp((NXToyStampResult) result);
                }
            }
        });
    }
}
