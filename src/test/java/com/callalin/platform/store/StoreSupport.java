/*
 * Shared setup for the store tests. startStore restarts the game and the local server, disposes
 * the store, resets PlayBillingService, lists gem10 and gem50, then initializes from the manifest
 * and waits for the answer. playStoreAnswers returns the purchase screen's result to the activity,
 * and await hands back and clears one callback answer.
 */
package com.callalin.platform.store;

import android.app.Activity;
import android.content.Intent;

import com.callalin.durango.MainActivity;
import com.callalin.testing.TestSupport;

import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

import standin.PlayBillingService;
import standin.StandInServer;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The game and the stand-ins fresh, two products on sale, and the store initialized as the game does. */
public class StoreSupport
{
    /**
     * Static so each startStore can stop the previous test's server before starting a new one.
     */
    private static StandInServer server;

    public static MainActivity startStore() throws Exception
    {
        MainActivity activity = TestSupport.startGame();
        if (server != null) server.stop();
        server = TestSupport.startServer();
        NexonStore.dispose();
        PlayBillingService.reset();
        PlayBillingService.addProduct("gem10", "₩1,200", 1200000000L, "KRW", "10 Gems", "A pouch of gems");
        PlayBillingService.addProduct("gem50", "₩5,500", 5500000000L, "KRW", "50 Gems", "A chest of gems");
        AtomicReference<Object> heard = new AtomicReference<>();
        NexonStore.initialize(activity, error -> heard.set(error == null ? "ok" : error));
        // Waits for either answer without checking it, so tests that need success assert
        // isInitialized themselves.
        TestSupport.await(() -> heard.get() != null);
        return activity;
    }

    /** Android hands the purchase screen's answer, as the Play Store stand-in gives it, to the activity. */
    public static void playStoreAnswers(Activity activity) throws Exception
    {
        ShadowActivity shadow = shadowOf(activity);
        // Billing opens the purchase screen asynchronously, so this waits until the activity has
        // started it.
        TestSupport.await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent buy = shadow.getNextStartedActivityForResult().intent;
        Intent answer = PlayBillingService.answer(buy);
        // RESULT_OK only when the answer's response code equals OK, otherwise RESULT_CANCELED,
        // which the purchase test sees as a Canceled transaction.
        boolean ok = answer.getIntExtra(PlayBillingService.RESPONSE_CODE, -1) == PlayBillingService.OK;
        shadow.receiveResult(buy, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        // Fails if a second purchase screen was started.
        assertNull(shadow.peekNextStartedActivityForResult());
    }

    public static <T> T await(AtomicReference<T> reference) throws Exception
    {
        TestSupport.await(() -> reference.get() != null);
        // getAndSet(null) clears the reference, so the same one can be awaited again for the next
        // answer.
        return reference.getAndSet(null);
    }
}
