/*
 * Builds a GET for the v2 policy list with mcc and mnc as query parameters. They are ints, so
 * leading zeros drop: an MNC of "05" passed in as 5 appears as "mnc=5".
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;

/**
 * Policy API v2: every policy for the SIM's MCC/MNC, with the user's status.
 */
public class NXToyGetPolicyListRequest extends NXToyBoltRequest {
    public NXToyGetPolicyListRequest(int mcc, int mnc) {
        setMethod(NXToyRequestMethod.GET);
        addPathToURI("/policy/v2/list?mcc=" + mcc + "&mnc=" + mnc);
        setResultClass(NXToyGetPolicyListResult.class);
        setRequestHeader();
    }
}
