/*
 * Builds one v2 phone number request for whatever method the caller gives, with the number in the
 * query. A null number becomes "", giving "phoneNumber=". Otherwise the number is UTF-8 escaped,
 * so "+12 34" becomes "%2B12+34".
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;

/**
 * Policy API v2: gets (GET), puts (PUT) or deletes (DELETE) the user's phone number.
 */
public class NXToyPhoneNumberPolicyRequest extends NXToyBoltRequest {
    public NXToyPhoneNumberPolicyRequest(NXToyRequestMethod method, String phoneNumber) {
        setMethod(method);
        addPathToURI("/policy/v2/phone?phoneNumber=" + URLEncoder.encode(phoneNumber == null ? "" : phoneNumber, StandardCharsets.UTF_8));
        setResultClass(NXToyPhoneNumberResult.class);
        setRequestHeader();
    }
}
