/*
 * Exercises NXPPolicyManager's push-policy calls while switching NXPPush between service versions
 * 1 and 2, showing which calls each version accepts. A rejected call answers
 * UnSupportedVersionError tagged with that call's request, so both the code and the tag are
 * checked. Outcomes are read from the server's record for user 77 (pushAd, pushNight, pushSms) or
 * from the policies string returned by getPushPolicy. The settings-dialog tests operate the
 * switches inside the call consumer so that the listener fires once the dialog saves.
 */
package kr.co.callalin.npaccount.policy;

import android.app.AlertDialog;
import android.widget.Switch;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.push.*;
import kr.co.callalin.npaccount.setting.NPOptionManager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.callalin.core.requestpostman.constants.NXToyRequestTag.*;
import static kr.co.callalin.npaccount.push.NXPPushErrorCode.UnSupportedVersionError;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PushPolicyTest extends PolicyTestBase {
    /**
     * The arguments are boxed Booleans, so passing null asserts that the key is absent from the
     * user map.
     */
    private void assertSwitches(Boolean ad, Boolean night) {
        assertEquals(ad, user.get("pushAd"));
        assertEquals(night, user.get("pushNight"));
    }

    private NXToyResult setPolicies(boolean ad, boolean night) throws InterruptedException {
        NXPPushPolicies policies = new NXPPushPolicies();
        policies.setEnableAdPolicy(ad);
        policies.setEnableNightPolicy(night);
        return call(l -> policyManager.setPushPolicy(activity, policies, l));
    }

    private void fromTerms(boolean ad, boolean night) throws InterruptedException {
        call(l -> policyManager.setPushPolicyFromTerms(activity, ad, night, l));
    }

    /**
     * Fails unless the call succeeded, and returns the policies' toString, e.g.
     * "NXPPushPolicies{ad=false, night=false, sms=null}".
     */
    private String read() throws InterruptedException {
        NXToyGetPushPolicyResult result = call(l -> policyManager.getPushPolicy(activity, l));
        assertEquals(0, result.errorCode);
        return result.result.policies.toString();
    }

    /**
     * The tag check proves which request produced the error; for example, the integer form under
     * version 2 reports OffPush.
     */
    private static void assertUnsupported(int tag, NXToyResult result) {
        assertEquals(UnSupportedVersionError.getValue(), result.errorCode);
        assertEquals(tag, result.requestTag);
    }

    @Test
    public void setPushPolicyByFlagOrPolicies() throws Exception {
        NXPPush.setPushServiceVersion(1);
        // Under version 1 the integer flag 1 is sent as OnPush and turns pushAd on, while the
        // policies form is rejected.
        assertEquals(OnPush.getValue(), ((NXToyResult) call(l -> policyManager.setPushPolicy(activity, 1, l))).requestTag);
        assertEquals(true, user.get("pushAd"));
        assertUnsupported(SetPushPolicy.getValue(), setPolicies(true, true));

        NXPPush.setPushServiceVersion(2);
        // Version 2 reverses this: the integer form is rejected and the policies form is accepted.
        assertUnsupported(OffPush.getValue(), call(l -> policyManager.setPushPolicy(activity, 0, l)));
        setPolicies(true, true);
        assertSwitches(true, true);
        // Asking for ad false and night true stores both as false, so night is not kept without
        // ad.
        setPolicies(false, true);
        assertSwitches(false, false);
    }

    @Test
    public void getPushPolicyAndDefaults() throws Exception {
        // With session type -1 the read fails with 5001 under the GetPushPolicy tag.
        NXToySessionManager.getInstance().getSession().setType(-1);
        NXToyResult notLoggedIn = call(l -> policyManager.getPushPolicy(activity, l));
        assertEquals(5001, notLoggedIn.errorCode);
        assertEquals(GetPushPolicy.getValue(), notLoggedIn.requestTag);

        NXToySessionManager.getInstance().getSession().setType(1);
        NXPPush.setPushServiceVersion(1);
        assertUnsupported(GetPushPolicy.getValue(), call(l -> policyManager.getPushPolicy(activity, l)));

        NXPPush.setPushServiceVersion(2);
        // A user with nothing set reads as ad and night false, with sms null.
        assertEquals("NXPPushPolicies{ad=false, night=false, sms=null}", read());

        // On an unset user the default turns ad and night on; after an explicit false/false the
        // second default call leaves both off.
        call(l -> policyManager.setDefaultPushPolicyIfNotRegistered(activity, l));
        assertSwitches(true, true);
        setPolicies(false, false);
        call(l -> policyManager.setDefaultPushPolicyIfNotRegistered(activity, l));
        assertSwitches(false, false);
    }

    @Test
    public void pushPolicyFromTerms() throws Exception {
        fromTerms(true, false);
        assertSwitches(true, false);
        // In US, terms choices of false/false still end as ad and night true.
        preference.setCountry("US");
        fromTerms(false, false);
        assertSwitches(true, true);

        // Under version 1, false/false in US still leaves pushAd true.
        NXPPush.setPushServiceVersion(1);
        fromTerms(false, false);
        assertEquals(true, user.get("pushAd"));
        // With the push agreement skipped, even true/true stores pushAd false.
        NPOptionManager.getInstance().getOptions().setSkipPushAgree(true);
        fromTerms(true, true);
        assertEquals(false, user.get("pushAd"));
        NPOptionManager.getInstance().getOptions().setSkipPushAgree(false);
        // Back in KR with the skip off, ad false is stored as given under version 1.
        preference.setCountry("KR");
        fromTerms(false, true);
        assertEquals(false, user.get("pushAd"));
    }

    /**
     * Every named switch must start unchecked, is turned on, and then the positive button saves.
     * The last switch is returned so the caller can check its label.
     */
    private Switch turnOnAndSave(String... tags) {
        AlertDialog dialog = (AlertDialog) shown();
        Switch view = null;
        for (String tag : tags) {
            view = dialog.getWindow().getDecorView().findViewWithTag(tag);
            assertFalse(view.isChecked());
            view.setChecked(true);
        }
        dialog.getButton(BUTTON_POSITIVE).performClick();
        return view;
    }

    @Test
    public void settingsScreensSave() throws Exception {
        NXPPush.setPushServiceVersion(1);
        // The dialog is operated inside the consumer, after the show call and before call() starts
        // waiting for the saved result.
        NXToyResult saved = call(l -> {
            policyManager.showPushNSmsSetting(activity, "Alerts", "Push", "Texts", l);
            // The sms switch carries the third label passed in.
            assertEquals("Texts", turnOnAndSave("sms").getText().toString());
        });
        assertEquals(ShowPushNSMSSetting.getValue(), saved.requestTag);
        assertEquals(true, user.get("pushSms"));
        assertUnsupported(ShowPushMenu.getValue(), call(l -> policyManager.showPolicySettings(activity, l)));

        NXPPush.setPushServiceVersion(2);
        // Under version 2 the no-label form is rejected with the ShowPushNSMSSetting tag, and the
        // labelled form with the OffPush tag.
        assertUnsupported(ShowPushNSMSSetting.getValue(), call(l -> policyManager.showPushNSmsSetting(activity, l)));
        assertUnsupported(OffPush.getValue(), call(l -> policyManager.showPushNSmsSetting(activity, "A", "B", "C", l)));
        NXToyResult menu = call(l -> {
            policyManager.showPolicySettings(activity, l);
            turnOnAndSave("night");
        });
        assertEquals(ShowPushMenu.getValue(), menu.requestTag);
        // Turning on only night saves night as false, matching the ad-off rule above. sms stays
        // true from the version 1 save.
        assertEquals("NXPPushPolicies{ad=false, night=false, sms=true}", read());
        call(l -> {
            policyManager.showPolicySettings(activity, l);
            turnOnAndSave("ad", "night");
        });
        assertSwitches(true, true);
    }
}
