/*
 * Answer of the restore request: the stamps the server holds for the user. Each stamp carries its
 * status, id, product ids and the base64 payloads from the issue step.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToyRestoreResult extends NXToyResult {
    /**
     * The list starts as an empty list rather than null.
     */
    public List<RestoreStamp> restore_stamps = new ArrayList<RestoreStamp>();

    public static class RestoreStamp {
        public int tx_status;
        public String stamp_id;
        public List<String> product_ids;
        /** base64 of the service payload JSON */
        public String service_payload;
        /** base64 of the stamp parameters JSON */
        public String stamp_payload;

        @Override
        public String toString() {
            // Both payloads are left out, so logs show only the status, the id and the products.
            return "{tx_status:" + tx_status + ", stamp_id:" + stamp_id + ", product_ids:" + product_ids + "}";
        }
    }

    public NXToyRestoreResult() {
    }
}
