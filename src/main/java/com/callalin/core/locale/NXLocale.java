/*
 * Maps locale and country codes to fixed enum constants and back, for code that reads the stored
 * locale and country. Each fromCode falls back to a constant and never returns null.
 */
package com.callalin.core.locale;

/**
 * Locales and countries the SDK knows, by their codes ("ko_KR", "KR").
 */
public class NXLocale
{
    public enum LOCALE
    {
        KO_KR("ko_KR"), EN_US("en_US"), JA_JP("ja_JP"), ZH_CN("zh_CN"), ZH_TW("zh_TW");

        private final String localeCode;

        LOCALE(String localeCode)
        {
            this.localeCode = localeCode;
        }

        public String getLocaleCode()
        {
            return localeCode;
        }

        /** The locale with this code, or with its language; EN_US when none matches. */
        public static LOCALE fromCode(String code)
        {
            // Only the part before the first underscore is matched as the language. A null code
            // gives "", which is no constant's prefix, so null ends at EN_US.
            String language = code == null ? "" : code.split("_")[0];
            LOCALE byLanguage = EN_US;
            for (LOCALE locale : values())
            {
                if (locale.localeCode.equalsIgnoreCase(code)) return locale;
                // An exact match returns at once; otherwise the first constant with the same
                // language wins. For example, "zh_HK" gives ZH_CN, "ko" gives KO_KR, and "fr_FR"
                // stays EN_US.
                if (byLanguage == EN_US && locale.localeCode.startsWith(language + "_")) byLanguage = locale;
            }
            return byLanguage;
        }
    }

    public enum COUNTRY
    {
        Korea("KR"), Japan("JP"), UnitedStates("US"), China("CN"), Taiwan("TW"), Unknown("");

        private final String countryCode;

        COUNTRY(String countryCode)
        {
            this.countryCode = countryCode;
        }

        public String getCountryCode()
        {
            return countryCode;
        }

        public static COUNTRY fromCode(String code)
        {
            for (COUNTRY country : values())
            {
                // Case is ignored, so "kr" gives Korea. Null never matches, while "" matches
                // Unknown's own empty code.
                if (country.countryCode.equalsIgnoreCase(code)) return country;
            }
            return Unknown;
        }
    }
}
