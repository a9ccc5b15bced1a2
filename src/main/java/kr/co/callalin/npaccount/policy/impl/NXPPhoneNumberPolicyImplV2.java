/*
 * Sends the phone number policy's get, put and delete as one request type that differs only in its
 * HTTP method, with the number as payload, and hands the postman's result straight to the
 * listener.
 */
package kr.co.callalin.npaccount.policy.impl;

import android.app.Activity;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.request.NXToyPhoneNumberPolicyRequest;
import kr.co.callalin.npaccount.policy.interfaces.NXPPhoneNumberPolicy;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Policy API v2: the phone number policy's own endpoint; each answer carries the number kept.
 */
public class NXPPhoneNumberPolicyImplV2 implements NXPPhoneNumberPolicy {
    @Override
    public void getPolicy(Activity activity, String code, NPListener listener) {
        post(NXToyRequestMethod.GET, code, listener);
    }

    @Override
    public void putPolicy(String code, NPListener listener) {
        post(NXToyRequestMethod.PUT, code, listener);
    }

    @Override
    public void deletePolicy(String code, NPListener listener) {
        post(NXToyRequestMethod.DELETE, code, listener);
    }

    /**
     * Every public method funnels here, so a change to the request or to result handling applies
     * to all three at once.
     */
    private void post(NXToyRequestMethod method, String phoneNumber, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(new NXToyPhoneNumberPolicyRequest(method, phoneNumber), new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // A null listener is allowed: the request is still sent and its result is dropped.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }
}
