/*
 * Billing.restore looks up the user's purchases still owned at PlayBillingService, matches each to
 * a stamp issued for that user on StampEndpoints, consumes them, and answers with Consumed
 * transactions. gem10 is owned with a payload that names its stamp. gem50 has no payload yet is
 * still matched to the u7 stamp issued for it.
 */
package com.callalin.platform.store;

import com.callalin.platform.store.billing.Billing;
import com.callalin.platform.store.billing.Transaction;
import com.callalin.platform.store.internal.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlayBillingService;
import standin.StampEndpoints;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StoreRestoreTest
{
    @Test
    public void ownedAndPromotionPurchasesAreResolvedThenConsumedStampsComeBack() throws Exception
    {
        StoreSupport.startStore();
        // The stamp's payload is base64 of {"world":3}, which comes back as the restored
        // transaction's service payload.
        String stampId = StampEndpoints.issue("u7", "gem10", Utility.base64EncodeStr("{\"world\":3}"), null);
        StampEndpoints.issue("u7", "gem50", null, null);
        PlayBillingService.own("gem10", Utility.base64EncodeStr("{\"stamp_id\":\"" + stampId + "\",\"service_payload\":\"{}\"}"));
        PlayBillingService.own("gem50", null);
        AtomicReference<List<Transaction>> got = new AtomicReference<>();

        Billing.restore("u7", got::set);
        List<Transaction> restored = StoreSupport.await(got);
        assertTrue("both consumed at the vendor", PlayBillingService.getPurchases().isEmpty());
        // Keyed by stamp id, because restore does not promise the order of its results.
        Map<String, String> stampIds = new HashMap<>();
        for (Transaction transaction : restored)
        {
            assertEquals(Transaction.State.Consumed, transaction.getState());
            stampIds.put(transaction.getStampId(), transaction.getProductId());
        }
        assertEquals(2, restored.size());
        assertEquals("gem10", stampIds.remove(stampId));
        assertEquals("gem50", stampIds.values().iterator().next());
        for (Transaction transaction : restored)
        {
            if (transaction.getStampId().equals(stampId)) assertEquals(3, transaction.getServicePayload().getInt("world"));
        }

        // An empty user id answers with an empty list.
        Billing.restore("", got::set);
        assertTrue(StoreSupport.await(got).isEmpty());
    }
}
