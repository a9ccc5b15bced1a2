/*
 * Get, put and delete each answer asynchronously through the listener; only getPolicy takes an
 * activity.
 */
package kr.co.callalin.npaccount.policy.interfaces;

import android.app.Activity;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The Korean phone number collection policy, one implementation for each policy API version; code
 * is the phone number.
 */
public interface NXPPhoneNumberPolicy {
    void getPolicy(Activity activity, String code, NPListener listener);

    void putPolicy(String code, NPListener listener);

    void deletePolicy(String code, NPListener listener);
}
