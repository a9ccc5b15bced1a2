/*
 * Plain holder for one v1 policy entry, with public fields and no logic.
 */
package kr.co.callalin.npaccount.auth.result.model;

/**
 * One policy of the policy API v1 list: its code (NXPPolicyManager.CODE_POLICY_*) and whether its
 * terms are agreed (1).
 */
public class NXToyPolicy {
    public int code;
    public int isTermsAgree;
}
