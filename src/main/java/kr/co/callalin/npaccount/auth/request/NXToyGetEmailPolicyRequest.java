/*
 * Builds a GET on the v2 email policy path, with no query and no body; the answer parses into
 * NXToyEmailPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * Reads the email collection policy of the user.
 */
public class NXToyGetEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyGetEmailPolicyRequest() {
        setMethod(NXToyRequestMethod.GET);
        addPathToURI("/policy/v2/email");
        setResultClass(NXToyEmailPolicyResult.class);
        setRequestHeader();
    }
}
