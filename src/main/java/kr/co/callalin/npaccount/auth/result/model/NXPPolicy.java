/*
 * Plain holder for one v2 policy entry as parsed from the server. type and status have getters and
 * setters. termsList and agreeToast have getters only, and nothing in this class sets them, so
 * they stay null unless they are filled from outside it.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * One policy of the policy list (API v2): its type (NXPPolicyManager.CODE_POLICY_TYPE_*), the
 * user's status (NXPPolicyManager.POLICY_*), the terms it rests on and the toast shown on agreement.
 */
public class NXPPolicy {
    private int type;
    private int status;
    private List<NXToyTerm> termsList;
    private String agreeToast;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<NXToyTerm> getTermsList() {
        return termsList;
    }

    public String getAgreeToast() {
        return agreeToast;
    }
}
