/*
 * Keeps the SDK's shared settings in one private preferences file behind a single instance: the
 * game writes locale, country, ids, version numbers and flags, and the rest of the SDK reads them
 * back. Every getter and setter goes through the file that initialize opens, so any call before
 * initialize fails with a NullPointerException. Getters supply defaults, so unset values are never
 * missing. Writes use commit, which stores synchronously before returning.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

/**
 * Common values of the SDK, kept in SharedPreferences and set by the game. initialize must run
 * first.
 */
public class NXToyCommonPreferenceController
{
    private static final String PREFERENCE_NAME = "NXToyCommonPreference";
    private static final String KEY_APP_VERSION_CODE = "appVersionCode";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_ADVERTISING_ID = "advertisingId";
    private static final String KEY_SERVICE_CLIENT_ID = "serviceClientId";
    private static final String KEY_TERMS_API_VER = "termsApiVer";
    private static final String KEY_POLICY_API_VER = "policyApiVer";
    private static final String KEY_SERVICE_TITLE = "serviceTitle";
    private static final String KEY_HAS_PHONE_NUMBER = "hasPhoneNumber_";

    /**
     * Built eagerly when the class loads; only the preferences file is set later, by initialize.
     */
    private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();
    private SharedPreferences preference;

    public static NXToyCommonPreferenceController getInstance()
    {
        return instance;
    }

    public void initialize(Context context)
    {
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key, String defaultValue)
    {
        return preference.getString(key, defaultValue);
    }

    private void set(String key, String value)
    {
        // commit blocks until the value is stored. Under SharedPreferences a null value removes
        // the key, so the getter's default comes back afterwards.
        preference.edit().putString(key, value).commit();
    }

    /** A random id made on first use and kept. */
    private String getOrMakeId(String key)
    {
        // Example: the first getUUID call finds no "uuid" entry, stores a fresh random UUID and
        // returns it. Later calls, even after a restart, return the stored one. "uuid" and "uuid2"
        // are independent ids.
        String id = get(key, null);
        if (id == null)
        {
            id = UUID.randomUUID().toString();
            set(key, id);
        }
        return id;
    }

    public String getOs()
    {
        return "android";
    }

    public int getAppVersionCode()
    {
        // 0 until setAppVersionCode has run.
        return preference.getInt(KEY_APP_VERSION_CODE, 0);
    }

    public void setAppVersionCode(int appVersionCode)
    {
        preference.edit().putInt(KEY_APP_VERSION_CODE, appVersionCode).commit();
    }

    /** Locale as "language_COUNTRY"; the device's until the game sets one. */
    public String getLocale()
    {
        // Example: on a device set to Korean, "ko_KR" comes back until setLocale stores another
        // value; setLocale(null) removes the entry and restores this fallback.
        return get(KEY_LOCALE, Locale.getDefault().toString());
    }

    public void setLocale(String locale)
    {
        set(KEY_LOCALE, locale);
    }

    public String getCountry()
    {
        return get(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public void setCountry(String country)
    {
        set(KEY_COUNTRY, country);
    }

    public String getUUID()
    {
        return getOrMakeId(KEY_UUID);
    }

    public String getUUID2()
    {
        return getOrMakeId(KEY_UUID2);
    }

    /** "" when none is known; never null. */
    public String getAdvertisingId()
    {
        return get(KEY_ADVERTISING_ID, "");
    }

    public void setAdvertisingId(String advertisingId)
    {
        set(KEY_ADVERTISING_ID, advertisingId == null ? "" : advertisingId);
    }

    public String getServiceClientId()
    {
        return get(KEY_SERVICE_CLIENT_ID, "");
    }

    public void setServiceClientId(String serviceClientId)
    {
        set(KEY_SERVICE_CLIENT_ID, serviceClientId);
    }

    public String getTermsApiVer()
    {
        // The terms version is kept as a string defaulting to "1", while the policy version below
        // is an int defaulting to 1; the two are stored with different types.
        return get(KEY_TERMS_API_VER, "1");
    }

    public void setTermsApiVer(String termsApiVer)
    {
        set(KEY_TERMS_API_VER, termsApiVer);
    }

    public int getPolicyApiVer()
    {
        return preference.getInt(KEY_POLICY_API_VER, 1);
    }

    public void setPolicyApiVer(int policyApiVer)
    {
        preference.edit().putInt(KEY_POLICY_API_VER, policyApiVer).commit();
    }

    public String getServiceTitle()
    {
        return get(KEY_SERVICE_TITLE, "");
    }

    public void setServiceTitle(String serviceTitle)
    {
        set(KEY_SERVICE_TITLE, serviceTitle);
    }

    public boolean getHasPhoneNumberFlag(long npsn)
    {
        // One flag per npsn, stored under "hasPhoneNumber_" followed by the number; npsn 42 uses
        // "hasPhoneNumber_42". False until set.
        return preference.getBoolean(KEY_HAS_PHONE_NUMBER + npsn, false);
    }

    public void setHasPhoneNumberFlag(long npsn, boolean hasPhoneNumber)
    {
        preference.edit().putBoolean(KEY_HAS_PHONE_NUMBER + npsn, hasPhoneNumber).commit();
    }
}
