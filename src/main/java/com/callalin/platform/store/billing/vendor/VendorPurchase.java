/*
 * Wraps one purchase data JSON from the billing vendor, keeping the raw text for verification and
 * consumption and reading fields by name. The constructor throws on text that is not a JSON
 * object, and the manager logs such input as bad purchase data.
 */
package com.callalin.platform.store.billing.vendor;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase the billing vendor holds, read from its purchase data JSON. */
public class VendorPurchase {
    private final String purchaseData;
    private final JSONObject o;

    public VendorPurchase(String purchaseData) throws JSONException {
        this.purchaseData = purchaseData;
        o = new JSONObject(purchaseData);
    }

    /** Null when the purchase carries no payload (e.g. a promotion). */
    public String getDeveloperPayload() { return o.isNull("developerPayload") ? null : o.optString("developerPayload"); }

    public String getSku() { return o.optString("productId"); }

    /**
     * A missing field yields a non-null default rather than null.
     */
    public String getToken() { return o.optString("purchaseToken"); }

    public String getPurchaseData() { return purchaseData; }
}
