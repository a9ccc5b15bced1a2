/*
 * Each constant pairs a numeric code, compared against result errorCode values, with a fixed
 * English message.
 */
package kr.co.callalin.npaccount.push;

/**
 * Errors of the push server and of calls the push service version does not support.
 */
public enum NXPPushErrorCode {
    /**
     * The push setting dialog treats this as switches never set rather than as a failure.
     */
    NotRegisteredNpsn(3003, "not registered npsn"),
    UnSupportedVersionError(3010, "unsupported push service version");

    private final int value;
    private final String message;

    NXPPushErrorCode(int value, String message) {
        this.value = value;
        this.message = message;
    }

    public int getValue() {
        return value;
    }

    public String getMessage() {
        return message;
    }
}
