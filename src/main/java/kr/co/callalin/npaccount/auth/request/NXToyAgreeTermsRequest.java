/*
 * Builds the POST for a terms agreement. Each NXToyTerm is reduced to its termID and isAgree, and
 * these are collected under "terms" beside "ver". The public constructor fixes the path and the
 * result class. The protected one takes a path, so a subclass can send the same body elsewhere and
 * set its own result class.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;

/**
 * Sends the given terms (id and isAgree of each) under a terms API version; the answer carries a
 * new npToken.
 */
public class NXToyAgreeTermsRequest extends NXToyBoltRequest {
    public NXToyAgreeTermsRequest(String ver, List<NXToyTerm> terms) {
        this("/terms/agree", ver, terms);
        // Runs after this(...) returns, so only this constructor sets it; subclasses that use the
        // protected one must set their own.
        setResultClass(NXToyAgreeTermResult.class);
    }

    /**
     * A null terms list throws in the loop, and an empty one sends an empty "terms" list. With one
     * term, "terms" holds one map with the keys termID and isAgree.
     */
    protected NXToyAgreeTermsRequest(String path, String ver, List<NXToyTerm> terms) {
        List<Map<String, Object>> termsBody = new ArrayList<Map<String, Object>>();
        for (NXToyTerm term : terms) {
            Map<String, Object> termBody = new HashMap<String, Object>();
            termBody.put("termID", term.termID);
            termBody.put("isAgree", term.isAgree);
            termsBody.add(termBody);
        }
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("ver", ver);
        body.put("terms", termsBody);

        setRequestHeader();
        setMessageBody(body);
        addPathToURI(path);
        setMethod(NXToyRequestMethod.POST);
    }
}
