/*
 * Checks NexonStore's static setup. initialize takes the client id from the manifest or from its
 * argument. It answers ok without change while already initialized. dispose clears everything. An
 * empty id or a missing permission throws at once, and a vendor failure reaches the callback and
 * leaves the store uninitialized, so a later call can retry. It also checks server domain and
 * scheme per environment, the executor and debug logging. reset() restores the executor, debug
 * flag and environment after each test because they are static.
 */
package com.callalin.platform.store;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.durango.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlayBillingService;

import static com.callalin.core.requestpostman.constants.NXToyServerURL.ServerEnvironment.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreInitializeTest
{
    /**
     * The last answer from the callback: "ok" for a null error, otherwise the Error object itself.
     */
    private final AtomicReference<Object> heard = new AtomicReference<>();

    @After
    public void reset()
    {
        NexonStore.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        NexonStore.setIsDebugEnabled(false);
        NXToyServerURL.setServerEnvironments(Live);
    }

    private void initialize(String clientId, MainActivity activity)
    {
        NexonStore.InitializeCallback callback = error -> heard.set(error == null ? "ok" : error);
        if (clientId == null) NexonStore.initialize(activity, callback);
        else NexonStore.initialize(clientId, activity, callback);
    }

    @Test
    public void initializesWithTheManifestOrAnExplicitClientIdOnceAndDisposes() throws Exception
    {
        MainActivity activity = StoreSupport.startStore();
        assertTrue(NexonStore.isInitialized());
        assertEquals("wildlands.gps", NexonStore.getClientId());
        String ticket = NexonStore.getTicket();
        // Ticket shape: "ttc.ne1.", eight hex digits, a dash, then 27 hex digits or dashes.
        assertTrue(ticket, ticket.matches("ttc\\.ne1\\.[0-9a-f]{8}-[0-9a-f-]{27}"));

        // A second initialize while initialized answers ok at once but keeps the first client id
        // and ticket.
        initialize("other", activity);
        assertEquals("ok", heard.get());
        assertEquals("wildlands.gps", NexonStore.getClientId());
        assertEquals(ticket, NexonStore.getTicket());

        NexonStore.dispose();
        assertFalse(NexonStore.isInitialized());
        assertThrows(NexonStoreException.class, NexonStore::getClientId);
        heard.set(null);
        // After dispose, initialize answers asynchronously, so the test awaits it. The explicit id
        // replaces the manifest one and a new ticket is issued.
        initialize("explicit.id", activity);
        assertEquals("ok", StoreSupport.await(heard));
        assertEquals("explicit.id", NexonStore.getClientId());
        assertNotEquals(ticket, NexonStore.getTicket());
    }

    @Test
    public void missingClientIdOrPermissionThrowsAndAFailedVendorSetupIsRetried() throws Exception
    {
        MainActivity activity = StoreSupport.startStore();
        NexonStore.dispose();
        assertThrows(NexonStoreException.class, () -> initialize("", activity));
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        String[] requested = info.requestedPermissions;
        // With INTERNET as the only requested permission, initialize throws. The original array is
        // put back so later calls pass the check.
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        assertThrows(NexonStoreException.class, () -> initialize("id", activity));
        info.requestedPermissions = requested;
        assertFalse(NexonStore.isInitialized());

        // With billing unavailable the callback receives an Error carrying BILLING_UNAVAILABLE and
        // the store stays uninitialized. The retry after re-enabling succeeds.
        PlayBillingService.setAvailable(false);
        initialize(null, activity);
        NexonStore.Error error = (NexonStore.Error) StoreSupport.await(heard);
        assertEquals(PlayBillingService.BILLING_UNAVAILABLE, error.code);
        assertFalse(NexonStore.isInitialized());
        PlayBillingService.setAvailable(true);
        initialize(null, activity);
        assertEquals("ok", StoreSupport.await(heard));
        assertTrue(NexonStore.isInitialized());
    }

    @Test
    public void serverDomainAndSchemeFollowTheEnvironmentAndSettingsApply() throws Exception
    {
        NXToyServerURL.setServerEnvironments(Alpha);
        // Alpha uses http. Development has an empty domain but still https. Live uses https.
        assertEquals("http://alpha-stamp.mp.callalin.com", NexonStore.getServerDomain());
        assertEquals("http", NexonStore.getServerScheme());
        NXToyServerURL.setServerEnvironments(Development);
        assertEquals("", NexonStore.getServerDomain());
        assertEquals("https", NexonStore.getServerScheme());
        NXToyServerURL.setServerEnvironments(Live);
        assertEquals("https://stamp.mp.callalin.com", NexonStore.getServerDomain());
        assertEquals("https", NexonStore.getServerScheme());

        assertThrows(NexonStoreException.class, () -> NexonStore.setExecutor(null));
        AtomicInteger ran = new AtomicInteger();
        // The counting executor shows that one initialize submits exactly one task through it.
        NexonStore.setExecutor(runnable -> { ran.incrementAndGet(); runnable.run(); });
        NexonStore.setIsDebugEnabled(true);
        assertTrue(NexonStore.isDebugEnabled());
        ShadowLog.clear();
        StoreSupport.startStore();
        assertEquals(1, ran.get());
        // Debug output is logged under NexonStore's class name, and none is logged with the flag
        // off.
        assertFalse(ShadowLog.getLogsForTag(NexonStore.class.getName()).isEmpty());

        NexonStore.setIsDebugEnabled(false);
        ShadowLog.clear();
        StoreSupport.startStore();
        assertTrue(ShadowLog.getLogsForTag(NexonStore.class.getName()).isEmpty());
    }
}
