/*
 * Holds a phone number under result.phoneNumber; the second constructor builds an error answer
 * from a code, a text and a detail.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * A phone number: read from the SIM, or the one the server keeps.
 */
public class NXToyPhoneNumberResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * Null until filled.
         */
        public String phoneNumber;
    }

    public NXToyPhoneNumberResult() {
    }

    public NXToyPhoneNumberResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
