/*
 * Reads SIM operator and line number details from TelephonyManager, fetching the service again on
 * every call. getMcc and getMnc split the same string from simOperator, which turns a missing
 * manager or a string under four characters into null so neither substring can go out of range.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM's operator codes and phone number; null where there is no SIM, no number or no permission.
 */
public class NXTelephonyUtil {
    private static String simOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = manager == null ? null : manager.getSimOperator();
        // Example: "12345" passes and splits into MCC "123" and MNC "45"; "123" or an empty string
        // gives null.
        return operator == null || operator.length() < 4 ? null : operator;
    }

    /** The mobile country code: the first three digits of the SIM operator. */
    public static String getMcc(Context context) {
        String operator = simOperator(context);
        return operator == null ? null : operator.substring(0, 3);
    }

    /** The mobile network code: the digits after the MCC. */
    public static String getMnc(Context context) {
        String operator = simOperator(context);
        // substring(3) keeps every digit after the MCC, so two- and three-digit MNCs both come
        // through.
        return operator == null ? null : operator.substring(3);
    }

    /** Needs READ_PHONE_STATE. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager == null ? null : manager.getLine1Number();
        }
        catch (SecurityException e) {
            return null;
        }
    }
}
