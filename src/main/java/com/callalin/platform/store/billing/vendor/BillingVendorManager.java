/*
 * Singleton wrapper over the platform billing service. initializeIAB must answer first: it sets
 * setupDone, and until that flag is true, querySkuDetails, checkPurchasableProduct, queryInventory
 * and purchase answer with an empty result or VendorNotReady. Blocking service calls run on the
 * store's executor, and their callbacks are posted to the main looper. purchase stores its
 * callback in pendingPurchase and starts the buy intent. The host activity must then forward its
 * result to handleActivityResult, which takes the callback once and maps the answer to a purchase
 * or an error code.
 */
package com.callalin.platform.store.billing.vendor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;
import com.callalin.platform.store.billing.Logger;
import com.callalin.platform.store.billing.vendor.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.PlayBillingService;

/**
 * Talks to the Play Store's billing service. Queries run on NexonStore's executor and answer on
 * the main looper; the purchase screen answers through handleActivityResult.
 */
public class BillingVendorManager {
    public interface IABInitCallback {
        void onSuccess();

        void onFailedToRequest(int errorCode, String errorMessage);
    }

    public interface IABPurchasableProductCallback {
        void onResult(SkuDetails skuDetails, Constants.ErrorCode errorCode);
    }

    public interface IABSkuDetailsCallback {
        void onResult(List<SkuDetails> listSkuDetails);
    }

    public interface IABQueryInventoryCallback {
        void onResult(List<VendorPurchase> listVendorPurchase);
    }

    public interface IABPurchaseCallback {
        void onResult(VendorPurchase vendorPurchase, Constants.ErrorCode errorCode);
    }

    public interface IABConsumeCallback {
        void onResult(Constants.ErrorCode errorCode);
    }

    private static final String TAG = BillingVendorManager.class.getName();
    /**
     * Request code for the buy intent; handleActivityResult ignores results that carry any other
     * code.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;
    private static final BillingVendorManager instance = new BillingVendorManager();

    /**
     * Volatile because it is written in a main-looper callback while the query and purchase
     * methods read it on the caller's thread.
     */
    private volatile boolean setupDone;
    /**
     * Holds at most one purchase callback; a second purchase made before the first result replaces
     * it, and the first callback then never answers.
     */
    private IABPurchaseCallback pendingPurchase;

    public static BillingVendorManager getInstance() {
        return instance;
    }

    public void dispose() {
        // Clears setup, so the query and purchase calls answer as they do before setup until
        // initializeIAB succeeds again; a waiting purchase callback is dropped without an answer.
        setupDone = false;
        pendingPurchase = null;
    }

