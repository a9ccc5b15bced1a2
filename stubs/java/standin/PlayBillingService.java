// Stand-in for the Play Store's in-app billing service: the products and prices the run registers,
// the purchases the user owns, the purchase screen and consume. It answers unpaid: a purchase is paid,
// or an owned purchase appears, only after a test's own call to pay or own.
package standin;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlayBillingService
{
    public static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ERROR = 6;
    public static final String RESPONSE_CODE = "RESPONSE_CODE", INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String ACTION_BUY = "standin.PlayBillingService.BUY";

    private static final Map<String, String> products = new LinkedHashMap<>();
    private static final Map<String, String> owned = new LinkedHashMap<>();
    private static final Set<String> paid = new HashSet<>();
    private static boolean available = true;
    private static int orders;

    public static synchronized void reset()
    {
        products.clear();
        owned.clear();
        paid.clear();
        available = true;
    }

    public static synchronized void setAvailable(boolean isAvailable)
    {
        available = isAvailable;
    }

    public static synchronized void addProduct(String sku, String price, long priceMicros, String currency, String title, String description)
    {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("productId", sku);
        details.put("type", "inapp");
        details.put("price", price);
        details.put("price_amount_micros", priceMicros);
        details.put("price_currency_code", currency);
        details.put("title", title);
        details.put("description", description);
        products.put(sku, StandInServer.GSON.toJson(details));
    }

    /** A test's own call: the user pays on the next purchase screen for this product. */
    public static synchronized void pay(String sku)
    {
        paid.add(sku);
    }

    /** A test's own call: the user owns a purchase of this product; returns its purchase data. */
    public static synchronized String own(String sku, String developerPayload)
    {
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "GPA.standin-" + (++orders));
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", "token-" + orders);
        String data = StandInServer.GSON.toJson(purchase);
        owned.put("token-" + orders, data);
        return data;
    }

    public static synchronized int isBillingSupported()
    {
        return available ? OK : BILLING_UNAVAILABLE;
    }

    /** The details JSON of each known product among the skus. */
    public static synchronized List<String> getSkuDetails(List<String> skus)
    {
        List<String> details = new ArrayList<>();
        for (String sku : skus)
        {
            if (products.containsKey(sku)) details.add(products.get(sku));
        }
        return details;
    }

    public static synchronized List<String> getPurchases()
    {
        // Only the purchase data comes back, without the signature list the Play billing service
        // returns with it.
        return new ArrayList<>(owned.values());
    }

    public static synchronized boolean isOwned(String purchaseToken)
    {
        return owned.containsKey(purchaseToken);
    }

    public static synchronized int consumePurchase(String purchaseToken)
    {
        // An unknown token gives ITEM_UNAVAILABLE here, whereas the Play billing service answers
        // ITEM_NOT_OWNED (8).
        return owned.remove(purchaseToken) != null ? OK : ITEM_UNAVAILABLE;
    }

    /** The intent that opens the purchase screen. */
    public static Intent getBuyIntent(String sku, String developerPayload)
    {
        // A plain intent is returned here, while the Play billing service returns a bundle holding
        // a PendingIntent.
        return new Intent(ACTION_BUY).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
    }

    /** What the purchase screen hands back: unpaid unless the test called pay for the product. */
    public static synchronized Intent answer(Intent buyIntent)
    {
        String sku = buyIntent.getStringExtra("sku");
        if (!products.containsKey(sku)) return new Intent().putExtra(RESPONSE_CODE, ITEM_UNAVAILABLE);
        if (!paid.remove(sku)) return new Intent().putExtra(RESPONSE_CODE, USER_CANCELED);
        // A product already owned and unconsumed can be bought again here, whereas the Play
        // billing service refuses with ITEM_ALREADY_OWNED (7). No INAPP_DATA_SIGNATURE is added
        // either, although the Play Store signs purchase data.
        return new Intent().putExtra(RESPONSE_CODE, OK)
                .putExtra(INAPP_PURCHASE_DATA, own(sku, buyIntent.getStringExtra("developerPayload")));
    }
}
