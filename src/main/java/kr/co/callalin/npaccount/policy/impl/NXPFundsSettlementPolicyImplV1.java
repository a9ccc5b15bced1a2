/*
 * Reads and agrees to the funds settlement policy through the policy manager's v1 calls. getPolicy
 * asks for the purchase policy list. It then folds any policy whose code falls in the Japan
 * settlement range into one NXPPolicy of the funds settlement type, whose status mirrors that
 * policy's terms agreement. putPolicy records agreement by calling validatePolicy with the PUT
 * method and isTermsAgree of 1. Both answer asynchronously through the given listener.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.content.Context;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API v1: the purchase policies of the SIM's country; a Japan settlement code makes the
 * funds settlement policy, agreed when its terms are. Agreeing goes through validatePolicy.
 */
public class NXPFundsSettlementPolicyImplV1 implements NXPFundsSettlementPolicy {
    @Override
    public void getPolicy(Context context, final NPListener listener) {
        NXPPolicyManager.getInstance().getPolicyListV1(context, NXPPolicyManager.TYPE_POLICY_PURCHASE, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // The error fields are copied first, so the caller always gets a funds settlement
                // result, even when the list call failed and no policy is filled in.
                NXToyFundsSettlementPolicyResult policyResult = new NXToyFundsSettlementPolicyResult();
                policyResult.errorCode = result.errorCode;
                policyResult.errorText = result.errorText;
                policyResult.errorDetail = result.errorDetail;
                policyResult.requestTag = result.requestTag;

                NXToyPolicyResult listResult = (NXToyPolicyResult) result;
                // The scan runs only on success with a list present; otherwise result.policy stays
                // null, which callers read as the policy not applying.
                if (result.errorCode == 0 && listResult.result.policy != null) {
                    for (NXToyPolicy policy : listResult.result.policy) {
                        // Codes are matched as an inclusive range, and each match overwrites the
                        // previous one, so the last policy in range decides the status.
                        if (policy.code >= NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS
                                && policy.code <= NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE) {
                            NXPPolicy settlementPolicy = new NXPPolicy();
                            settlementPolicy.setType(NXPPolicyManager.CODE_POLICY_TYPE_FUNDS_SETTLEMTNT);
                            // Only isTermsAgree equal to 1 counts as agreed; 0 or any other value
                            // gives POLICY_DISAGREE.
                            settlementPolicy.setStatus(policy.isTermsAgree == 1 ? NXPPolicyManager.POLICY_AGREE : NXPPolicyManager.POLICY_DISAGREE);
                            policyResult.result.policy = settlementPolicy;
                        }
                    }
                }
                listener.onResult(policyResult);
            }
        });
    }

    @Override
    public void putPolicy(Context context, String itemID, NPListener listener) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE, 1);
        // Agreement is always sent under the first code of the Japan range, whichever code in the
        // range getPolicy matched.
        NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS, data, listener);
    }
}
