/*
 * Maps the phone number policy's get, put and delete onto one validatePolicy call under the Korea
 * phone number collection code. The number and the method name travel in a data map, so the three
 * public methods differ only in the method string.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API v1: the phone number goes through validatePolicy with the Korea collection code.
 */
public class NXPPhoneNumberPolicyImplV1 implements NXPPhoneNumberPolicy {
    @Override
    public void getPolicy(Activity activity, String code, NPListener listener) {
        validate(code, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_GET, listener);
    }

    @Override
    public void putPolicy(String code, NPListener listener) {
        validate(code, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_PUT, listener);
    }

    @Override
    public void deletePolicy(String code, NPListener listener) {
        validate(code, NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD_DELETE, listener);
    }

    /**
     * Each call builds a fresh map, so nothing carries over between get, put and delete; a null
     * number is put into the map as is, since HashMap accepts null values.
     */
    private void validate(String phoneNumber, String method, NPListener listener) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_PHONE, phoneNumber);
        data.put(NXPPolicyManager.CODE_VALIDATE_POLICY_DATA_METHOD, method);
        NXPPolicyManager.getInstance().validatePolicy(NXPPolicyManager.CODE_POLICY_KOREA_COLLECTION_PHONE_NUMBER, data, listener);
    }
}
