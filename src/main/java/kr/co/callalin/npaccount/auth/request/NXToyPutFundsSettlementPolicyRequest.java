/*
 * Builds a PUT on the v2 funds path whose body holds only itemID, the item being bought. The
 * answer parses into NXToyFundsSettlementPolicyResult.
 */
package kr.co.callalin.npaccount.auth.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;

/**
 * Policy API v2: the user agrees to the funds settlement policy when buying an item.
 */
public class NXToyPutFundsSettlementPolicyRequest extends NXToyBoltRequest {
    public NXToyPutFundsSettlementPolicyRequest(String itemID) {
        setMethod(NXToyRequestMethod.PUT);
        addPathToURI("/policy/v2/funds");
        setResultClass(NXToyFundsSettlementPolicyResult.class);
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("itemID", itemID);
        setMessageBody(body);
        setRequestHeader();
    }
}
