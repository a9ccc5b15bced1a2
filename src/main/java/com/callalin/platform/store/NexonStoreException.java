/*
 * Unchecked, so the store methods that throw it need no throws clause.
 */
package com.callalin.platform.store;

/** Thrown when the store SDK is used before it is set up or with missing arguments or settings. */
public class NexonStoreException extends RuntimeException {
    public NexonStoreException(String message) {
        super(message);
    }
}
