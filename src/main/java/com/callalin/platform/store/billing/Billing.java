/*
 * Wraps the vendor manager and the order and restore machinery behind static calls that first run
 * the initialization check. requestProducts turns the vendor's details into one product per
 * requested id. purchase builds an Initialized transaction and hands it to a new Order, and
 * restore passes the restored list straight through. Results come back only through the callbacks,
 * never as return values.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;
import android.content.Intent;

import com.callalin.platform.store.billing.vendor.BillingVendorManager;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;
import com.callalin.platform.store.internal.Validate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The store's jobs as the game calls them: product look-up, purchase and restore. */
public class Billing {
    public interface ProductsCallback {
        void onResult(List<Product> products);
    }

    public interface TransactionCallback {
        void onResult(Transaction transaction);
    }

    public interface RestoreCallback {
        void onRestored(List<Transaction> transactions);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes the activity result on unchanged to the vendor manager.
        BillingVendorManager.getInstance().handleActivityResult(requestCode, resultCode, intent);
    }

    /** One product per id, in order: valid with the vendor's details, or invalid with its id. */
    public static void requestProducts(final List<String> productIds, final ProductsCallback callback) {
        Validate.isInitialized();
        BillingVendorManager.getInstance().querySkuDetails(productIds, new BillingVendorManager.IABSkuDetailsCallback() {
            @Override
            public void onResult(List<SkuDetails> listSkuDetails) {
                List<Product> products = new ArrayList<Product>();
                for (String productId : productIds) {
                    Product product = new Product(productId);
                    // All details are scanned for each id and the last match wins; ids with no
                    // details stay invalid. For example, ids [a, b] with details only for b give
                    // [invalid a, valid b]. Repeated ids give repeated products.
                    for (SkuDetails skuDetails : listSkuDetails) {
                        if (skuDetails.getSku().equals(productId)) {
                            product = new Product(skuDetails);
                        }
                    }
                    products.add(product);
                }
                callback.onResult(products);
            }
        });
    }

    /** Runs an order for the payment; the callback hears the transaction at its end state. */
    public static void purchase(Activity activity, PaymentInfo paymentInfo, final TransactionCallback callback) {
        Validate.isInitialized();
        JSONObject stampParameters = new JSONObject();
        try {
            // With org.json a null value leaves that key out rather than storing null.
            stampParameters.put("item_id", paymentInfo.getItemId())
                    .put("character_id", paymentInfo.getCharacterId())
                    .put("map_client_metadata", paymentInfo.getMapClientMetadata());
        } catch (JSONException e) {
            // On failure the purchase still goes ahead with the parameters put so far.
            e.printStackTrace();
        }
        // Starting in Initialized makes the order begin with the vendor product check.
        Transaction transaction = new Transaction(Transaction.State.Initialized).setProductId(paymentInfo.getProductId())
                .setUserId(paymentInfo.getUserId()).setMeta(paymentInfo.getMeta())
                .setServicePayload(paymentInfo.getServicePayload()).setStampParameters(stampParameters);
        new Order(transaction, activity).process(new Order.ProcessCallback() {
            @Override
            public void onCompleted(Transaction transaction) {
                callback.onResult(transaction);
            }
        });
    }

    /** Replays unfinished purchases, then hands the callback the consumed stamps to deliver. */
    public static void restore(String userId, final RestoreCallback callback) {
        Validate.isInitialized();
        // Restore does the replay; this layer only adapts its callback type to the public one.
        Restore.restore(userId, new Restore.RestoreCallback() {
            @Override
            public void onRestored(List<Transaction> transactions) {
                callback.onRestored(transactions);
            }
        });
    }
}
