/*
 * Gives callers a read-only view of vendor SKU details, copying out the title, description,
 * prices, currency, type and id. A product is valid only when built from non-null details. The
 * other two constructors make invalid products, one with no id and one keeping just the requested
 * id, both with a price of zero. The original details object is kept so its JSON can be returned
 * on request.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import org.json.JSONObject;

public class Product {

    private boolean valid;
    private String productId;
    private String type;
    private String localizedDescription;
    private String localizedPrice;
    private String localizedTitle;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private SkuDetails skuDetails;

    /**
     * This constructor is used to create a invalid product.
     */
    Product() {
        // The cast selects the SkuDetails overload, since a bare null would match both it and the
        // String constructor; all invalid-product defaults then come from one branch.
        this((SkuDetails) null);
    }

    /**
     * this constructor is used to create a product object from valid SkuDetail object;
     *
     * @param skuDetails
     */
    Product(SkuDetails skuDetails) {
        // The getters return the values read here, except getOriginalSkuDetailJson, which asks the
        // stored details object each time.
        if (skuDetails != null) {
            this.skuDetails = skuDetails;
            this.type = skuDetails.getType();
            this.localizedDescription = skuDetails.getDescription();
            this.localizedPrice = skuDetails.getPrice();
            this.localizedTitle = skuDetails.getTitle();

            this.priceAmountMicros = skuDetails.getPriceAmountMicros();
            this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
            this.productId = skuDetails.getSku();
            this.valid = true;
        } else {
            // Without details, the id, type, texts and currency stay null.
            this.valid = false;
            this.priceAmountMicros = 0;
        }
    }

    /**
     * This constructor is used to create invalid product.
     *
     * @param productId
     */
    Product(String productId) {
        this.productId = productId;
        this.valid = false;
        this.priceAmountMicros = 0;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public String getLocalizedPrice() {
        return localizedPrice;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    /**
     * Every invalid product returns null here, because none of the invalid constructors stores a
     * details object.
     */
    public JSONObject getOriginalSkuDetailJson() {
        if (skuDetails == null)
            return null;
        else
            return skuDetails.toJson();
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        return "valid : " + valid + " ,productId : " + productId + " ,localizedDescription : " + localizedDescription +
                " ,localizedPrice : " + localizedPrice +
                " ,localizedTitle : " + localizedTitle +
                " ,priceAmountMicros :" + priceAmountMicros +
                " ,priceCurrencyCode : " + priceCurrencyCode;
    }
}
