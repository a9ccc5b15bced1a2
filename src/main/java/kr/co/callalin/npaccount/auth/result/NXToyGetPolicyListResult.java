/*
 * Holds the v2 policy list under result.policyList.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * The policy API v2 list: every policy that applies to the user.
 */
public class NXToyGetPolicyListResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * Starts as an empty list, so a caller can loop over it even when no policy has been
         * filled in.
         */
        public List<NXPPolicy> policyList = new ArrayList<NXPPolicy>();
    }
}
