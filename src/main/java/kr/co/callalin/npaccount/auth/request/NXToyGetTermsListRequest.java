/*
 * Puts type and ver unescaped into the query of the terms list path. It sets no method, so it
 * keeps whatever method NXToyBoltRequest uses by default.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;

/**
 * Asks for the terms list of a type ("app") under a terms API version.
 */
public class NXToyGetTermsListRequest extends NXToyBoltRequest {
    public NXToyGetTermsListRequest(String type, String ver) {
        setRequestHeader();
        addPathToURI("/terms/list?type=" + type + "&ver=" + ver);
        setResultClass(NXToyTermsListResult.class);
    }
}
