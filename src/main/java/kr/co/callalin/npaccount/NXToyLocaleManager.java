/*
 * Resolves the SDK's locale and country from codes kept by NXToyCommonPreferenceController,
 * reading them again on each call, and loads SDK strings in that locale. initialize must run
 * before getString, because getString builds its configuration from the stored context.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.Locale;

/**
 * The SDK's locale and country, read from NXToyCommonPreferenceController, and the SDK's strings
 * in that locale.
 */
public class NXToyLocaleManager {
    /**
     * Built eagerly when the class loads, and shared by every caller.
     */
    private static final NXToyLocaleManager instance = new NXToyLocaleManager();
    private Context context;

    public static NXToyLocaleManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        // Keeps the application context, so no activity is held past its life.
        this.context = context.getApplicationContext();
    }

    public NXLocale.LOCALE getLocale() {
        return NXLocale.LOCALE.fromCode(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public NXLocale.COUNTRY getCountry() {
        return NXLocale.COUNTRY.fromCode(NXToyCommonPreferenceController.getInstance().getCountry());
    }

    public String getString(int resId) {
        // The locale code must be a language and a country joined by "_": "en_US" gives
        // Locale("en", "US"). A code with no "_" makes index 1 throw.
        String[] languageAndCountry = getLocale().getLocaleCode().split("_");
        // Copies the current configuration so that only the locale changes; a new configuration
        // context is made on every call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageAndCountry[0], languageAndCountry[1]));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
