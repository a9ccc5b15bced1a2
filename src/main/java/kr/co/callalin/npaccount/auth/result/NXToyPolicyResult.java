/*
 * Holds the v1 policy list, each entry a code and an isTermsAgree flag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;

/**
 * The policy API v1 list: code and terms agreement of each policy that applies.
 */
public class NXToyPolicyResult extends NXToyResult {
    public Result result = new Result();

    public static class Result {
        /**
         * Unlike the v2 list, no list is made here, so this is null until an answer fills it.
         */
        public List<NXToyPolicy> policy;
    }
}
