/*
 * Holds the funds settlement policy under result.policy.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The funds settlement policy; no policy when it does not apply to the user.
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    /**
     * Created empty, so result is non-null from construction, and policy stays null when the
     * answer has none.
     */
    public Result result = new Result();

    public static class Result {
        public NXPPolicy policy;
    }
}
