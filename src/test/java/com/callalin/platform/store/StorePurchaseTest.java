/*
 * Drives Billing against the two products StoreSupport lists in PlayBillingService. It covers the
 * product query, a purchase canceled at the purchase screen and a paid one that completes and is
 * consumed, and an unknown product rejected before any screen opens. Each test restarts the game,
 * the server and the store through StoreSupport.startStore.
 */
package com.callalin.platform.store;

import com.callalin.durango.MainActivity;
import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.PaymentInfo;
import com.callalin.platform.store.billing.Product;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.internal.Utility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlayBillingService;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StorePurchaseTest
{
    @Test
    public void knownProductsCarryTheVendorsPriceAndUnknownOnesComeBackInvalid() throws Exception
    {
        StoreSupport.startStore();
        AtomicReference<List<Product>> got = new AtomicReference<>();
        // Products come back in request order. The unknown id is still returned, with its id kept
        // but marked invalid.
        Billing.requestProducts(Arrays.asList("gem50", "nope"), got::set);
        List<Product> products = StoreSupport.await(got);
        Product gem = products.get(0);
        assertTrue(gem.isValid());
        assertEquals("gem50", gem.getProductId());
        assertEquals("₩5,500", gem.getLocalizedPrice());
        // Micros are 5,500 × 1,000,000 = 5,500,000,000 for the listed ₩5,500.
        assertEquals(5500000000L, gem.getPriceAmountMicros());
        assertEquals("KRW", gem.getPriceCurrencyCode());
        assertEquals("50 Gems", gem.getLocalizedTitle());
        assertEquals("A chest of gems", gem.getLocalizedDescription());
        assertFalse(products.get(1).isValid());
        assertEquals("nope", products.get(1).getProductId());
    }

    @Test
    public void anUnpaidPurchaseIsCanceledAndAPaidOneCompletes() throws Exception
    {
        MainActivity activity = StoreSupport.startStore();
        PaymentInfo payment = new PaymentInfo("gem10").setUserId("u1").setItemId("i9")
                .setServicePayload(new JSONObject("{\"world\":3}"));
        AtomicReference<Transaction> got = new AtomicReference<>();

        // gem10 has not been paid for, so the purchase screen's answer is not OK. The transaction
        // ends Canceled with error 1003, and its state trail is 0, 5, 10, 93.
        Billing.purchase(activity, payment, got::set);
        StoreSupport.playStoreAnswers(activity);
        Transaction canceled = StoreSupport.await(got);
        assertEquals(Transaction.State.Canceled, canceled.getState());
        assertEquals(1003, canceled.getError().getCode());
        assertTrue(canceled.toString(), canceled.toString().contains("stateTransitionInfo:[0, 5, 10, 93]"));

        // pay() makes the next answer OK, so the transaction runs through to state 35. The stamp
        // carries the price in micros as a string and the item id from PaymentInfo. The base64
        // payload holds the stamp id as JSON.
        PlayBillingService.pay("gem10");
        Billing.purchase(activity, payment, got::set);
        StoreSupport.playStoreAnswers(activity);
        Transaction done = StoreSupport.await(got);
        assertEquals(Transaction.State.PaymentCompleted, done.getState());
        assertNull(done.getError());
        assertTrue(done.toString(), done.toString().contains("stateTransitionInfo:[0, 5, 10, 15, 20, 30, 31, 35]"));
        assertEquals("1200000000", done.getStampParameters().getString("price"));
        assertEquals("KRW", done.getStampParameters().getString("currency"));
        assertEquals("i9", done.getStampParameters().getString("item_id"));
        assertTrue(Utility.base64DecodeStr(done.getPayload()).contains("\"stamp_id\":\"" + done.getStampId()));
        assertNotNull(done.getPurchaseData());
        assertTrue("consumed at the vendor", PlayBillingService.getPurchases().isEmpty());
    }

    @Test
    public void anUnknownProductFailsAtTheVendorCheck() throws Exception
    {
        MainActivity activity = StoreSupport.startStore();
        AtomicReference<Transaction> got = new AtomicReference<>();
        // No playStoreAnswers is needed: the unknown id fails before any purchase screen opens,
        // giving trail 0, 99 and error 1002.
        Billing.purchase(activity, new PaymentInfo("nope").setUserId("u1"), got::set);
        Transaction failed = StoreSupport.await(got);
        assertEquals(Transaction.State.Failed, failed.getState());
        assertEquals(1002, failed.getError().getCode());
        assertTrue(failed.toString().contains("stateTransitionInfo:[0, 99]"));
    }
}
