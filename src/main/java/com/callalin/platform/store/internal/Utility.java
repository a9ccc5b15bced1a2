/*
 * Static string helpers for the store: random UUID text, null-or-empty checks, UTF-8 base64
 * encoding and decoding, and lenient JSON object parsing.
 */
package com.callalin.platform.store.internal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

public class Utility {

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isNullOrEmpty(s);
    }

    public static String base64EncodeStr(String s) {
        // NO_WRAP keeps the output on one line, so it can sit inside a JSON field; for example,
        // "ab" encodes to "YWI=".
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException on text that is not base64. */
    public static String base64DecodeStr(String s) {
        // DEFAULT decoding also accepts line-wrapped input, and the bytes are read back as UTF-8
        // to match the encoder.
        return new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** Null when the text is not a JSON object. */
    public static JSONObject toJSONObject(String s) {
        try {
            return new JSONObject(s);
        } catch (Exception e) {
            return null;
        }
    }
}
