package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyManagerTest extends PolicyTestBase
{
    private static final String NUMBER = "01012345678";
    private static final String[] PHONE_STATE = {Manifest.permission.READ_PHONE_STATE};

    private boolean koreaPolicyListed() throws InterruptedException
    {
        NXToyPolicyResult v1 = call(l -> policyManager.getPolicyListV1(activity, NXPPolicyManager.TYPE_POLICY_TERMS, l));
        NXToyGetPolicyListResult v2 = call(l -> policyManager.getPolicyListV2(activity, l));
        boolean inV2 = false;
        for (NXPPolicy policy : v2.result.policyList) inV2 |= policy.getType() == NXPPolicyManager.CODE_POLICY_TYPE_PHONE_NUMBER;
        assertEquals(inV2, !v1.result.policy.isEmpty());
        return inV2;
    }

    @Test
    public void policyListsGoBySimCodesAndValidatePolicyAnswersItsCode() throws Exception
    {
        sim("45005", null);
        assertTrue(koreaPolicyListed());
        sim("450ab", null);
        assertFalse(koreaPolicyListed());
        sim("", null);
        assertFalse(koreaPolicyListed());

        Map<String, Object> data = new HashMap<>();
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, NUMBER);
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        NXToyValidatePolicyResult validated = call(l -> policyManager.validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, l));
        assertEquals(NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER, validated.result.code);
        assertEquals(NUMBER, user.get("phone"));
    }

    @Test
    public void emailPolicyPutGetDelete() throws Exception
    {
        NXToyEmailPolicyResult put = call(l -> policyManager.putEmailPolicy("a@mail.example", l));
        assertEquals("a@mail.example", user.get("email"));
        NXToyEmailPolicyResult get = call(policyManager::getEmailPolicy);
        NXToyEmailPolicyResult delete = call(l -> policyManager.deleteEmailPolicy("a@mail.example", l));
        assertFalse(user.containsKey("email"));
        assertEquals(NXToyRequestTag.PutEmailPolicy.getValue(), put.requestTag);
        assertEquals(NXToyRequestTag.GetEmailPolicy.getValue(), get.requestTag);
        assertEquals(NXToyRequestTag.DeleteEmailPolicy.getValue(), delete.requestTag);
        for (NXToyEmailPolicyResult r : Arrays.asList(put, get, delete)) assertEquals(NXPPolicyManager.CODE_POLICY_TYPE_EMAIL, r.result.policy.getType());
    }

    @Test
    public void phoneNumberPolicyUnderV1AndV2() throws Exception
    {
        for (int version = 1; version <= 2; version++)
        {
            preference.setPolicyApiVer(version);
            call(l -> policyManager.putPhoneNumberPolicy(NUMBER, l));
            assertEquals(NUMBER, user.get("phone"));
            NXToyResult got = call(l -> policyManager.getPhoneNumberPolicy(activity, NUMBER, l));
            if (version == 1) assertEquals(NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER, ((NXToyValidatePolicyResult) got).result.code);
            else assertEquals(NUMBER, ((NXToyPhoneNumberResult) got).result.phoneNumber);
            call(l -> policyManager.deletePhoneNumberPolicy(NUMBER, l));
            assertFalse(user.containsKey("phone"));
        }
    }

    /** Consents, confirms the dialog and answers the permission request. */
    private List<NXToyResult> collect(boolean grant) throws InterruptedException
    {
        List<NXToyResult> results = new ArrayList<>();
        policyManager.setPersonalInformationConsingenmentState(activity, 1, results::add);
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_number_collection_policy_confirm).performClick();
        assertEquals(100001, shadowOf(activity).getLastRequestedPermission().requestCode);
        phonePermission(grant);
        activity.onRequestPermissionsResult(100001, PHONE_STATE, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return results;
    }

    @Test
    public void phoneNumberCollectionPutsTheNumberOrEndsInDenialOrNoNumber() throws Exception
    {
        sim("45005", NUMBER);
        List<NXToyResult> results = collect(true);
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0).errorCode);
        assertEquals(NUMBER, user.get("phone"));
        assertEquals(1, ((Number) user.get("phoneTermsAgree")).intValue());

        List<NXToyResult> denied = collect(false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(denied.isEmpty());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> !denied.isEmpty());
        assertEquals(NXToyErrorCode.PERMISSION_DENIED.getCode(), denied.get(0).errorCode);
        assertFalse(user.containsKey("phone"));

        sim("45005", null);
        phonePermission(true);
        NXToyResult noNumber = call(l -> policyManager.setPersonalInformationConsingenmentState(activity, 1, l));
        assertEquals(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), noNumber.errorCode);
    }

    private static NXToyTerm term(int id, int agree)
    {
        NXToyTerm term = new NXToyTerm();
        term.termID = id;
        term.isAgree = agree;
        return term;
    }

    @Test
    public void setAllEnabledPolicySetsPushEmailAndPhoneAndAnswersOnce() throws Exception
    {
        sim("45005", NUMBER);
        phonePermission(true);
        List<NXToyTerm> terms = Arrays.asList(term(3, 1), term(4, 0), term(6, 1), term(7, 1));
        List<NXToyResult> results = new ArrayList<>();
        policyManager.setAllEnabledPolicy(activity, terms, results::add);
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.phone_number_collection_policy_confirm).performClick();
        activity.onRequestPermissionsResult(100001, PHONE_STATE, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.await(() -> !results.isEmpty() && user.containsKey("email") && user.containsKey("pushAd"));
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).errorCode);
        assertEquals(NUMBER, user.get("phone"));
        assertEquals("player@mail.example", user.get("email"));
        assertEquals(true, user.get("pushAd"));
        assertEquals(false, user.get("pushNight"));
    }

    @Test
    public void fundsSettlementDialogsAndPut() throws Exception
    {
        sim("", null);
        NXToyResult noPolicy = call(l -> policyManager.showFundsSettlement(activity, "Sword", "$1", l));
        assertEquals(0, noPolicy.errorCode);
        assertNull(activity.getFragmentManager().findFragmentByTag("NPSettlementFundDialog"));

        sim("44010", null);
        List<NXToyResult> results = new ArrayList<>();
        policyManager.showFundsSettlement(activity, "Sword", "$1", results::add);
        click("NPSettlementFundDialog", "agree");
        TestSupport.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0).errorCode);
        assertEquals(NXToyRequestTag.GetPolicyList.getValue(), results.get(0).requestTag);
        assertEquals(true, user.get("fundsSettlement"));

        for (String button : new String[]{"ok", "cancel"})
        {
            List<NXToyResult> confirmed = new ArrayList<>();
            policyManager.showFundsSettlement(activity, "Sword", "$1", confirmed::add);
            click("NPSettlementFundItemConfirmDialog", button);
            TestSupport.await(() -> !confirmed.isEmpty());
            assertEquals(button.equals("ok") ? 0 : 9101, confirmed.get(0).errorCode);
        }

        preference.setPolicyApiVer(1);
        user.clear();
        NXToyValidatePolicyResult put = call(l -> policyManager.putFundsSettlementPolicy(activity, "sword", l));
        assertEquals(NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER, put.result.code);
        assertEquals(true, user.get("fundsSettlement"));
    }

    @Test
    public void smsEnabledOnlyInKoreaWithPermissionAndAgreedRegisteredNumber() throws Exception
    {
        sim("45005", NUMBER);
        preference.setCountry("US");
        NXToyGetSmsEnabledResult outside = call(l -> policyManager.getSmsEnabled(activity, l));
        assertEquals(0, outside.errorCode);
        assertFalse(outside.result.isEnable);

        preference.setCountry("KR");
        phonePermission(false);
        assertEquals(NXToyErrorCode.PERMISSION_DENIED.getCode(), ((NXToyResult) call(l -> policyManager.getSmsEnabled(activity, l))).errorCode);

        phonePermission(true);
        user.put("phone", NUMBER);
        assertFalse(((NXToyGetSmsEnabledResult) call(l -> policyManager.getSmsEnabled(activity, l))).result.isEnable);
        user.put("agreedTerms", Collections.singletonList(7));
        NXToyGetSmsEnabledResult enabled = call(l -> policyManager.getSmsEnabled(activity, l));
        assertTrue(enabled.result.isEnable);
        assertEquals(NXToyRequestTag.GetSmsEnabled.getValue(), enabled.requestTag);
    }

    @Test
    public void agreementToastFillsGameNameAndDate() throws Exception
    {
        preference.setServiceTitle("Wildlands");
        policyManager.showAgreementToast(activity, "{%GAMENAME} agreed on {%DATE}");
        String expected = "Wildlands agreed on " + new SimpleDateFormat(NXPPolicyManager.DATE_FORMAT).format(new Date());
        TestSupport.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }
}
