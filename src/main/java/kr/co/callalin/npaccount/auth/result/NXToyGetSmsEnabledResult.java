/*
 * Holds whether the game may send SMS, under result.isEnable; the second constructor builds an
 * error answer.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the game may send the user SMS.
 */
public class NXToyGetSmsEnabledResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * A boolean field defaults to false, so an unfilled answer reads as not enabled.
         */
        public boolean isEnable;
    }

    public NXToyGetSmsEnabledResult() {
    }

    public NXToyGetSmsEnabledResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
