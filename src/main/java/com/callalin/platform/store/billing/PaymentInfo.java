/*
 * Holds the caller's details of a purchase: product, user, character and item ids, a metadata
 * string and two JSON objects. Only the product id is taken by the constructor. Every setter
 * returns this so calls can be chained. Nothing is checked or defaulted, so unset fields stay
 * null.
 */
package com.callalin.platform.store.billing;

import org.json.JSONObject;

public class PaymentInfo {

    private String productId; // product id
    private String userId; // user no
    private String characterId;
    private String itemId;
    private String mapClientMetadata;
    private JSONObject meta;
    private JSONObject servicePayload;

    /**
     * All other fields start null until set, and toString prints them as "null".
     */
    public PaymentInfo(String productId) {
        this.productId = productId;
    }


    public String getCharacterId() {
        return characterId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMapClientMetadata() {
        return mapClientMetadata;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getProductId() {
        return productId;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public String getUserId() {
        return userId;
    }

    public PaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public PaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public PaymentInfo setMapClientMetadata(String mapClientMetadata) {
        this.mapClientMetadata = mapClientMetadata;
        return this;
    }

    public PaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public PaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public PaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    public PaymentInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    /**
     * Prints the fields in a fixed order, which differs from the declaration order; JSON objects
     * appear through their own toString.
     */
    @Override
    public String toString() {

        return "productId:" + productId
                + ", userId:" + userId
                + ", meta:" + meta
                + ", servicePayload:" + servicePayload
                + ", itemId:" + itemId
                + ", characterId:" + characterId
                + ", mapClientMetadata:" + mapClientMetadata;
    }
}
