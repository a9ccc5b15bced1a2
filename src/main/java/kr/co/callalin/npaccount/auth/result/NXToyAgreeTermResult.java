/*
 * Holds the answer to a terms agreement: the npToken the server returns under result.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXToyAgreeTermResult extends NXToyResult {
    /**
     * Starts as an empty ResultSet, so result is not null right after construction.
     */
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        public String npToken;
    }
}
