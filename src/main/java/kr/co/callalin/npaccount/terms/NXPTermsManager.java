/*
 * An eagerly built singleton. getTerms picks the terms implementation from the terms API version
 * in common preferences, and termsListToTermsMap indexes terms by their id.
 */
package kr.co.callalin.npaccount.terms;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.model.NXToyTerm;

import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;

/**
 * The terms helpers shared by the account SDK.
 */
public class NXPTermsManager {
    private static final NXPTermsManager instance = new NXPTermsManager();

    public static NXPTermsManager getInstance() {
        return instance;
    }

    /**
     * The terms jobs of the stored terms API version, read on each call: "1" gives NXPTermsV1, any
     * other value NXPTermsV2.
     */
    public NXPTerms getTerms() {
        String termsApiVer = NXToyCommonPreferenceController.getInstance().getTermsApiVer();
        // A new implementation object is made on every call, so nothing is kept here between
        // calls; a null version gives NXPTermsV2.
        return "1".equals(termsApiVer) ? new NXPTermsV1() : new NXPTermsV2();
    }

    /** The terms by their ids; empty for a null list. */
    public HashMap<Integer, NXToyTerm> termsListToTermsMap(List<NXToyTerm> termsList) {
        HashMap<Integer, NXToyTerm> termsMap = new HashMap<Integer, NXToyTerm>();
        if (termsList == null) {
            return termsMap;
        }
        for (NXToyTerm term : termsList) {
            // Terms with the same id keep only the last one in list order.
            termsMap.put(term.termID, term);
        }
        return termsMap;
    }
}
