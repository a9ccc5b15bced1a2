/*
 * Holds the data and progress of one purchase as it moves through order states: ids, stamp
 * details, JSON payloads, vendor product details, raw purchase data and any error. The setters are
 * package-private and return this for chaining, so only billing code can change a transaction
 * while others read it through public getters. The three JSON setters turn null into an empty
 * object, so meta, service payload and stamp parameters are never null after construction. Each
 * setState call appends the state's number to a history list, which toString prints next to the
 * current state.
 */
package com.callalin.platform.store.billing;

import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {
    private String userId;
    private String productId;
    private String stampId;
    private String stampToken;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String payload;
    private JSONObject stampParameters;
    private Error error;
    /**
     * The constructor overwrites this, so the default only holds until it runs.
     */
    private State state = State.Initialized;
    private SkuDetails product;
    private String purchaseData;
    /**
     * Numbers of every state set so far, in call order, with repeats kept.
     */
    private ArrayList<Integer> stateTransitions;

    /**
     * The constructor goes through setState, so the starting state is the first history entry; for
     * example, new Transaction(State.Consumed) starts with [30].
     */
    Transaction(State state) {
        this.state = state;

        setMeta(null);
        setServicePayload(null);
        setStampParameters(null);

        setState(state);
    }

    public Error getError() {
        return error;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getPayload() {
        return payload;
    }

    public SkuDetails getProduct() {
        return product;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    /**
     * The payload is never null here, because setServicePayload puts in an empty object for null.
     */
    public String getServicePayloadString() {
        return servicePayload.toString();
    }

    public String getStampId() {
        return stampId;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public String getStampToken() {
        return stampToken;
    }

    public State getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Wraps the code through Error.createError; the overload below stores a ready-made Error as it
     * is.
     */
    Transaction setError(Constants.ErrorCode error) {
        this.error = Error.createError(error);
        return this;
    }

    Transaction setError(Error error) {
        this.error = error;
        return this;
    }

    Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        if (this.meta == null) {
            this.meta = new JSONObject();
        }
        return this;
    }

    Transaction setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    Transaction setProduct(SkuDetails product) {
        this.product = product;
        return this;
    }

    Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        if (this.servicePayload == null) {
            this.servicePayload = new JSONObject();
        }
        return this;
    }

    Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        if (this.stampParameters == null) {
            this.stampParameters = new JSONObject();
        }
        return this;
    }

    Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    //Using this method, the transaction events is stacking.
    Transaction setState(State state) {
        // The new state is not checked against the current one, so states can repeat or go back,
        // and each call still appends.
        this.state = state;

        if (stateTransitions == null) {
            stateTransitions = new ArrayList<Integer>();
        }

        // Stores the numeric value, for example 5 for VendorChecked and 99 for Failed.
        stateTransitions.add(state.getValue());

        return this;
    }

    Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        return "{state:" + state +
                ", productId:" + productId +
                ", stampId:" + stampId +
                ", stampToken:" + stampToken +
                ", meta:" + meta +
                ", servicePayload:" + servicePayload +
                ", userId:" + userId +
                ", payload:" + payload +
                ", stampParameters:" + stampParameters +
                ", error:" + error +
                ", stateTransitionInfo:" + stateTransitions + "}";
    }

    /**
     * Each constant carries a fixed number written in hex, and getValue returns it; for example,
     * Issued is 10 and VendorPurchased is 15.
     */
    public enum State {

        // Initialized
        Initialized(0x00),


        PromotionInitialized(0x02),
        RecoverInitailzed(0x03),

        VendorChecked(0x05),
        // Stamp
        Issued(0x0A),

        //VendorDoPurchase
        VendorPurchased(0x0F),

        // Purchase
        Purchased(0x14),

        // Consume
        VendorPreConsumed(0x1D),
        Consumed(0x1E),
        VendorPostConsumed(0x1F),

        // Payment
        PaymentCompleted(0x23),

        // Verify
        Verified(0x28),

        // State values to fail
        Canceled(0x5D),
        Failed(0x63);

        private final int value;

        State(int state) {
            value = state;
        }

        public int getValue() {
            return value;
        }
    }
}
