/*
 * Holds the code validatePolicy answers with, under result.code.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * The answer of validatePolicy: one of the CODE_POLICY_* codes.
 */
public class NXToyValidatePolicyResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * An int field defaults to 0 until filled.
         */
        public int code;
    }
}
