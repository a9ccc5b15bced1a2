/*
 * Sets up a DELETE to /policy/v2/email that carries the email as a query value, with the reply
 * read as NXToyEmailPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;

/**
 * Takes the user's email out of the email collection policy.
 */
public class NXToyDeleteEmailPolicyRequest extends NXToyBoltRequest {
    public NXToyDeleteEmailPolicyRequest(String email) {
        setMethod(NXToyRequestMethod.DELETE);
        // A null email becomes the text "null" instead of throwing, and URLEncoder escapes
        // characters such as + or @ so the address stays one query value.
        addPathToURI("/policy/v2/email?email=" + URLEncoder.encode(String.valueOf(email), StandardCharsets.UTF_8));
        setResultClass(NXToyEmailPolicyResult.class);
        setRequestHeader();
    }
}
