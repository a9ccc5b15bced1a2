/*
 * Agrees to terms with the same body and POST method as NXToyAgreeTermsRequest, but at the path
 * that leaves the toy token as it is.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;

/**
 * The terms agreement of terms API version 2 that keeps the toy token; the body is that of
 * NXToyAgreeTermsRequest.
 */
public class NXPAgreeTermsWithoutUpdateToyTokenRequest extends NXToyAgreeTermsRequest {
    public NXPAgreeTermsWithoutUpdateToyTokenRequest(String ver, List<NXToyTerm> terms) {
        super("/terms/agreeWithoutUpdateToyToken", ver, terms);
        // The protected super constructor sets no result class, so this answer parses into
        // NXPAgreeTermsWithoutUpdateToyTokenResult.
        setResultClass(NXPAgreeTermsWithoutUpdateToyTokenResult.class);
    }
}
