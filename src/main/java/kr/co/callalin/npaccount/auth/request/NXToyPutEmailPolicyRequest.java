/*
 * Builds a PUT on the v2 email policy path with the email in the body map rather than in the
 * query, unlike the delete request. A null email is put into the map as null.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * Gives the user's email to the email collection policy.
 */
public class NXToyPutEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyPutEmailPolicyRequest(String email) {
        setMethod(NXToyRequestMethod.PUT);
        addPathToURI("/policy/v2/email");
        setResultClass(NXToyEmailPolicyResult.class);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("email", email);
        setMessageBody(body);
        setRequestHeader();
    }
}
