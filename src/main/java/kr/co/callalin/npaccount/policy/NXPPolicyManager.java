package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.mdev.android.util.NXTelephonyUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyDeleteEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyListRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyPutEmailPolicyRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidatePolicyRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPolicyListResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import kr.co.callalin.npaccount.auth.result.model.NXToyPolicy;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPFundsSettlementPolicyImplV2;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV1;
import kr.co.callalin.npaccount.policy.impl.NXPPhoneNumberPolicyImplV2;
import kr.co.callalin.npaccount.policy.interfaces.NXPFundsSettlementPolicy;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushErrorCode;
import kr.co.callalin.npaccount.push.NXPPushLog;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundDialog;
import kr.co.callalin.toy.android.ui.etc.NPSettlementFundItemConfirmDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPPolicyManager {

    /**
     * Pattern that showAgreementToast uses to format the current date before putting it in place
     * of the {%DATE} placeholder.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    // items ==========================================================================================================
    public final static int CODE_POLICY_NONE                                    = 2500;
    /**
     * getSmsEnabled reports SMS as enabled when a phone-number validation returns this code with
     * error code 0.
     */
    public final static int CODE_POLICY_NONE_TARGET_USER                        = 2501;
    public final static int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_YEARS            = 2502;
    public final static int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_UNDER_AGE        = 2503;
    public final static int CODE_POLICY_JAPAN_SETTLEMENT_FOUND_OVER_AGE         = 2504;
    /**
     * Sent as the validation code by setPersonalInformationConsingenmentState and getSmsEnabled.
     * getSmsEnabled also looks for it in the V1 policy list to find the phone collection policy.
     */
    public final static int CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER           = 2505;

    // types ==========================================================================================================
    public final static int CODE_POLICY_TYPE_PHONE_NUMBER  = 1;
    /**
     * Compared with NXPPolicy.getType in setAllEnabledPolicy, and stamped onto every email policy
     * result by the three email methods.
     */
    public final static int CODE_POLICY_TYPE_EMAIL         = 2;
    /**
     * setAllEnabledPolicy does not match this type, so funds settlement entries in the V2 list are
     * skipped by its loop.
     */
    public final static int CODE_POLICY_TYPE_FUNDS_SETTLEMTNT = 3;
    public final static int CODE_POLICY_TYPE_AD_PUSH       = 4;
    public final static int CODE_POLICY_TYPE_NIGHT_PUSH    = 5;

    /**
     * Keys of the data map passed to validatePolicy: the phone number, the method name, and the
     * isTermsAgree value that setPersonalInformationConsingenmentState fills with its state.
     */
    public final static String CODE_VALIDATE_POLICY_DATA_PHONE = "phone";
    public final static String CODE_VALIDATE_POLICY_DATA_METHOD = "method";
    public final static String CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE = "isTermsAgree";

    /**
     * Values stored under the method key. PUT records consent state; GET checks whether the phone
     * number is a target for SMS.
     */
    public final static String CODE_VALIDATE_POLICY_DATA_METHOD_PUT    = "put";
    public final static String CODE_VALIDATE_POLICY_DATA_METHOD_GET    = "get";
    public final static String CODE_VALIDATE_POLICY_DATA_METHOD_DELETE = "delete";

    // 요청 타입. 어떤 종류의 조회인지
    public final static String TYPE_POLICY_TERMS = "terms";
    /**
     * Passed as the type argument of getPolicyListV1. getSmsEnabled passes the literal "terms",
     * which equals TYPE_POLICY_TERMS.
     */
    public final static String TYPE_POLICY_PURCHASE = "purchase";

    /**
     * Three-way consent status returned by didAgreeAllTermsFormPolicy and read from
     * NXPPolicy.getStatus. NONE means the policy's terms are not all registered, or no policy came
     * back. AGREE and DISAGREE follow the isAgree flags.
     */
    public final static int POLICY_NONE = 0;
    public final static int POLICY_AGREE = 1;
    public final static int POLICY_DISAGREE = 2;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile NXPPolicyManager instance;

    private NXPPolicyManager() {
    }

    /**
     * Lazily creates the one instance under a class lock, checking again inside the lock so two
     * racing threads do not each build one. The class keeps no instance state; every method works
     * from other singletons and preferences.
     */
    public static NXPPolicyManager getInstance() {
        if (instance == null) {
            synchronized (NXPPolicyManager.class) {
                if (instance == null) {
                    instance = new NXPPolicyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns AGREE when the policy lists no terms. Returns NONE when any policy term ID is absent
     * from the registered terms, or when the registered list is empty. Returns DISAGREE when a
     * listed term's isAgree is not 1, and AGREE otherwise. Example: policy terms 10 and 11, with
     * registered 10 agreed and 11 set to 0, give DISAGREE. If 11 is not registered at all, the
     * result is NONE.
     */
    public int didAgreeAllTermsFormPolicy(List<NXToyTerm> registeredTerms, List<NXToyTerm> policyTerms) {
        if (policyTerms == null || policyTerms.isEmpty()) {
            return POLICY_AGREE;
        }

        // NXPTermsManager turns the registered list into a map keyed by termID, so each policy
        // term is found by ID instead of by a list scan.
        HashMap<Integer, NXToyTerm> termsMap = NXPTermsManager.getInstance().termsListToTermsMap(registeredTerms);

        // Must run before the loop: the loop dereferences termsMap.get without a null check, which
        // holds only because every policy term ID is known to be present here.
        if (!containAllTermsFromPolicy(termsMap, policyTerms)) {
            return POLICY_NONE;
        }

        for (NXToyTerm term : policyTerms) {
            // Only the exact value 1 counts as agreed; any other value, such as 0 or 2, makes the
            // first such term return DISAGREE.
            if (termsMap.get(term.termID).isAgree != 1) {
                return POLICY_DISAGREE;
            }
        }

        return POLICY_AGREE;
    }

    /**
     * Builds a typed policy request from the SIM's MCC and MNC and posts it. The postman's result
     * goes to the listener unchanged, and nothing happens when the listener is null.
     */
    public void getPolicyListV1(Context context, String type, final NPListener listener){

        String mccStr = NXTelephonyUtil.getMcc(context);
        String mncStr = NXTelephonyUtil.getMnc(context);
        int mcc;
        int mnc;

        try {
            // A missing code becomes 0. A non-numeric code throws, and the catch then resets both
            // values. Example: MCC "450" with MNC "ab" ends as mcc 0 and mnc 0, not 450 and 0.
            mcc = mccStr == null ? 0 : Integer.parseInt(mccStr);
            mnc = mncStr == null ? 0 : Integer.parseInt(mncStr);
        } catch (Exception e) {
            mcc = 0;
            mnc = 0;
        }

        // type is passed to the request as given; callers in this class pass "terms".
        NXToyGetPolicyRequest request = new NXToyGetPolicyRequest(mcc, mnc, type);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {

                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }



    /**
     * Same MCC/MNC parsing as getPolicyListV1, but posts the list request, which takes no type.
     * setAllEnabledPolicy reads its result as NXToyGetPolicyListResult.
     */
    public void getPolicyListV2(Context context, final NPListener listener){
        String mccStr = NXTelephonyUtil.getMcc(context);
        String mncStr = NXTelephonyUtil.getMnc(context);
        int mcc;
        int mnc;

        try {
            mcc = mccStr == null ? 0 : Integer.parseInt(mccStr);
            mnc = mncStr == null ? 0 : Integer.parseInt(mncStr);
        } catch (Exception e) {
            mcc = 0;
            mnc = 0;
        }

        NXToyGetPolicyListRequest request = new NXToyGetPolicyListRequest(mcc, mnc);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Posts a validation for one policy code with a key/value map built from the
     * CODE_VALIDATE_POLICY_DATA keys, and forwards the raw result.
     */
    public void validatePolicy(int code, Map<String, Object> data, final NPListener listener){

        NXToyValidatePolicyRequest request = new NXToyValidatePolicyRequest(code, data);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Posts the user's email. On completion it retags the result as PutEmailPolicy and gives it a
     * fresh email-typed policy. With a null listener the result is only logged;
     * processSetupPolicyWithEmailCollection relies on this when it deletes without a listener.
     */
    public void putEmailPolicy(String email, NPListener listener) {

        NXLog.debug("EmailPolicy V2(Put)");

        NXToyPutEmailPolicyRequest request = new NXToyPutEmailPolicyRequest(email);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                if (listener == null) {
                    NXLog.debug("EmailPolicy V2(Put) : listener is null");
                } else {
                    // The cast assumes the postman delivers an NXToyEmailPolicyResult for this
                    // request, error results included; any other type would throw inside the
                    // callback.
                    NXToyEmailPolicyResult castResult = (NXToyEmailPolicyResult)result;

                    castResult.requestTag = NXToyRequestTag.PutEmailPolicy.getValue();
                    // Replaces whatever policy the server result held with a new NXPPolicy. The
                    // listener sees only the type set here, so callers can tell email results
                    // apart by type and tag.
                    castResult.result.policy = new NXPPolicy();
                    castResult.result.policy.setType(CODE_POLICY_TYPE_EMAIL);

                    NXLog.debug("EmailPolicy V2(Put) : return result - " + result.toString());

                    listener.onResult(castResult);
                }
            }
        });
    }

    /**
     * Fetches the email policy state, then applies the same retagging (GetEmailPolicy) and
     * email-type stamping as putEmailPolicy before handing over the result.
     */
    public void getEmailPolicy(final NPListener listener) {

        NXLog.debug("EmailPolicy V2(Get)");

        NXToyGetEmailPolicyRequest request = new NXToyGetEmailPolicyRequest();
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                if (listener == null) {
                    NXLog.debug("EmailPolicy V2(Get) : listener is null");
                } else {
                    NXToyEmailPolicyResult castResult = (NXToyEmailPolicyResult)result;

                    castResult.requestTag = NXToyRequestTag.GetEmailPolicy.getValue();
                    castResult.result.policy = new NXPPolicy();
                    castResult.result.policy.setType(CODE_POLICY_TYPE_EMAIL);

                    NXLog.debug("EmailPolicy V2(Get) : return result - " + result.toString());

                    listener.onResult(castResult);
                }
            }
        });
    }

    /**
     * Removes the given email from the policy. It retags with DeleteEmailPolicy and stamps the
     * email type in the same way as the put and get methods.
     */
    public void deleteEmailPolicy(String email, NPListener listener) {

        NXLog.debug("EmailPolicy V2(Delete)");

        NXToyDeleteEmailPolicyRequest request = new NXToyDeleteEmailPolicyRequest(email);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                if (listener == null) {
                    NXLog.debug("EmailPolicy V2(Delete) : listener is null");
                } else {
                    NXToyEmailPolicyResult castResult = (NXToyEmailPolicyResult)result;

                    castResult.requestTag = NXToyRequestTag.DeleteEmailPolicy.getValue();
                    castResult.result.policy = new NXPPolicy();
                    castResult.result.policy.setType(CODE_POLICY_TYPE_EMAIL);

                    NXLog.debug("EmailPolicy V2(Delete) : return result - " + result.toString());

                    listener.onResult(castResult);
                }
            }
        });
    }

    /**
     * Delegates to the funds-settlement implementation for the current policy API version. The
     * wrapper listener only adds a null check before forwarding.
     */
    public void putFundsSettlementPolicy(Context context, String itemID, final NPListener listener) {
        createFundsSettlementPolicy().putPolicy(context, itemID, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if(listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Fetches the funds-settlement policy. When the terms still need agreeing, it shows the terms
     * dialog; when they are agreed, it shows an item confirmation dialog; otherwise it reports
     * straight back. Dialog outcomes go through localListener, while errors and the no-dialog
     * cases go to the caller directly. context must be an Activity because the dialogs are shown
     * on it.
     */
    public void showFundsSettlement(final Activity context, final String itemName, final String itemPrice, final NPListener listener) {

        NXLog.debug("showSettlementFund  itemName:" + itemName + "  itemPrice:" + itemPrice);

        // Receives dialog outcomes. Under policy API version 2 it overwrites their tag with
        // GetPolicyList before forwarding; under version 1 the dialog's own tag is kept.
        final NPListener localListener = new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                if(listener != null) {

                    if (getPolicyVersion() == 2) {
                        nxToyResult.requestTag = NXToyRequestTag.GetPolicyList.getValue();
                    }

                    listener.onResult(nxToyResult);
                }
            }
        };

        // Handles the server policy result and picks the path: error, no policy, DISAGREE, AGREE
        // or other.
        NPListener npListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                // Any non-zero error is replaced by a new NXToyResult that copies only the request
                // tag, so the caller does not receive the failed call's code or text.
                if (result.errorCode != 0) {
                    NXLog.debug("Method Name : showFundsSettlement : error result : " + result.toString());
                    NXToyResult r = new NXToyResult();
                    r.requestTag = result.requestTag;
                    if (listener != null) {
                        listener.onResult(r);
                    }
                } else {
                    // The cast happens only on success, where the implementation is expected to
                    // return a funds-settlement result.
                    NXToyFundsSettlementPolicyResult r = (NXToyFundsSettlementPolicyResult)result;

                    // A successful result without a policy is forwarded as is, with no dialog.
                    if (r.result.policy == null) {
                        if(listener != null) {
                            listener.onResult(result);
                        }
                    }
                    else {

                        NXPPolicy policy = r.result.policy;

                        // 약관 동의가 필요한 경우
                        if (policy.getStatus() == POLICY_DISAGREE) {
                            // DISAGREE: the settlement fund dialog shows the item with the
                            // policy's terms so the user can agree, and reports through
                            // localListener.
                            NPSettlementFundDialog settlementFundDialog = NPSettlementFundDialog.newInstance(context, itemName, itemPrice);
                            settlementFundDialog.setResultListener(localListener);
                            settlementFundDialog.setPolicyTerms(policy.getTermsList());
                            settlementFundDialog.showDialog(context, "NPSettlementFundDialog");
                        }
                        else if (policy.getStatus() == POLICY_AGREE) {

                            // AGREE: a confirmation dialog is shown instead. Cancel and success
                            // both reach localListener with the dialog's result, so the caller has
                            // to read the result to tell them apart.
                            NPSettlementFundItemConfirmDialog settlementFundItemConfirmDialog = NPSettlementFundItemConfirmDialog.newInstance(context, itemName, itemPrice);
                            settlementFundItemConfirmDialog.setResultListener(new NPSettlementFundItemConfirmDialog.NPSettlementFundItemConfirmListener() {
                                @Override
                                public void onCancel(NXToyResult nxToyResult) {
                                    if(localListener != null) {
                                        localListener.onResult(nxToyResult);
                                    }
                                }

                                @Override
                                public void onSuccess(NXToyResult nxToyResult) {
                                    if(localListener != null) {
                                        localListener.onResult(nxToyResult);
                                    }
                                }
                            });
                            settlementFundItemConfirmDialog.setPolicyTerms(policy.getTermsList());
                            settlementFundItemConfirmDialog.showDialog(context, "NPSettlementFundItemConfirmDialog");
                        }

                        // 약관 동의가 필요없는 경우
                        else {

                            // POLICY_NONE or any other status: a new result carrying only the
                            // request tag is reported, and no dialog appears.
                            NXToyResult settlementFoundNoPolicyResult = new NXToyResult();
                            settlementFoundNoPolicyResult.requestTag = result.requestTag;

                            if(listener != null) {
                                listener.onResult(settlementFoundNoPolicyResult);
                            }
                        }

                    }
                }
            }
        };

        // The implementation is picked again on each call, so a version change in preferences
        // applies to the next call.
        NXPFundsSettlementPolicy policy = createFundsSettlementPolicy();
        policy.getPolicy(context, npListener);
    }


    // phone
    public void getPhoneNumberPolicy(Activity context,
                                     String code,
                                     final NPListener listener) {

        // Each phone method builds a new versioned implementation per call and passes the caller's
        // listener straight through, with no wrapping or null check here.
        NXPPhoneNumberPolicy policy = createPhoneNumberPolicy();
        policy.getPolicy(context, code, listener);
    }

    public void putPhoneNumberPolicy(String code, final NPListener listener) {
        NXPPhoneNumberPolicy policy = createPhoneNumberPolicy();
        policy.putPolicy(code, listener);
    }

    public void deletePhoneNumberPolicy(String code, final NPListener listener) {
        NXPPhoneNumberPolicy policy = createPhoneNumberPolicy();
        policy.deletePolicy(code, listener);
    }



    /**
     * Version 1 selects V1. Any other stored value, including 0 or 3, selects V2.
     */
    private NXPFundsSettlementPolicy createFundsSettlementPolicy() {
        return getPolicyVersion() == 1 ? new NXPFundsSettlementPolicyImplV1() : new NXPFundsSettlementPolicyImplV2();
    }

    private NXPPhoneNumberPolicy createPhoneNumberPolicy() {
        return getPolicyVersion() == 1 ? new NXPPhoneNumberPolicyImplV1() : new NXPPhoneNumberPolicyImplV2();
    }

    /**
     * Read from the common preferences on every call, not cached in this class.
     */
    private int getPolicyVersion() {
        return NXToyCommonPreferenceController.getInstance().getPolicyApiVer();
    }

    /**
     * Loads the V2 policy list, sorts it by type, then configures push, email and phone collection
     * against the user's registered terms. An error result goes straight to the listener.
     * Otherwise the listener is called once, either by the phone step or with a code-0 result when
     * no phone policy exists.
     */
    public void setAllEnabledPolicy(final Activity activity, final List<NXToyTerm> registeredTerms, final NPListener listener){

        NPListener npListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                NXLog.debug("setAllEnabledPolicy - " + result.toString());

                // The cast comes before the error check, so error results must also be
                // NXToyGetPolicyListResult.
                NXToyGetPolicyListResult getPolicyListResult = (NXToyGetPolicyListResult)result;

                if (getPolicyListResult.errorCode != 0) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                } else {
                    NXPPolicy phoneNumberPolicy = null;
                    NXPPolicy emailPolicy = null;
                    NXPPolicy pushAdPolicy = null;
                    NXPPolicy pushNightPolicy = null;

                    // When several policies share a type, the last one in the list wins. Types
                    // other than phone, email, ad push and night push are ignored.
                    for (NXPPolicy policy : getPolicyListResult.result.policyList) {

                        int type = policy.getType();
                        if (type == CODE_POLICY_TYPE_PHONE_NUMBER) {
                            phoneNumberPolicy = policy;
                        }
                        else if (type == CODE_POLICY_TYPE_EMAIL) {
                            emailPolicy = policy;
                        }
                        else if (type == CODE_POLICY_TYPE_AD_PUSH) {
                            pushAdPolicy = policy;
                        }
                        else if (type == CODE_POLICY_TYPE_NIGHT_PUSH) {
                            pushNightPolicy = policy;
                        }
                    }

                    // push policy
                    processSetupPolicyWithPushReceiveAgreement(activity, registeredTerms, pushAdPolicy, pushNightPolicy);

                    // email collection
                    if (emailPolicy != null) {
                        // The push step already ran above, even with both push policies null. The
                        // email step runs only with an email policy, and its outcome never reaches
                        // the listener.
                        processSetupPolicyWithEmailCollection(activity, registeredTerms, emailPolicy);
                    }

                    // phone number collection
                    if (phoneNumberPolicy != null) {
                        // The phone step takes over the caller's listener and is responsible for
                        // calling it on every path.
                        processSetupPolicyWithPhoneNumberCollection(activity, registeredTerms, phoneNumberPolicy, listener);
                    }
                    else {
                        if (listener != null) {
                            // Reported as success (code 0, empty texts) whatever the push and
                            // email steps did, since neither of them reports here.
                            NXToyResult r = new NXToyResult(0, "", "");
                            listener.onResult(r);
                        }
                    }
                }
            }
        };

        // Entry point: everything above runs in the callback of the V2 list request.
        getPolicyListV2(activity, npListener);
    }

    /**
     * True only when both inputs are non-empty and every policy term ID is a key in the map.
     * Example: policy IDs 10 and 11 against keys 10, 11 and 12 give true; against key 10 alone
     * they give false.
     */
    private boolean containAllTermsFromPolicy(HashMap<Integer, NXToyTerm> registeredTermsMap, List<NXToyTerm> policyTerms) {
        if (policyTerms == null || policyTerms.isEmpty()) {
            return false;
        }

        if (registeredTermsMap == null || registeredTermsMap.isEmpty()) {
            return false;
        }

        for (NXToyTerm term : policyTerms) {

            if (!registeredTermsMap.containsKey(term.termID)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Records the consent state for Korean phone number collection with a PUT validation. After
     * that, if state is 1 and the SIM reports an MCC or MNC, it goes on to collect the phone
     * number. Otherwise it returns the validation result. The validation's error code is not
     * checked before deciding.
     */
    public void setPersonalInformationConsingenmentState(final Activity activity, final int state, final NPListener listener) {

        Map<String, Object> data = new HashMap<>();
        // The phone field is sent empty; this call carries only the method and the consent state.
        data.put(CODE_VALIDATE_POLICY_DATA_PHONE, "");
        data.put(CODE_VALIDATE_POLICY_DATA_METHOD, CODE_VALIDATE_POLICY_DATA_METHOD_PUT);
        data.put(CODE_VALIDATE_POLICY_DATA_IS_TERMS_AGREE, state);

        validatePolicy(CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                String mnc = NXTelephonyUtil.getMnc(activity);
                String mcc = NXTelephonyUtil.getMcc(activity);

                // Collection is skipped only when both codes are missing, as judged by
                // NXStringUtil.isNull; one present code is enough to continue.
                if (NXStringUtil.isNull(mnc) && NXStringUtil.isNull(mcc)) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
                else {
                    // Any state other than 1, e.g. 0 or 2, returns the validation result. State 1
                    // hands the listener to the collection flow, whose result replaces the
                    // validation result.
                    if (state != 1) {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                    else {
                        processPhoneNumberCollectionFromTerms(activity, listener);
                    }
                }
            }
        });
    }

    /**
     * Works out the ad and night push settings from their policies' terms and applies them through
     * the push service. Push version 1 always writes the settings. Later versions write them only
     * when the push server reports the user is not registered, so existing choices stay. Agreement
     * toasts follow a successful write.
     */
    private void processSetupPolicyWithPushReceiveAgreement(final Activity activity, List<NXToyTerm> registeredTerms, final NXPPolicy pushAdPolicy, final NXPPolicy pushNightPolicy) {

        int adPushPolicyStatus = getPushPolicyStatus(registeredTerms, pushAdPolicy);
        int nightPushPolicyStatus = getPushPolicyStatus(registeredTerms, pushNightPolicy);

        // Only DISAGREE turns a setting off, so a null policy (NONE) defaults to on. Example: ad
        // AGREE and night NONE give true and true before the Korea and night-needs-ad rules below.
        final boolean isAdPushStatus = (adPushPolicyStatus == NXPPolicyManager.POLICY_DISAGREE) ? false : true;
        final boolean isNightPushStatus = (nightPushPolicyStatus == NXPPolicyManager.POLICY_DISAGREE) ? false : true;

        // One object is shared by the setup code and the callback. The callback reads the enabled
        // flags as they stand after the write, including any night flag setPushPolicy switched
        // off.
        final NXPPushPolicies pushPolicies = new NXPPushPolicies();

        // Toasts appear only after a successful write and only for a policy that has toast text
        // and ended up enabled; errors are silent.
        final NPListener setPushPolicyListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode == 0) {
                    // shouldDisplayToast checks for null first, so a missing policy never reaches
                    // getAgreeToast.
                    if (shouldDisplayToast(pushAdPolicy) && pushPolicies.getAdPolicy().isEnabled()) {
                        showAgreementToast(activity, pushAdPolicy.getAgreeToast());
                    }

                    if (shouldDisplayToast(pushNightPolicy) && pushPolicies.getNightPolicy().isEnabled()) {
                        showAgreementToast(activity, pushNightPolicy.getAgreeToast());
                    }
                }
            }
        };

        // Version 1 writes both flags without first reading the current registration, so earlier
        // user choices are overwritten.
        if (NXPPush.getPushServiceVersion() == 1) {
            pushPolicies.setEnableAdPolicy(isAdPushStatus);
            pushPolicies.setEnableNightPolicy(isNightPushStatus);
            NXPPush.setPolicy(activity, pushPolicies, setPushPolicyListener);
        }
        else {
            // Only the NotRegisteredNpsn result leads to a write. Success and other errors leave
            // the server settings as they are, and nothing is toasted.
            NXPPush.getPolicy(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                        boolean fixedNightPush = isNightPushStatus;
                        // POLICY_NONE means no night push policy came back (getPushPolicyStatus gives
                        // it only for a null policy). In Korea that turns night push off instead of
                        // the default on.
                        if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea && nightPushPolicyStatus == POLICY_NONE) {
                            fixedNightPush = false;
                        }
                        pushPolicies.setEnableAdPolicy(isAdPushStatus);
                        pushPolicies.setEnableNightPolicy(fixedNightPush);

                        // Night push depends on ad push. Example: ad DISAGREE with night AGREE
                        // ends with both off.
                        if (!pushPolicies.getAdPolicy().isEnabled()) {
                            pushPolicies.setEnableNightPolicy(false);
                        }

                        NXLog.debug("Push setting info : " + pushPolicies.toString());
                        // Goes through setPushPolicy, which for version 2 and up applies the
                        // night-needs-ad rule again before calling NXPPush.
                        setPushPolicy(activity, pushPolicies, setPushPolicyListener);
                    }
                }
            });
        }
    }

    /**
     * Email collection follows one rule chain: no session or email does nothing, terms not agreed
     * deletes, any status but POLICY_NONE skips, POLICY_NONE puts.
     */
    private void processSetupPolicyWithEmailCollection(final Activity activity, List<NXToyTerm> registeredTerms, final NXPPolicy emailPolicy) {
        // Read once and captured, so the success log uses the same session even if it changes
        // during the request.
        final NXToySession session = NXToySessionManager.getInstance().getSession();

        if (session == null) {
            NXLog.debug("Email collection status : session is null");
        }
        else if (NXStringUtil.isNull(session.getEmailId())) {
            NXLog.debug("Email collection status : email is null");
        }
        else if (didAgreeAllTermsFormPolicy(registeredTerms, emailPolicy.getTermsList()) != NXPPolicyManager.POLICY_AGREE) {
            // Covers both DISAGREE and NONE, so terms missing from the registered list also remove
            // the email. No listener is given; deleteEmailPolicy only logs the result.
            NXLog.debug("Email collection status : delete emailID : " + session.getEmailId());
            deleteEmailPolicy(session.getEmailId(), null);
        }
        else if (emailPolicy.getStatus() != POLICY_NONE) {
            // Any status but POLICY_NONE skips the put; only POLICY_NONE sends the email.
            NXLog.debug("Email collection status : " + emailPolicy.getStatus());
        }
        else {

            NPListener putEmailPolicyListener = new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    NXLog.debug("Email collection status : success emailID : " + session.getEmailId());

                    // The toast needs error code 0 and non-empty agreement text.
                    if (result.errorCode == 0) {
                        if (shouldDisplayToast(emailPolicy)) {
                            showAgreementToast(activity, emailPolicy.getAgreeToast());
                        }
                    }
                }
            };

            putEmailPolicy(session.getEmailId(), putEmailPolicyListener);
        }
    }


    /**
     * Decides the phone step for setAllEnabledPolicy. If the terms are not agreed, it deletes the
     * number when permission allows. A status other than NONE means there is nothing to do. NONE
     * starts collection. The listener is called once on every path.
     */
    private void processSetupPolicyWithPhoneNumberCollection(Activity activity, List<NXToyTerm> registeredTerms, final NXPPolicy phoneNumberPolicy, final NPListener listener) {
        // Used for the skip paths. It carries code 0 and empty texts, so by code alone the caller
        // cannot tell a skip from a success.
        NXToyResult resultFail = new NXToyResult(0, "", "");
        if (didAgreeAllTermsFormPolicy(registeredTerms, phoneNumberPolicy.getTermsList()) != NXPPolicyManager.POLICY_AGREE) {
            // Any result but AGREE, including NONE for unregistered terms, tries a delete. The
            // delete needs the device number, so READ_PHONE_STATE is checked first; without it,
            // nothing is deleted.
            boolean checkGrantedPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);

            if (!checkGrantedPermission) {
                NXLog.debug("Phone number collection status : not used permission : " + checkGrantedPermission);
                if (listener != null) {
                    listener.onResult(resultFail);
                }
            }
            else {
                // The number is read here for the request and read again when logging in the
                // callback.
                deletePhoneNumberPolicy(NXTelephonyUtil.getPhoneNumber(activity), new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        NXLog.debug("Phone number collection status : delete phone number : " + NXTelephonyUtil.getPhoneNumber(activity));

                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        }
        else if (phoneNumberPolicy.getStatus() != POLICY_NONE) {
            // AGREE terms with a non-NONE status need no collection; the status is logged and the
            // listener gets the code-0 result.
            NXLog.debug("Phone number collection status : " + phoneNumberPolicy.getStatus());
            if (listener != null) {
                listener.onResult(resultFail);
            }
        }
        else {
            // Runs the full collection flow. The toast appears only on code 0, but the listener is
            // called with the result whatever its code.
            processPhoneNumberCollectionFromTerms(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    NXLog.debug("Phone number collection status : success");

                    if (result.errorCode == 0) {
                        if (shouldDisplayToast(phoneNumberPolicy)) {
                            showAgreementToast(activity, phoneNumberPolicy.getAgreeToast());
                        }
                    }

                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
        }
    }

    /**
     * Shows the confirmation dialog, asks for READ_PHONE_STATE, reads the number, then either puts
     * it, deletes the policy on denial, or reports FAILED_GET_PHONE_NUMBER. It skips straight to
     * that failure when permission is already granted, no number can be read and the stored
     * per-user flag is false.
     */
    private void processPhoneNumberCollectionFromTerms(final Activity activity, final NPListener listener) {
        // The user id is captured at the start, so the flag written later in the callback belongs
        // to this user even if the session changes.
        final long currentNpsn = NXToySessionManager.getInstance().getSession().getNpsn();
        final NPListener collectPhoneNumberResultListener = new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                NXLog.debug("collectPhoneNumber Result : " + result.toString());
                NPListener deletePhoneNumberPolicyListener = new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        if (listener != null) {
                            NXToyResult r = new NXToyResult(NXToyErrorCode.PERMISSION_DENIED.getCode(), "", "");
                            listener.onResult(r);
                        }
                    }
                };

                // On denial the policy is deleted with an empty number. The listener then gets
                // PERMISSION_DENIED whatever the delete returned.
                if (result.errorCode == NXToyErrorCode.PERMISSION_DENIED.getCode()) {
                    deletePhoneNumberPolicy("", deletePhoneNumberPolicyListener);
                } else {
                    // Every non-denial result is cast to NXToyPhoneNumberResult.
                    // setPhoneNumberPolicyFromTerms builds one for both the success and the
                    // FAILED_GET_PHONE_NUMBER cases.
                    NXToyPhoneNumberResult phoneNumberResult = (NXToyPhoneNumberResult) result;
                    String phoneNumber = phoneNumberResult.result.phoneNumber;

                    if (NXStringUtil.isNull(phoneNumber)) {
                        NXLog.debug("Not found phone number. errorText : " + result.errorText);
                        // Stores false for this user after the permission was granted but no
                        // number was found.
                        NXToyCommonPreferenceController.getInstance().setHasPhoneNumberFlag(currentNpsn, false);

                        if (listener != null) {
                            NXToyResult r = new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", "");
                            listener.onResult(r);
                        }
                    } else {
                        // The number is sent as the put code, and the put's result goes straight
                        // to the listener.
                        putPhoneNumberPolicy(phoneNumber, listener);
                    }
                }
            }
        };

        boolean checkGrantedPermission = NXRuntimePermissionManager.getInstance().checkGrantedPermission(activity, Manifest.permission.READ_PHONE_STATE);
        // Per-user flag read from preferences; collection writes false when a granted permission
        // still yields no number.
        boolean isCloseFlag = NXToyCommonPreferenceController.getInstance().getHasPhoneNumberFlag(currentNpsn);
        // The number is read only when the permission is held; otherwise an empty string stands
        // in.
        String phoneNumber = checkGrantedPermission == true ? NXTelephonyUtil.getPhoneNumber(activity) : "";

        // Fails at once only when all three hold. Example: permission granted, empty number and
        // flag false fail without a dialog. The same case with the flag true still shows the
        // dialog.
        if (isCloseFlag == false && checkGrantedPermission == true && NXStringUtil.isNull(phoneNumber) == true) {
            // 휴대전화 정보를 받아올 수 없는 듀얼 번호 등의 특수한 사용자 조건을 처리한다.
            if (listener != null) {
                NXToyResult r = new NXToyResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "", "");
                listener.onResult(r);
            }
        }
        else {
            // The dialog's single button is its only exit. Its result is ignored and always leads
            // on to the permission request.
            showPhonePermissionConfirmationDialog(activity, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    setPhoneNumberPolicyFromTerms(activity, collectPhoneNumberResultListener);
                }
            });
        }
    }

    /**
     * Builds the non-cancelable phone collection notice from a layout, with localized texts and a
     * bold middle message. It shows the notice on the UI thread so callers may run on any thread.
     * Pressing the button reports code 0 and closes it.
     */
    public void showPhonePermissionConfirmationDialog(final Activity activity, final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LayoutInflater inflator = activity.getLayoutInflater();
                View layout = inflator.inflate(R.layout.phone_number_collection_alert_dialog, null);

                Button button = layout.findViewById(R.id.phone_number_collection_policy_confirm);
                TextView msgTop = layout.findViewById(R.id.phone_number_collection_policy_msg_top);
                TextView msg = layout.findViewById(R.id.phone_number_collection_policy_msg);
                TextView msgBottom = layout.findViewById(R.id.phone_number_collection_policy_msg_bottom);

                msgTop.setText(localeManager.getString(R.string.npres_phone_number_collection_policy_msg_top));
                msg.setText(localeManager.getString(R.string.npres_phone_number_collection_policy_msg));
                msg.setTypeface(msg.getTypeface(), Typeface.BOLD);
                msgBottom.setText(localeManager.getString(R.string.npres_phone_number_collection_policy_msg_bottom));
                button.setText(localeManager.getString(R.string.confirm));

                builder.setView(layout)
                        .setCancelable(false)
                        .create();

                // The shown dialog is kept so the click handler can dismiss it.
                final AlertDialog dialog = builder.show();

                button.setOnClickListener(new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // The listener runs before the dialog is dismissed, on the UI thread.
                        if (listener != null) {
                            NXToyResult result = new NXToyResult(0, "", "");
                            listener.onResult(result);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Requests READ_PHONE_STATE with code 100001, without an explanation screen. If granted, it
     * reports the device number as an NXToyPhoneNumberResult, or FAILED_GET_PHONE_NUMBER when the
     * number is empty. If denied, it shows an alert, and the listener hears PERMISSION_DENIED only
     * when a button of that alert is clicked.
     */
    public void setPhoneNumberPolicyFromTerms(final Activity activity, final NPListener listener) {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        final NXRuntimePermissionManager runtimePermissionManager = NXRuntimePermissionManager.getInstance();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        // Prepared before the request and used only by the denial alert. It fills errorText and
        // errorDetail with the same localized message.
        DialogInterface.OnClickListener permissionAlertDialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NXToyResult result = new NXToyResult();
                result.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                result.errorText = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                result.errorDetail = localeManager.getString(R.string.npres_runtime_permission_denied_msg);
                NXLog.debug(result.toString());
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        };

        // 100001 is the request code handed to the permission manager along with the listener.
        runtimePermissionManager.requestPermissionsWithoutExplanation(activity, permissions, 100001, new NXRuntimePermissionListener() {

            @Override
            public void onResult(int requestCode, String[] permissions, int[] grantResults) {

                // Only the first grant result counts. An empty array is treated as a denial, and
                // any first value other than PERMISSION_DENIED as a grant.
                if (grantResults.length >= 1 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    String phoneNumber = NXTelephonyUtil.getPhoneNumber(activity);
                    // Built before the number is checked; used only when the number is present.
                    NXToyPhoneNumberResult phoneNumberResult = new NXToyPhoneNumberResult(0, "success", "");
                    phoneNumberResult.result.phoneNumber = phoneNumber;

                    if (NXStringUtil.isNull(phoneNumber)) {
                        if (listener != null) {
                            NXToyResult r = new NXToyPhoneNumberResult(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), "Not found phone number", "");
                            listener.onResult(r);
                        }
                    }
                    else {
                        if (listener != null) {
                            listener.onResult(phoneNumberResult);
                        }
                    }
                } else {
                    // No result is reported here directly; the click listener above reports once
                    // the user answers the alert.
                    runtimePermissionManager.showPermissionAlert(activity, localeManager.getString(R.string.npres_runtime_permission_message_after), permissionAlertDialogClickListener);
                }
            }
        });
    }

    /**
     * Makes sure a push policy exists. Version 1 returns at once. For later versions, a
     * NotRegisteredNpsn answer leads to writing ad and night push as enabled, and other answers
     * change nothing. In every branch the listener gets a new NXToyResult, so codes from the get
     * or set calls are never passed on.
     */
    public void setDefaultPushPolicyIfNotRegistered(final Context applicationContext, final NPListener listener) {

        if (NXPPush.getPushServiceVersion() == 1) {
            if (listener != null) {
                listener.onResult(new NXToyResult());
            }
        }
        else {
            NXPPush.getPolicy(applicationContext, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    NXPPushLog.d("getPushPolicyResult: " + result);
                    // Code 0 means a policy is already registered, so it is left as is.
                    if (result.errorCode == 0) {
                        if (listener != null) {
                            listener.onResult(new NXToyResult());
                        }
                    }
                    else if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                        NPListener pushSetListener = new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if (listener != null) {
                                    listener.onResult(new NXToyResult());
                                }
                            }
                        };

                        // Default for unregistered users: both ad and night push on.
                        NXPPushPolicies policies = new NXPPushPolicies();
                        policies.setEnableAdPolicy(true);
                        policies.setEnableNightPolicy(true);
                        NXPPush.setPolicy(applicationContext, policies, pushSetListener);
                    }
                    else {
                        if (listener != null) {
                            listener.onResult(new NXToyResult());
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the policy set for the active push version from term flags and writes it directly
     * with NXPPush.setPolicy. It bypasses this class's setPushPolicy, so the night-needs-ad rule
     * is not applied. Example: Korea, version 2, ad false and night true are sent unchanged.
     */
    public void setPushPolicyFromTerms(Context context, boolean isActiveAdPushTerm, boolean isActiveNightPushTerm, final NPListener listener) {

        NXPPushPolicies pushPolicies;

        if (NXPPush.getPushServiceVersion() == 1) {
            pushPolicies = makeV1PushPolicies(isActiveAdPushTerm);
        }
        else {
            pushPolicies = makeV2PushPolicies(isActiveAdPushTerm, isActiveNightPushTerm);
        }

        NXPPush.setPolicy(context, pushPolicies, listener);
    }

    /**
     * Version 1 has only the ad flag. It is on unless the options ask to skip push agreement, and
     * in Korea it also needs the ad term. Example: skip off, Korea and an unagreed ad term give
     * off.
     */
    private NXPPushPolicies makeV1PushPolicies(boolean isAdPushActive) {
        boolean isActivePushAgree = !NPOptionManager.getInstance().getOptions().isSkipPushAgree();
        if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
            NXLog.debug("didAgreeAdPushTerms:" + isAdPushActive + "  optionPushAgreeEnabled:" + isActivePushAgree);
            // Outside Korea the term flag is ignored and only the option decides.
            isActivePushAgree = isActivePushAgree && isAdPushActive;
        }
        else {
            NXLog.debug("optionPushAgreeEnabled:" + isActivePushAgree);
        }

        NXPPushPolicies pushPolicies = new NXPPushPolicies();
        pushPolicies.setEnableAdPolicy(isActivePushAgree);

        return pushPolicies;
    }

    /**
     * Version 2 sets both flags from the terms in Korea. Elsewhere both are on, whatever the
     * arguments.
     */
    private NXPPushPolicies makeV2PushPolicies(boolean isAdPushActive, boolean isNightPushActive) {
        NXPPushPolicies pushPolicies = new NXPPushPolicies();

        if (NXToyLocaleManager.getInstance().getCountry() == NXLocale.COUNTRY.Korea) {
            NXLog.debug("didAgreeAdPushTerms:" + isAdPushActive + ", didAgreeNightPushTerms:" + isNightPushActive);
            pushPolicies.setEnableAdPolicy(isAdPushActive);
            pushPolicies.setEnableNightPolicy(isNightPushActive);
        }
        else {
            // Outside Korea the term arguments are not read at all.
            pushPolicies.setEnableAdPolicy(true);
            pushPolicies.setEnableNightPolicy(true);
        }

        return pushPolicies;
    }


    /**
     * Integer form for version 1 only: 1 means on, and any other value, e.g. 0 or 2, means off.
     * Later versions return UnSupportedVersionError without calling the push service.
     */
    public void setPushPolicy(Context applicationContext, int pushAgree, NPListener listener) {
        boolean isActivePushAgree = pushAgree == 1 ? true : false;

        if (NXPPush.getPushServiceVersion() == 1) {
            NXPPushPolicies pushPolicies = new NXPPushPolicies();
            pushPolicies.setEnableAdPolicy(isActivePushAgree);
            NXPPush.setPolicy(applicationContext, pushPolicies, listener);
        }
        else {
            // The error tag follows the requested value: OnPush for 1, OffPush otherwise.
            int tag = isActivePushAgree ? NXToyRequestTag.OnPush.getValue() : NXToyRequestTag.OffPush.getValue();
            NXPPushErrorCode errorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult result = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), tag);

            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * Set-based form for push version 2 and up. A null set is replaced by a new one, night push is
     * switched off unless ad push is present and enabled, and the set is written. Earlier versions
     * get UnSupportedVersionError with the SetPushPolicy tag.
     */
    public void setPushPolicy(Context applicationContext, NXPPushPolicies pushPolicies, NPListener listener) {

        if (NXPPush.getPushServiceVersion() >= 2) {
            if (pushPolicies == null) {
                NXLog.debug("Push policies are null");
                pushPolicies = new NXPPushPolicies();
            }

            NXPPushPolicy adPolicy = pushPolicies.getAdPolicy();
            // Example: ad disabled with night enabled is written as both off; a missing ad policy
            // also turns night off.
            if (adPolicy == null || adPolicy != null && !adPolicy.isEnabled()) {
                pushPolicies.setEnableNightPolicy(false);
            }

            // The caller's object is changed in place before the write, so callers holding it see
            // the forced night value.
            NXPPush.setPolicy(applicationContext, pushPolicies, listener);
        }
        else {
            // Returned synchronously with no push call.
            NXPPushErrorCode errorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult result = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), NXToyRequestTag.SetPushPolicy.getValue());

            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    /**
     * The push and SMS settings dialog exists only for push version 1. Any other version gets
     * UnSupportedVersionError tagged ShowPushNSMSSetting.
     */
    public void showPushNSmsSetting(final Activity activity, final NPListener listener) {
        if (NXPPush.getPushServiceVersion() != 1) {
            NXPPushErrorCode errorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult result = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), NXToyRequestTag.ShowPushNSMSSetting.getValue());

            if (listener != null) {
                listener.onResult(result);
            }
        } else {
            NXPPush.showPushSettingDialog(activity, null, listener);
        }

    }

    /**
     * Same as the plain overload, with custom title and button texts in an NXPPushMenuOption. Its
     * error result is tagged OffPush instead of ShowPushNSMSSetting.
     */
    public void showPushNSmsSetting(final Activity activity, String title, String setPushBtnTitle, String setSmsBtnTitle, final NPListener listener) {
        if (NXPPush.getPushServiceVersion() != 1) {
            NXPPushErrorCode errorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult result = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), NXToyRequestTag.OffPush.getValue());

            if (listener != null) {
                listener.onResult(result);
            }
        } else {
            NXPPush.showPushSettingDialog(activity, new NXPPushMenuOption(title, setPushBtnTitle, setSmsBtnTitle), listener);
        }
    }

    /**
     * Opposite gate to showPushNSmsSetting: needs push version 2 or later and opens the same
     * dialog with no menu option. Earlier versions get the error tagged ShowPushMenu.
     */
    public void showPolicySettings(final Activity activity, final NPListener listener) {

        if (NXPPush.getPushServiceVersion() < 2) {
            NXPPushErrorCode errorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult result = new NXToyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage(), NXToyRequestTag.ShowPushMenu.getValue());

            if (listener != null) {
                listener.onResult(result);
            }
        }
        else {
            NXPPush.showPushSettingDialog(activity, null, listener);
        }
    }

    /**
     * Returns the user's push settings. Not-logged-in users and push versions below 2 get errors.
     * An unregistered user gets a success with both settings off instead of the server's
     * NotRegisteredNpsn error.
     */
    public void getPushPolicy(Context context, final NPListener listener) {
        // A session of type LoginTypeNotLogined gets code 5001 with the GetPushPolicy tag before
        // the push version is checked.
        if (NXToySessionManager.getInstance().getSession().getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
            NXToyResult result = new NXToyGetPushPolicyResult(5001, "not logged in user", "not logged in user");
            result.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

            if (listener != null) {
                listener.onResult(result);
            }
        }
        else if (NXPPush.getPushServiceVersion() < 2) {
            NXPPushErrorCode errorCode = NXPPushErrorCode.UnSupportedVersionError;
            NXToyResult result = new NXToyGetPushPolicyResult(errorCode.getValue(), errorCode.getMessage(), errorCode.getMessage());
            result.requestTag = NXToyRequestTag.GetPushPolicy.getValue();

            if (listener != null) {
                listener.onResult(result);
            }
        }
        else {
            NXPPush.getPolicy(context, new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // The unregistered case becomes code 0 with empty texts and both flags off.
                    // This is unlike setDefaultPushPolicyIfNotRegistered, which turns them on. The
                    // cast expects NXPPush to return an NXToyGetPushPolicyResult here.
                    if (result.errorCode == NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                        NXToyGetPushPolicyResult pushPolicy = (NXToyGetPushPolicyResult)result;
                        pushPolicy.errorCode = 0;
                        pushPolicy.errorText = "";
                        pushPolicy.errorDetail = "";

                        NXPPushPolicies policies = new NXPPushPolicies();
                        policies.setEnableAdPolicy(false);
                        policies.setEnableNightPolicy(false);
                        pushPolicy.result.policies = policies;

                        if (listener != null) {
                            listener.onResult(pushPolicy);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports whether SMS is enabled. It starts from false with code 0. Outside Korea it returns
     * false. Without READ_PHONE_STATE it returns PERMISSION_DENIED. Otherwise it looks for an
     * agreed phone collection policy in the V1 terms list and validates the device number with
     * GET. It is true only when that returns CODE_POLICY_NONE_TARGET_USER.
     */
    public void getSmsEnabled(final Activity activity, final NPListener listener) {
        // One result object is captured by both nested callbacks. Each step overwrites its error
        // fields, so the caller sees the last step that ran.
        final NXToyGetSmsEnabledResult getSmsEnabledResult = new NXToyGetSmsEnabledResult(0, "", "");
        getSmsEnabledResult.requestTag = NXToyRequestTag.GetSmsEnabled.getValue();
        getSmsEnabledResult.result.isEnable = false;

        final NXToyLocaleManager toyLocaleManager = NXToyLocaleManager.getInstance();
        // Non-Korea countries get isEnable false and code 0 with no network call.
        if (toyLocaleManager.getCountry() != NXLocale.COUNTRY.Korea) {
            if (listener != null) {
                listener.onResult(getSmsEnabledResult);
            }
            return;
        }

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        final NXRuntimePermissionManager runtimePermissionManager = NXRuntimePermissionManager.getInstance();

        // Checked before any request; a missing permission never reaches the server.
        if (runtimePermissionManager.checkGrantedPermission(activity, permissions[0])) {
            getPolicyListV1(activity, "terms", new NPListener() {
                @Override
                public void onResult(NXToyResult result) {
                    // The list result's error fields are copied first. If no agreed phone policy
                    // is found, they are what the caller gets.
                    getSmsEnabledResult.errorCode = result.errorCode;
                    getSmsEnabledResult.errorText = result.errorText;
                    getSmsEnabledResult.errorDetail = result.errorDetail;

                    // The cast comes before the error code check, so error results must also be
                    // NXToyPolicyResult.
                    NXToyPolicyResult policyResult = (NXToyPolicyResult)result;
                    boolean phoneNumberTermsAgreed = false;

                    if (result.errorCode == 0 && policyResult.result.policy != null) {
                        for (NXToyPolicy policy : policyResult.result.policy) {
                            // The first policy with the phone collection code and isTermsAgree
                            // exactly 1 settles it; later entries are not read.
                            if (policy.code == NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER && policy.isTermsAgree == 1) {
                                phoneNumberTermsAgreed = true;
                                break;
                            }
                        }
                    }

                    // Without agreed terms there is no validation, and isEnable stays false.
                    if (phoneNumberTermsAgreed) {
                        HashMap<String, Object> dataKoreaPolicy = new HashMap<>();
                        dataKoreaPolicy.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, NXTelephonyUtil.getPhoneNumber(activity));
                        dataKoreaPolicy.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_GET);
                        validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, dataKoreaPolicy, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                getSmsEnabledResult.errorCode = result.errorCode;
                                getSmsEnabledResult.errorText = result.errorText;
                                getSmsEnabledResult.errorDetail = result.errorDetail;

                                // Example: error code 0 with result code 2501 sets true. A code
                                // such as 2505, or any error, leaves it false with that error
                                // copied.
                                if (result.errorCode == 0 && ((NXToyValidatePolicyResult)result).result.code == NXPPolicyManager.CODE_POLICY_NONE_TARGET_USER) {
                                    getSmsEnabledResult.result.isEnable = true;
                                }

                                if (listener != null) {
                                    listener.onResult(getSmsEnabledResult);
                                }
                            }
                        });
                    }
                    else {
                        if (listener != null) {
                            listener.onResult(getSmsEnabledResult);
                        }
                    }
                }
            });
        } else {
            if (listener != null) {
                // errorDetail stays the empty string from the constructor. The fields are set only
                // when a listener exists to receive them.
                getSmsEnabledResult.errorCode = NXToyErrorCode.PERMISSION_DENIED.getCode();
                getSmsEnabledResult.errorText = toyLocaleManager.getString(R.string.npres_runtime_permission_denied_common_msg);
                listener.onResult(getSmsEnabledResult);
            }
        }
    }

    /**
     * A null policy gives NONE. Otherwise any answer but AGREE, including NONE for unregistered
     * terms, becomes DISAGREE. Example: ad policy terms missing from the registered list give
     * DISAGREE, which later turns ad push off.
     */
    private int getPushPolicyStatus(List<NXToyTerm> registeredTerms, NXPPolicy policy) {
        int status = POLICY_NONE;
        if (policy != null) {
            // The NONE-to-DISAGREE folding is why a present but unmatched policy switches push
            // off, while an absent policy leaves it on.
            status = didAgreeAllTermsFormPolicy(registeredTerms, policy.getTermsList()) == POLICY_AGREE ? POLICY_AGREE : POLICY_DISAGREE ;
            NXLog.debug("push policy status : " + status);
        }

        return status;
    }

    /**
     * A toast needs a policy with agreement text that NXStringUtil does not count as null.
     */
    private boolean shouldDisplayToast(NXPPolicy policy) {
        return policy != null && !NXStringUtil.isNull(policy.getAgreeToast());
    }

    /**
     * Fills the {%GAMENAME} and {%DATE} placeholders with the stored service title and today's
     * date in DATE_FORMAT, then shows a short toast on the main thread. Example: "{%GAMENAME}
     * {%DATE}" becomes the title, a space and the formatted date. A null or empty message skips
     * the replacement but is still posted.
     */
    public void showAgreementToast(final Context context, String message) {
        if (NXStringUtil.isNotNull(message)) {
            String titleForMessage = NXToyCommonPreferenceController.getInstance().getServiceTitle();
            String dateForMessage = NXDateUtil.getCurrentTimeFormat(DATE_FORMAT);

            // replace swaps every occurrence, so a placeholder used twice is filled twice.
            message = message.replace("{%GAMENAME}", titleForMessage);
            message = message.replace("{%DATE}", dateForMessage);
        }

        // Toast.makeText needs a thread with a Looper. The main looper supplies one, so the
        // method can be called from threads without a looper.
        Handler handler = new Handler(Looper.getMainLooper());

        // A final copy is needed because the posted Runnable cannot capture the reassigned
        // parameter.
        final String msg = message;

        // The toast shows later on the main thread, so this method returns before it appears.
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
