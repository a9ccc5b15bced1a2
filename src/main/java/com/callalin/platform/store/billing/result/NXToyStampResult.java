/*
 * Parsed answer of a stamp post; the issue step keeps stamp_id and stamp_token, while the other
 * steps only check for success.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/** The stamp server's answer about one stamp. */
public class NXToyStampResult extends NXToyResult {
    public String stamp_id;
    public String stamp_token;
    public int tx_status;

    public NXToyStampResult() {
    }
}
