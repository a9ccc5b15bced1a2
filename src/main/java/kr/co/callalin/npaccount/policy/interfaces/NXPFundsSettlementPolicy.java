/*
 * Both methods answer asynchronously through the listener rather than returning a value, so
 * callers continue in the callback.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.content.Context;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The funds settlement policy, one implementation for each policy API version. getPolicy answers
 * an NXToyFundsSettlementPolicyResult whose policy is null when the policy does not apply.
 */
public interface NXPFundsSettlementPolicy {
    void getPolicy(Context context, NPListener listener);

    void putPolicy(Context context, String itemID, NPListener listener);
}
