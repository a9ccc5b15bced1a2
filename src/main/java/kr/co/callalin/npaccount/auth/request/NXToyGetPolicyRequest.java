/*
 * Builds a GET for the v1 policy list from mcc, mnc and type, with type put in unescaped. Example:
 * 123, 45 and "terms" give "?mcc=123&mnc=45&type=terms".
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;

/**
 * Policy API v1: the policies of a type ("terms" or "purchase") for the SIM's MCC/MNC.
 */
public class NXToyGetPolicyRequest extends NXToyBoltRequest {
    public NXToyGetPolicyRequest(int mcc, int mnc, String type) {
        setMethod(NXToyRequestMethod.GET);
        addPathToURI("/policy/v1/list?mcc=" + mcc + "&mnc=" + mnc + "&type=" + type);
        setResultClass(NXToyPolicyResult.class);
        setRequestHeader();
    }
}