    public void initializeIAB(Context context, String clientId, final IABInitCallback callback) {
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The support check runs on the executor, and only its response code is carried
                // over to the main looper.
                final int response = PlayBillingService.isBillingSupported();
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        // Setup succeeds only for an OK response; any other code is passed to
                        // onFailedToRequest together with a message that names it.
                        setupDone = response == PlayBillingService.OK;
                        Logger.d(TAG, "Billing setup for " + clientId + " answered " + response);
                        if (setupDone) {
                            callback.onSuccess();
                        } else {
                            callback.onFailedToRequest(response, "Billing service unavailable (response " + response + ")");
                        }
                    }
                });
            }
        });
    }

    /** Answers the details of the known products among productIds; none before setup. */
    public void querySkuDetails(final List<String> productIds, final IABSkuDetailsCallback callback) {
        // Before setup the answer is an empty list, still posted to the main looper, so callers
        // always get the answer later rather than inline.
        if (!setupDone) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new ArrayList<SkuDetails>());
                }
            });
            return;
        }
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<SkuDetails> list = new ArrayList<>();
                // Entries that fail to parse as SkuDetails are logged and skipped, so the list may
                // be shorter than productIds.
                for (String json : PlayBillingService.getSkuDetails(productIds)) {
                    try {
                        list.add(new SkuDetails(json));
                    } catch (Exception e) {
                        Logger.e(TAG, "Bad sku details: " + json);
                    }
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(list);
                    }
                });
            }
        });
    }

    public void checkPurchasableProduct(String productId, final IABPurchasableProductCallback callback) {
        // Setup is checked here as well, so a vendor that is not ready reports VendorNotReady
        // instead of the ProductNotFound that an empty query would give.
        if (!setupDone) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(null, Constants.ErrorCode.VendorNotReady);
                }
            });
            return;
        }
        querySkuDetails(Collections.singletonList(productId), new IABSkuDetailsCallback() {
            @Override
            public void onResult(List<SkuDetails> list) {
                // An empty list means no details came back or none parsed; otherwise only the
                // first entry is used.
                if (list.isEmpty()) {
                    callback.onResult(null, Constants.ErrorCode.ProductNotFound);
                } else {
                    callback.onResult(list.get(0), null);
                }
            }
        });
    }

    /** Answers the purchases the user owns; an empty list before setup. */
    public void queryInventory(final IABQueryInventoryCallback callback) {
        // Setup is read once, on the caller's thread. Before setup the loop runs over an empty
        // list, and the callback still gets an empty list on the main looper.
        final boolean ready = setupDone;
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<VendorPurchase> list = new ArrayList<>();
                // Purchase data that cannot be parsed is logged and left out of the list.
                for (String data : ready ? PlayBillingService.getPurchases() : new ArrayList<String>()) {
                    try {
                        list.add(new VendorPurchase(data));
                    } catch (Exception e) {
                        Logger.e(TAG, "Bad purchase data: " + data);
                    }
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(list);
                    }
                });
            }
        });
    }

    /** Opens the purchase screen; its answer comes back through handleActivityResult. */
    public void purchase(Activity activity, String productId, String developerPayload, IABPurchaseCallback callback) {
        // Unlike the queries, this not-ready answer is given directly on the caller's thread.
        if (!setupDone) {
            callback.onResult(null, Constants.ErrorCode.VendorNotReady);
            return;
        }
        // The callback is stored before the screen starts, so that handleActivityResult can find
        // it.
        pendingPurchase = callback;
        activity.startActivityForResult(PlayBillingService.getBuyIntent(productId, developerPayload), PURCHASE_REQUEST_CODE);
    }

    /** Returns whether the result was the purchase screen's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or arriving when no purchase is waiting (after
        // dispose or a repeated delivery), are left for other handlers.
        if (requestCode != PURCHASE_REQUEST_CODE || pendingPurchase == null) {
            return false;
        }
        IABPurchaseCallback callback = pendingPurchase;
        // The callback is cleared before answering, so it runs only once even if the same result
        // arrives again.
        pendingPurchase = null;
        // A missing intent counts as a user cancel, and an intent without a response code counts
        // as ERROR.
        int response = data == null ? PlayBillingService.USER_CANCELED : data.getIntExtra(PlayBillingService.RESPONSE_CODE, PlayBillingService.ERROR);
        String purchaseData = data == null ? null : data.getStringExtra(PlayBillingService.INAPP_PURCHASE_DATA);
        Logger.d(TAG, "Purchase screen answered " + resultCode + "/" + response + ": " + purchaseData);
        VendorPurchase purchase = null;
        try {
            // A purchase is built only for RESULT_OK with an OK response; a parse failure leaves
            // it null, so the error branches decide the answer.
            purchase = resultCode == Activity.RESULT_OK && response == PlayBillingService.OK ? new VendorPurchase(purchaseData) : null;
        } catch (Exception e) {
            Logger.e(TAG, "Bad purchase data: " + purchaseData);
        }
        if (purchase != null) {
            callback.onResult(purchase, null);
        } else if (resultCode == Activity.RESULT_CANCELED || response == PlayBillingService.USER_CANCELED) {
            callback.onResult(null, Constants.ErrorCode.UserCanceled);
        } else {
            callback.onResult(null, Constants.ErrorCode.VendorError);
        }
        // Returns true even for failures, so the caller knows this handler took the result.
        return true;
    }

    public void consume(final String purchaseData, final IABConsumeCallback callback) {
        NexonStore.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The response stays ERROR when the purchase data cannot be parsed, so bad data
                // reports VendorError without calling the service.
                int response = PlayBillingService.ERROR;
                try {
                    response = PlayBillingService.consumePurchase(new VendorPurchase(purchaseData).getToken());
                } catch (Exception e) {
                    Logger.e(TAG, "Bad purchase data: " + purchaseData);
                }
                // Only OK maps to success; every other response collapses to VendorError.
                final Constants.ErrorCode error = response == PlayBillingService.OK ? null : Constants.ErrorCode.VendorError;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(error);
                    }
                });
            }
        });
    }

    private static void onMain(Runnable runnable) {
        // A new Handler is made for each call, and posting always defers the runnable, even when
        // the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
