/*
 * Holds the policy from an email policy answer, nested as result.policy.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The answer of the email policy requests.
 */
public class NXToyEmailPolicyResult extends NXToyResult {
    /**
     * Starts as an empty Result, so result.policy can be read, as null, before an answer fills it.
     */
    public Result result = new Result();

    public static class Result {
        public NXPPolicy policy;
    }
}
