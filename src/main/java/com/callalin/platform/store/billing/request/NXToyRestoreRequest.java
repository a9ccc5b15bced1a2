/*
 * Stamp request to the restore path whose body carries only the user id. The parent constructor
 * adds the client fields, and the answer is parsed as NXToyRestoreResult.
 */
package com.callalin.platform.store.billing.request;

import com.callalin.platform.store.billing.result.NXToyRestoreResult;

import java.util.HashMap;
import java.util.Map;

/** Lists the user's stamps that may need restoring. */
public class NXToyRestoreRequest extends NXToyStampRequest {
    public NXToyRestoreRequest(String userId) {
        super("/v1/stamp/restore", body(userId), NXToyRestoreResult.class);
    }

    private static Map<String, Object> body(String userId) {
        // This must be a mutable map, because the parent constructor adds the client fields to it.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("user_id", userId);
        return body;
    }
}
