/*
 * Holds the user's push switches under result.policies; the second constructor builds an error
 * answer from a code, a text and a detail.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.push.NXPPushPolicies;

/**
 * The push switches the push server keeps for the user.
 */
public class NXToyGetPushPolicyResult extends NXToyResult {
    /**
     * Created empty, so policies reads as null until filled.
     */
    public Result result = new Result();

    public static class Result {
        public NXPPushPolicies policies;
    }

    public NXToyGetPushPolicyResult() {
    }

    public NXToyGetPushPolicyResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }
}
