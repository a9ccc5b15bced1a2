/*
 * Read-only view of one product details JSON. The constructor parses the text and throws on
 * invalid input, which querySkuDetails logs and skips. The getters read named fields with opt
 * accessors, so a missing field gives a default instead of an exception.
 */
package com.callalin.platform.store.billing.vendor.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the billing vendor describes it, read from its JSON. */
public class SkuDetails {
    private final String json;
    private final JSONObject o;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        o = new JSONObject(jsonSkuDetails);
    }

    public String getSku() { return o.optString("productId"); }

    public String getType() { return o.optString("type"); }

    public String getPrice() { return o.optString("price"); }

    /**
     * The price in millionths of the currency unit, for example 1990000 for 1.99; it is zero when
     * the field is absent.
     */
    public long getPriceAmountMicros() { return o.optLong("price_amount_micros"); }

    public String getPriceCurrencyCode() { return o.optString("price_currency_code"); }

    public String getTitle() { return o.optString("title"); }

    public String getDescription() { return o.optString("description"); }

    /**
     * Returns the live parsed object, so a caller's changes show up in later getter calls.
     */
    public JSONObject toJson() { return o; }

    @Override
    public String toString() { return "SkuDetails:" + json; }
}
