/*
 * Builds requests for one API host family. The constructor picks a base URI from the current
 * server environment. setMessageBody turns a map into encrypted JSON bytes, and setRequestHeader
 * collects session and device values into a header map handed to the parent class. Both the body
 * and the npparams header are encrypted with encryptType and the npsn of the session held by
 * NXToySessionManager, so that manager must be initialized before either method runs. encryptType
 * and decryptType start as NONE and can be changed before the request is built.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest
{
    // http header fields
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String APP_VERSION_CODE_HEADER_FILED_NAME = "appVersionNumber";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";

    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    /**
     * Used as the HMAC-SHA256 key when the advertising ID is hashed in setRequestHeader.
     */
    private static final String GAID_ENCODING_KEY = "YOUR_GAID_ENCODING_KEY";
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";

    /**
     * Base URIs without an API path, one per server environment; the constructor picks one and
     * addPathToURI appends the path.
     */
    private static final String LIVE_URL_WITHOUT_PATH = "https://m-api.service.example";
    private static final String ALPHA_URL_WITHOUT_PATH = "https://alpha-m-api.service.example";
    private static final String DEV_URL_WITHOUT_PATH = "https://mt-api.service.example";

    /**
     * encryptType drives both the body and the npparams header; this class only stores and returns
     * decryptType and never reads it itself.
     */
    protected NXToyCryptoType encryptType;
    protected NXToyCryptoType decryptType;

    /**
     * For an environment with no case here the base URI stays unset.
     */
    public NXToyBoltRequest()
    {
        switch(NXToyServerURL.getServerEnvironments()) {
            case Development:
                super.setURIWithoutPath(DEV_URL_WITHOUT_PATH);
                break;
            case Alpha:
                super.setURIWithoutPath(ALPHA_URL_WITHOUT_PATH);
                break;

            case Live:
                super.setURIWithoutPath(LIVE_URL_WITHOUT_PATH);
                break;
            default:
                break;
        }

        encryptType = NXToyCryptoType.NONE;
        decryptType = NXToyCryptoType.NONE;
    }

    public NXToyCryptoType getDecryptType() {
        return decryptType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    /**
     * Overloads the parent's byte[] setter. The map is serialized to JSON, turned into bytes by
     * getBytes(), which uses the platform default charset, and encrypted with encryptType and the
     * current session's npsn. The result is stored through super so the parent's byte[] version
     * runs.
     */
    protected void setMessageBody(Map<String, Object> messageBody)
    {
        NXCrypto crypto = new NXCrypto();
        NXJsonUtil jsonUtils = new NXJsonUtil();

        byte[] jsonEncodedBuffer = jsonUtils.toJsonString(messageBody).getBytes();

        byte[] encryptedByteBody = crypto.encrypt(jsonEncodedBuffer, encryptType, NXToySessionManager.getInstance().getSession().getNpsn());

        super.setMessageBody(encryptedByteBody);
    }

    /**
     * Builds a fresh map and merges it into the parent's headers in one call at the end, so these
     * values replace earlier headers with the same names.
     */
    protected void setRequestHeader() {

        Map<String, Object> map_requestHeader;

        //session set
        NXToySession session = NXToySessionManager.getInstance().getSession();
        map_requestHeader = new HashMap<String, Object>();

        //preference set
        NXToyCommonPreferenceController commonPreference = NXToyCommonPreferenceController.getInstance();

        // npsn
        String npsn = Long.toString(session.getNpsn());
        // npsn goes out as decimal text, e.g. 12345 becomes "12345".
        map_requestHeader.put(NPSN_HEADER_FIELD_NAME, npsn);

        {
            //npParams
            String np_params;
            {
                // These five values are packed into one JSON object instead of separate headers,
                // then encrypted and hex-encoded below.
                Map<String, Object> map_npPersonalInfo = new HashMap<String, Object>();
                map_npPersonalInfo.put(SDK_VERSION_HEADER_FIELD_NAME, "1.3.50");
                map_npPersonalInfo.put(OS_TYPE_HEADER_FIELD_NAME, commonPreference.getOs());
                map_npPersonalInfo.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
                map_npPersonalInfo.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
                map_npPersonalInfo.put(APP_VERSION_CODE_HEADER_FILED_NAME, commonPreference.getAppVersionCode());

                //npParams
                np_params = NXJsonUtil.toJsonString(map_npPersonalInfo);
            }

            try
            {
                NXCrypto crypto = new NXCrypto();
                // Uses the same encryptType and npsn as the body; hex encoding keeps the header
                // text only. If anything here throws, the error is logged, no npparams header is
                // added, and the other headers still go out.
                byte[] params_to_bytes = crypto.encrypt(np_params.getBytes(), encryptType, session.getNpsn());
                String params_to_hex = NXByteUtil.bytesToHexString(params_to_bytes);
                map_requestHeader.put(NPPARAMS_HEADER_FIELD_NAME, params_to_hex);
            }
            catch (Exception e)
            {
                //Crypt fail
                NXLog.error("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }

        }

        // acceptlanguage
        {
            // A global session sends the full locale. Otherwise only the part before the first
            // underscore is sent, except for language zh, where the whole locale is kept: ko_KR
            // gives ko, zh_TW stays zh_TW.
            if (session.isGlobal())
            {
                // acceptlanguage
                map_requestHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPreference.getLocale());
            }
            else
            {
                //  local
                String locale = commonPreference.getLocale();
                // A locale with no underscore comes back whole at index 0, e.g. "en" gives "en".
                String[] languageAndCountry = locale.split("_");
                if (languageAndCountry[0].equals("zh"))
                {
                    map_requestHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, locale);
                }
                else
                {
                    map_requestHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, languageAndCountry[0]);
                }
            }
        }
        {
            // acceptcountry
            map_requestHeader.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPreference.getCountry());
        }

        {
            // uuid
            String uuid = commonPreference.getUUID();
            map_requestHeader.put(UUID_HEADER_FIELD_NAME, uuid);
        }

        {
            // uuid2
            String uuid2 = commonPreference.getUUID2();
            map_requestHeader.put(UUID2_HEADER_FIELD_NAME, uuid2);
        }

        {
            // charset
            map_requestHeader.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);
        }


        //Advertising ID header field add
        {
            //HMAC encode to binary to hex string
            String advertisingID = commonPreference.getAdvertisingId();
            // An empty ID is put as is. A non-empty one is replaced by the hex of its HMAC-SHA256
            // under GAID_ENCODING_KEY; if hashing throws, the variable still holds the unhashed
            // ID, and that value is put.
            if (false == advertisingID.isEmpty())
            {
                try{
                    advertisingID = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, advertisingID);
                }
                catch (Exception e)
                {
                    NXLog.error("Catch exception. message is " + e.getMessage());
                    e.printStackTrace();
                }
            }

            //put GAID
            map_requestHeader.put(GAID_HEADER_FIELD_NAME, advertisingID);
        }

        // Log
        NXLog.debug("Set message header : \n" + map_requestHeader);

        super.putMessageHeader(map_requestHeader);
    }
}
