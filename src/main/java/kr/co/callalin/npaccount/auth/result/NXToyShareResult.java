/*
 * Holds which app the shared text went to, as a number under result.shareAppNo; the second
 * constructor makes an error answer.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Answer of the share dialog: the ShareType type of the app the text went to.
 */
public class NXToyShareResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public NXToyShareResult() {
    }

    public NXToyShareResult(int errorCode, String errorText, String errorDetail) {
        super(errorCode, errorText, errorDetail);
    }

    public static class ResultSet {
        /**
         * An int field defaults to 0 until filled.
         */
        public int shareAppNo;
    }
}
