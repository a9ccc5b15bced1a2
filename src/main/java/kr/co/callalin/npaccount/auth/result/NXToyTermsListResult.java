/*
 * Holds a terms list under result.terms, each entry an NXToyTerm.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

public class NXToyTermsListResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public static class ResultSet {
        /**
         * No list is made here, so terms is null until an answer fills it.
         */
        public List<NXToyTerm> terms;
    }
}
