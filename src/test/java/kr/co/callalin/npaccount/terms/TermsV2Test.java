/*
 * Runs the shared terms test under API version 2. It checks that both agree calls change the
 * session's token and login terms list only when the server succeeds, and how NPTermsDialog
 * enforces required terms.
 */
package kr.co.callalin.npaccount.terms;

import com.callalin.core.session.model.NXToyTerm;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import standin.StandInServer;
import standin.TermsEndpoints;

import static org.junit.Assert.*;

public class TermsV2Test extends TermsTestBase {
    @Override
    String version() {
        return "2";
    }

    @Test
    public void agreeChangesTheSessionOnlyOnSuccess() throws Exception {
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        List<NXToyTerm> list = Arrays.asList(term(1, -1, "service"), term(4, 1, "consignment"));
        // The optional term is unagreed, so only term 1 counts as agreed.
        list.get(1).isAgree = 0;
        // Both agree endpoints answer 500; afterwards the session still holds "old" and no list.
        server.route("POST", "/terms/agree", request -> StandInServer.answer(500, "down", null));
        server.route("POST", "/terms/agreeWithoutUpdateToyToken", request -> StandInServer.answer(500, "down", null));
        terms.agree(activity, list, listener);
        assertEquals(500, answer().errorCode);
        terms.agreeTermsWithoutUpdateToyToken(list, listener);
        assertEquals(500, answer().errorCode);
        assertEquals("old", session.getNptoken());
        assertNull(session.getLoginTermsList());

        // Replaces the failing routes with TermsEndpoints, which answers with a token shaped
        // npToken-77-….
        TermsEndpoints.register(server);
        terms.agree(activity, list, listener);
        String token = ((NXToyAgreeTermResult) answer()).result.npToken;
        assertTrue(token.startsWith("npToken-77-"));
        assertEquals(token, session.getNptoken());
        // The session keeps the very list passed in, not a copy.
        assertSame(list, session.getLoginTermsList());
        assertEquals(Arrays.asList(1), server.user(77).get("agreedTerms"));

        // The list is cleared first so that assertSame shows this call sets it again. The session
        // token also changes here.
        session.setLoginTermsList(null);
        terms.agreeTermsWithoutUpdateToyToken(list, listener);
        assertNotEquals(token, ((NXToyAgreeTermResult) answer()).result.npToken);
        assertNotEquals(token, session.getNptoken());
        assertSame(list, session.getLoginTermsList());
    }

    @Test
    public void showAndShowPreAgreementSendTheCheckedTerms() throws Exception {
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        List<NXToyTerm> list = new ArrayList<>(Arrays.asList(term(1, -1, "service"), term(2, -1, "privacy"), term(4, 1, "consignment")));
        // All terms start unagreed so that the dialog's checkboxes decide the outcome.
        for (NXToyTerm term : list) term.isAgree = 0;
        terms.show(activity, list, false, listener);
        Dialog dialog = shown("NPTermsDialog");
        tapOutside(dialog);
        // Pressing Agree with required rows unchecked shows a toast and keeps the dialog open
        // without answering.
        assertEquals(3, agree(dialog, false));
        assertEquals("Please agree to all required terms.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        agree(dialog, true);
        assertEquals(0, answer().errorCode);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(1, 2), server.user(77).get("agreedTerms"));
        // Unlike V1, the optional term stays in the list with isAgree 0.
        assertEquals(0, list.get(2).isAgree);

        terms.showPreAgreement(activity, listener);
        assertEquals(7, agree(shown("NPTermsDialog"), true));
        assertEquals(0, answer().errorCode);
        assertEquals(Arrays.asList(1, 2, 3), server.user(77).get("agreedTerms"));
        assertEquals(7, session.getLoginTermsList().size());

        // When fetching the list fails, the error goes to the listener and no dialog is shown.
        server.route("GET", "/terms/list", request -> StandInServer.answer(4001, "closed", null));
        terms.showPreAgreement(activity, listener);
        assertEquals(4001, answer().errorCode);
        assertNull(dialog(activity, "NPTermsDialog"));
    }
}
