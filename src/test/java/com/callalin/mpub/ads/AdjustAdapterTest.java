/*
 * Checks, by capturing standard output, which Adjust calls NXAdsInstance makes. init builds the
 * config from the keys cached in KeyBundleLoader, sends an open event and the launching deep link.
 * MainActivity's lifecycle forwards pause, resume and new links. trackingEvent turns event kinds
 * into event tokens. Each test first clears KeyBundleLoader.instance and
 * NXAdsInstance.nexonDeviceID, because both are static and would otherwise carry a bundle or
 * device id from one test into the next.
 */
package com.callalin.mpub.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.callalin.durango.MainActivity;
import com.callalin.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.callalin.testing.TestSupport.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdjustAdapterTest
{
    @Before
    public void reset()
    {
        KeyBundleLoader.instance = null;
        NXAdsInstance.nexonDeviceID = null;
    }

    @Test
    public void initStartsTheSdkFromTheBundleAndSendsOpenAndTheDeepLinkOnce()
    {
        MainActivity activity = TestSupport.startGame();
        // init reports this VIEW intent's URI through appWillOpenUrl, and the assertions below
        // expect it exactly once.
        activity.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://init")));
        String out = printed(() -> NXAdsInstance.init(activity, "u1", true));
        assertEquals("Adjust.onCreate(AdjustConfig(wildlands0app, sandbox, logLevel=VERBOSE, appSecret="
                + "[1, 1203958412, 2039485712, 948571623, 1172635498]))\n"
                + "Adjust.trackEvent(AdjustEvent(open01, {uid=u1}))\n"
                + "Adjust.appWillOpenUrl(game://init)\n", out);
        assertEquals(Arrays.asList(0L, 0L, 0L, 0L, 0L), KeyBundleLoader.getDefaultInstance(activity).getAppInfo());

        KeyBundleLoader.instance = null;
        // Dropping the cached loader and writing 0 at index 3 of the fresh bundle's app info, then
        // calling init with false, gives the production environment with no log level and no app
        // secret. The deep link is not sent a second time.
        KeyBundleLoader.getDefaultInstance(activity).getAppInfo().set(3, 0L);
        out = printed(() -> NXAdsInstance.init(activity, "u2", false));
        assertEquals("Adjust.onCreate(AdjustConfig(wildlands0app, production, logLevel=null, appSecret=null))\n"
                + "Adjust.trackEvent(AdjustEvent(open01, {uid=u2}))\n", out);

        // With ADJUST.TOKEN removed from the cached bundle, init prints nothing at all, so no SDK
        // call happens without the token.
        KeyBundleLoader.getDefaultInstance(activity).keys.remove("ADJUST.TOKEN");
        assertEquals("", printed(() -> NXAdsInstance.init(activity, "u3", true)));
    }

    @Test
    public void lifecycleReportsPauseResumeANewDeepLinkOnceAndRestoresState()
    {
        // setup() runs create, start and resume, so the controller's later pause and resume calls
        // drive MainActivity's callbacks, which forward to Adjust.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        NXAdsInstance.init(game.get(), "u4", true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("game://life"));
        // The new intent arrives between a pause and a resume, and its link is reported once. The
        // second pause and resume pair reports no link.
        String out = printed(() -> game.pause().newIntent(link).resume().pause().resume());
        assertEquals("Adjust.onPause()\nAdjust.appWillOpenUrl(game://life)\nAdjust.onResume()\n"
                + "Adjust.onPause()\nAdjust.onResume()\n", out);

        // Saving state, clearing the two statics and creating a fresh activity from the bundle
        // checks that MainActivity puts back the user id and debug flag given to init ("u4",
        // true).
        Bundle saved = new Bundle();
        game.saveInstanceState(saved);
        NXAdsInstance.userID = null;
        NXAdsInstance.debugMode = false;
        Robolectric.buildActivity(MainActivity.class).create(saved);
        assertEquals("u4", NXAdsInstance.userID);
        assertTrue(NXAdsInstance.debugMode);
    }

    @Test
    public void trackingEventSendsPurchasesAlwaysOtherEventsOnceAndNothingWithoutToken()
    {
        MainActivity activity = TestSupport.startGame();
        NXAdsInstance.init(activity, "u5", false);
        String out = printed(() -> {
            NXAdsInstance.trackingEvent(activity, "gems", 1.99, "USD", "PURCHASE");
            NXAdsInstance.trackingEvent(activity, "gems", 1.99, "USD", "PURCHASE");
            NXAdsInstance.trackingEvent(activity, "tutorial", 0, null, "TUTORIAL");
            NXAdsInstance.nexonDeviceID = "dev-9";
            NXAdsInstance.trackingEvent(activity, "signup", 0, null, "SIGN_UP");
            NXAdsInstance.trackingEvent(activity, "tutorial", 0, null, "TUTORIAL");
            NXAdsInstance.trackingEvent(activity, "level", 0, null, "LEVEL_UP");
        });
        // Expected trace: both purchases send the revenue event. The first TUTORIAL is sent and
        // the repeat is dropped. SIGN_UP, sent after nexonDeviceID is set, carries it as an extra
        // parameter. LEVEL_UP sends nothing.
        String buy = "Adjust.trackEvent(AdjustEvent(buy001, revenue=1.99 USD, {uid=u5}))\n";
        assertEquals(buy + buy + "Adjust.trackEvent(AdjustEvent(tuto01, {uid=u5}))\n"
                + "Adjust.trackEvent(AdjustEvent(sign01, {uid=u5, nexon_device_id=dev-9}))\n", out);
    }
}
