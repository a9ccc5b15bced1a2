/*
 * An immutable error value made only through the package's createError factories, since the
 * constructor is private and the factories are package-private.
 */
package com.callalin.platform.store.billing;

/** Why a transaction failed or was canceled. */
public class Error {
    private final int code;
    private final String message;
    private final String description;

    private Error(int code, String message, String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    static Error createError(Constants.ErrorCode errorCode) {
        // Without a description the fixed message doubles as one, so UserCanceled gives "The user
        // canceled the purchase." for both message and description.
        return createError(errorCode, errorCode.getMessage());
    }

    static Error createError(Constants.ErrorCode errorCode, String description) {
        return new Error(errorCode.getCode(), errorCode.getMessage(), description);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Values are printed unquoted, e.g. {code:1002, message:..., description:...}.
        return "{code:" + code + ", message:" + message + ", description:" + description + "}";
    }
}
