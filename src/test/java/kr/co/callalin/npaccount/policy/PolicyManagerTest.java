/*
 * Tests NXPPolicyManager through PolicyTestBase's helpers: call passes a listener and returns its
 * answer, sim and phonePermission set the device state, shown gives the current dialog, and user
 * is the stored user data that the tests read back. The tests cover policy lists by SIM operator,
 * email and phone-number policies under both API versions, phone-number collection with its
 * permission request, setAllEnabledPolicy after the terms dialog, funds-settlement dialogs, the
 * SMS check and the agreement toast.
 */
package kr.co.callalin.npaccount.policy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

import kr.co.callalin.npaccount.auth.result.*;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.terms.NXPTermsManager;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.callalin.core.requestpostman.constants.NXToyErrorCode.*;
import static com.callalin.core.requestpostman.constants.NXToyRequestTag.*;
import static kr.co.callalin.npaccount.policy.NXPPolicyManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyManagerTest extends PolicyTestBase {
    private static final String NUMBER = "01012345678";

    /**
     * Asks both list APIs and requires them to agree: V2 lists the phone-number policy exactly
     * when V1's policy list is non-empty.
     */
    private boolean koreaPolicyListed() throws InterruptedException {
        NXToyPolicyResult v1 = call(l -> policyManager.getPolicyListV1(activity, TYPE_POLICY_TERMS, l));
        NXToyGetPolicyListResult v2 = call(l -> policyManager.getPolicyListV2(activity, l));
        boolean inV2 = false;
        for (NXPPolicy policy : v2.result.policyList) inV2 |= policy.getType() == CODE_POLICY_TYPE_PHONE_NUMBER;
        assertEquals(inV2, !v1.result.policy.isEmpty());
        return inV2;
    }

    @Test
    public void policyListsBySimCodesAndValidate() throws Exception {
        // "45005" lists the policy. "450ab" and an empty code do not.
        sim("45005", null);
        assertTrue(koreaPolicyListed());
        sim("450ab", null);
        assertFalse(koreaPolicyListed());
        sim("", null);
        assertFalse(koreaPolicyListed());

        Map<String, Object> data = new HashMap<>();
        data.put(CODE_VALIDATE_POLICY_DATA_PHONE, NUMBER);
        data.put(CODE_VALIDATE_POLICY_DATA_METHOD, CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        // A PUT of the phone number answers CODE_POLICY_NONE_TARGET_USER yet still stores the
        // number.
        assertEquals(CODE_POLICY_NONE_TARGET_USER, ((NXToyValidatePolicyResult) call(l -> policyManager.validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, l))).result.code);
        assertEquals(NUMBER, user.get("phone"));
    }

    @Test
    public void emailPolicyPutGetDelete() throws Exception {
        NXToyEmailPolicyResult put = call(l -> policyManager.putEmailPolicy("a@m.example", l));
        assertEquals("a@m.example", user.get("email"));
        NXToyEmailPolicyResult get = call(policyManager::getEmailPolicy);
        NXToyEmailPolicyResult delete = call(l -> policyManager.deleteEmailPolicy("a@m.example", l));
        assertFalse(user.containsKey("email"));
        assertEquals(PutEmailPolicy.getValue(), put.requestTag);
        assertEquals(GetEmailPolicy.getValue(), get.requestTag);
        assertEquals(DeleteEmailPolicy.getValue(), delete.requestTag);
        // All three answers carry the email policy type, and each is tagged with its own request
        // tag.
        for (NXToyEmailPolicyResult r : Arrays.asList(put, get, delete)) assertEquals(CODE_POLICY_TYPE_EMAIL, r.result.policy.getType());
    }

    @Test
    public void phoneNumberPolicyUnderV1AndV2() throws Exception {
        // Under API version 1 the get answers with a validate result showing the none-target code.
        // Under version 2 it returns the stored number.
        for (int version = 1; version <= 2; version++) {
            preference.setPolicyApiVer(version);
            call(l -> policyManager.putPhoneNumberPolicy(NUMBER, l));
            assertEquals(NUMBER, user.get("phone"));
            NXToyResult got = call(l -> policyManager.getPhoneNumberPolicy(activity, NUMBER, l));
            if (version == 1) assertEquals(CODE_POLICY_NONE_TARGET_USER, ((NXToyValidatePolicyResult) got).result.code);
            else assertEquals(NUMBER, ((NXToyPhoneNumberResult) got).result.phoneNumber);
            call(l -> policyManager.deletePhoneNumberPolicy(NUMBER, l));
            assertFalse(user.containsKey("phone"));
        }
    }

    /**
     * The confirm button requests permission with code 100001. The shadow's grant is set before
     * the result is delivered, so the manager sees a permission state that matches the answer.
     */
    private void confirmAndAnswer(boolean grant) {
        shown().findViewById(R.id.phone_number_collection_policy_confirm).performClick();
        assertEquals(100001, shadowOf(activity).getLastRequestedPermission().requestCode);
        phonePermission(grant);
        activity.onRequestPermissionsResult(100001, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void phoneNumberCollectionPutsOrFails() throws Exception {
        sim("45005", NUMBER);
        assertEquals(0, ((NXToyResult) call(l -> {
            policyManager.setPersonalInformationConsingenmentState(activity, 1, l);
            confirmAndAnswer(true);
        })).errorCode);
        assertEquals(NUMBER, user.get("phone"));

        List<NXToyResult> denied = new ArrayList<>();
        // A denial does not answer at once: the listener is only called after OK is pressed on the
        // following dialog, and then with PERMISSION_DENIED.
        policyManager.setPersonalInformationConsingenmentState(activity, 1, denied::add);
        confirmAndAnswer(false);
        assertTrue(denied.isEmpty());
        ((AlertDialog) shown()).getButton(BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !denied.isEmpty());
        assertEquals(PERMISSION_DENIED.getCode(), denied.get(0).errorCode);
        assertFalse(user.containsKey("phone"));

        // Permission is granted but the SIM has no number, so the answer is
        // FAILED_GET_PHONE_NUMBER.
        sim("45005", null);
        phonePermission(true);
        assertEquals(FAILED_GET_PHONE_NUMBER.getCode(), ((NXToyResult) call(l -> policyManager.setPersonalInformationConsingenmentState(activity, 1, l))).errorCode);
    }

    /** The pre-agreement dialog of the stand-in's terms, every term ticked or only the required ones, then setAllEnabledPolicy with the session's terms. */
    private List<NXToyResult> agreeThenSetAllEnabledPolicy(boolean all, boolean collectPhone) throws InterruptedException {
        assertEquals(0, ((NXToyResult) call(l -> {
            NXPTermsManager.getInstance().getTerms().showPreAgreement(activity, l);
            Dialog dialog = shown();
            LinearLayout list = dialog.findViewById(R.id.terms_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                CheckBox box = (CheckBox) list.getChildAt(i);
                // A box is ticked when every term is wanted or when its term's isOptional is -1.
                box.setChecked(all || ((NXToyTerm) box.getTag()).isOptional == -1);
            }
            dialog.findViewById(R.id.terms_agree_btn).performClick();
        })).errorCode);
        List<NXToyResult> results = new ArrayList<>();
        policyManager.setAllEnabledPolicy(activity, NXToySessionManager.getInstance().getSession().getLoginTermsList(), results::add);
        if (collectPhone) confirmAndAnswer(true);
        // Waits for an answer and the pushAd key. The extra 300 ms and idle give a late second
        // answer time to land, so callers can check that exactly one arrived.
        TestSupport.await(() -> !results.isEmpty() && user.containsKey("pushAd"));
        Thread.sleep(300);
        TestSupport.idle();
        return results;
    }

    @Test
    public void setAllEnabledPolicyFollowsTheAgreedTermsAndAnswersOnce() throws Exception {
        sim("45005", NUMBER);
        phonePermission(true);
        preference.setTermsApiVer("2");
        user.put("email", "p@m.example");
        // With every term agreed and the phone collected there is one answer. The number and
        // pushAd and pushNight are stored, and the existing email stays.
        List<NXToyResult> results = agreeThenSetAllEnabledPolicy(true, true);
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).errorCode);
        assertEquals(NUMBER, user.get("phone"));
        assertEquals("p@m.example", user.get("email"));
        assertEquals(true, user.get("pushAd"));
        assertEquals(true, user.get("pushNight"));

        // With only the required terms there is still one answer. The phone is removed, and the
        // email removal lands later, so the test awaits it.
        assertEquals(1, agreeThenSetAllEnabledPolicy(false, false).size());
        assertFalse(user.containsKey("phone"));
        TestSupport.await(() -> !user.containsKey("email"));
    }

    private NXToyResult funds(String button) throws InterruptedException {
        return call(l -> {
            policyManager.showFundsSettlement(activity, "Sword", "$1", l);
            // The dialog's buttons are found by their view tags: "agree", "ok" or "cancel".
            if (button != null) shown().getWindow().getDecorView().findViewWithTag(button).performClick();
        });
    }

    @Test
    public void fundsSettlementDialogsAndPut() throws Exception {
        // With no SIM code the call answers 0 and no dialog is shown.
        sim("", null);
        assertEquals(0, funds(null).errorCode);
        assertNull(ShadowDialog.getLatestDialog());

        // "44010" shows the dialog. agree answers with the GetPolicyList tag and stores
        // fundsSettlement, ok answers 0, and cancel answers 9101.
        sim("44010", null);
        NXToyResult agreed = funds("agree");
        assertEquals(0, agreed.errorCode);
        assertEquals(GetPolicyList.getValue(), agreed.requestTag);
        assertEquals(true, user.get("fundsSettlement"));
        assertEquals(0, funds("ok").errorCode);
        assertEquals(9101, funds("cancel").errorCode);

        // Under API version 1 with the user data cleared, the put answers the none-target code but
        // still stores the flag.
        preference.setPolicyApiVer(1);
        user.clear();
        NXToyValidatePolicyResult put = call(l -> policyManager.putFundsSettlementPolicy(activity, "sword", l));
        assertEquals(CODE_POLICY_NONE_TARGET_USER, put.result.code);
        assertEquals(true, user.get("fundsSettlement"));
    }

    private NXToyGetSmsEnabledResult sms() throws InterruptedException {
        return call(l -> policyManager.getSmsEnabled(activity, l));
    }

    @Test
    public void smsEnabledOnlyForAgreedKoreanNumber() throws Exception {
        sim("45005", NUMBER);
        // A non-KR country is disabled. KR without permission answers PERMISSION_DENIED. A stored
        // number without agreed term 7 is still disabled, and with it the check is enabled.
        preference.setCountry("US");
        assertFalse(sms().result.isEnable);
        preference.setCountry("KR");
        phonePermission(false);
        assertEquals(PERMISSION_DENIED.getCode(), sms().errorCode);

        phonePermission(true);
        user.put("phone", NUMBER);
        assertFalse(sms().result.isEnable);
        user.put("agreedTerms", Collections.singletonList(7));
        NXToyGetSmsEnabledResult enabled = sms();
        assertTrue(enabled.result.isEnable);
        assertEquals(GetSmsEnabled.getValue(), enabled.requestTag);
    }

    @Test
    public void agreementToastFillsGameNameAndDate() throws Exception {
        preference.setServiceTitle("Wildlands");
        // {%GAMENAME} becomes the service title and {%DATE} becomes today's date in DATE_FORMAT.
        // The toast is posted, so the test awaits it instead of reading it at once.
        policyManager.showAgreementToast(activity, "{%GAMENAME} agreed on {%DATE}");
        String expected = "Wildlands agreed on " + new SimpleDateFormat(DATE_FORMAT).format(new Date());
        TestSupport.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
