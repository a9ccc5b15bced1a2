/*
 * Lets the dialogs and the manager work with either terms API version through one set of calls;
 * every result arrives through the listener.
 */
package kr.co.callalin.npaccount.terms.interfaces;

import android.app.Activity;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms jobs, one implementation for each terms API version.
 */
public interface NXPTerms {
    void agree(Activity activity, List<NXToyTerm> termsList, NPListener listener);

    void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener);

    void getTermsList(NPListener listener);

    void show(Activity activity, List<NXToyTerm> termsList, boolean isRealNameTermIsClose, NPListener listener);

    void showPreAgreement(Activity activity, NPListener listener);
}
