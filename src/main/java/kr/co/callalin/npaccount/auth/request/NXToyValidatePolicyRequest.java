/*
 * Builds a POST to the v1 validate path whose body pairs the policy code with the caller's data
 * map, passed on as given. The answer's code comes back in NXToyValidatePolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;

/**
 * Policy API v1: validates (gets, puts or deletes) what a policy code keeps, with its data map.
 */
public class NXToyValidatePolicyRequest extends NXToyBoltRequest {
    public NXToyValidatePolicyRequest(int code, Map<String, Object> data) {
        setMethod(NXToyRequestMethod.POST);
        addPathToURI("/policy/v1/validate");
        setResultClass(NXToyValidatePolicyResult.class);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("code", code);
        body.put("data", data);
        setMessageBody(body);
        setRequestHeader();
    }
}
