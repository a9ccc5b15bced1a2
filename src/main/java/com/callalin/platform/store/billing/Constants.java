/*
 * Holds the store's error codes, each paired with a fixed English message; Error copies both when
 * it is built.
 */
package com.callalin.platform.store.billing;

public class Constants {
    public enum ErrorCode {
        /**
         * Codes run from 1000 to 1005, apart from the core SDK's 9001 to 9004.
         */
        UnknownError(1000, "Unknown error."),
        VendorNotReady(1001, "The billing vendor is not set up."),
        ProductNotFound(1002, "The product is not available from the billing vendor."),
        UserCanceled(1003, "The user canceled the purchase."),
        VendorError(1004, "The billing vendor failed."),
        ServerError(1005, "The stamp server failed.");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
