/*
 * Builds every stamp server request. It sets the host from the store's server domain, appends the
 * path and uses POST. It adds the client id, ticket, market type and user type to the caller's
 * body, sends the body as UTF-8 JSON, and has the answer parsed into the given result class.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXToyRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.platform.store.NexonStore;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A JSON POST to the stamp server of the current environment, with the store's client fields. */
public class NXToyStampRequest extends NXToyRequest {
    public NXToyStampRequest(String path, Map<String, Object> body, Class<? extends NXToyResult> resultClass) {
        setURIWithoutPath(NexonStore.getServerDomain());
        addPathToURI(path);
        setMethod(NXToyRequestMethod.POST);
        // These keys are written into the caller's own map, so a reused body carries them
        // afterwards, and an unmodifiable map would throw.
        body.put("client_id", NexonStore.getClientId());
        body.put("ticket", NexonStore.getTicket());
        body.put("market_type", NexonStore.MARKET_TYPE);
        body.put("user_type", NexonStore.USER_TYPE);
        setMessageBody(NXJsonUtil.toJsonString(body).getBytes(StandardCharsets.UTF_8));
        setResultClass(resultClass);
    }
}
