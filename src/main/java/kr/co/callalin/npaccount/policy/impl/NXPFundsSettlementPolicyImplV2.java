/*
 * Reads and agrees to the funds settlement policy through the v2 endpoints. getPolicy fetches the
 * whole policy list from the policy manager and wraps the entry of the funds settlement type in a
 * funds settlement result. putPolicy posts a request carrying the item id and forwards the
 * server's answer unchanged.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.request.NXToyPutFundsSettlementPolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API v2: the funds settlement policy is the one of its type in the policy list.
 */
public class NXPFundsSettlementPolicyImplV2 implements NXPFundsSettlementPolicy {
    @Override
    public void getPolicy(Context context, final NPListener listener) {
        NXPPolicyManager.getInstance().getPolicyListV2(context, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXToyFundsSettlementPolicyResult policyResult = new NXToyFundsSettlementPolicyResult();
                policyResult.errorCode = result.errorCode;
                policyResult.errorText = result.errorText;
                policyResult.errorDetail = result.errorDetail;
                // The tag is set to GetPolicyList whatever the incoming result carries, so callers
                // see this answer as a policy list request.
                policyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();

                if (result.errorCode == 0) {
                    // If several entries have the funds settlement type, the last one wins; with
                    // none, result.policy stays null, matching the v1 behaviour for a policy that
                    // does not apply.
                    for (NXPPolicy policy : ((NXToyGetPolicyListResult) result).result.policyList) {
                        if (policy.getType() == NXPPolicyManager.CODE_POLICY_TYPE_FUNDS_SETTLEMTNT) {
                            policyResult.result.policy = policy;
                        }
                    }
                }
                listener.onResult(policyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String itemID, final NPListener listener) {
        // The listener is called without a null check, so callers must pass one.
        NXToyRequestPostman.getInstance().postRequest(new NXToyPutFundsSettlementPolicyRequest(itemID), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                listener.onResult(result);
            }
        });
    }
}
