/*
 * Runs the shared terms test under API version 1 and adds V1 checks. agree reports push choices
 * and the consignment choice to two endpoints that recordPolicies captures in order. agree also
 * removes optional terms from the caller's list, and closing the V1 dialog asks for confirmation
 * through an alert.
 */
package kr.co.callalin.npaccount.terms;

import android.app.Dialog;
import android.content.DialogInterface;

import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.testing.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import standin.StandInServer;

import static org.junit.Assert.*;

public class TermsV1Test extends TermsTestBase {
    final List<Map<String, Object>> push = new ArrayList<>();
    final List<Map<String, Object>> consignment = new ArrayList<>();

    @Override
    String version() {
        return "1";
    }

    /**
     * Both routes answer code 0 and keep each request's JSON body. They must be registered before
     * agree is called.
     */
    void recordPolicies() {
        server.route("PUT", "/push/v2/policy", request -> {
            push.add(request.json());
            return StandInServer.answer(0, "", null);
        });
        server.route("POST", "/policy/v1/validate", request -> {
            consignment.add(request.json());
            return StandInServer.answer(0, "", null);
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void agreeSendsTheRequiredTermsAndSetsPushAndConsignment() throws Exception {
        recordPolicies();
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        List<NXToyTerm> list = new ArrayList<>(Arrays.asList(term(1, -1, "service"), term(3, -1, "push"),
                term(4, 1, "consignment"), term(5, 1, "nightpush")));
        // The assertion inside the listener proves that the consignment post has completed before
        // the result arrives; the push post has no such order and is awaited below.
        terms.agree(activity, list, result -> {
            assertEquals(1, consignment.size());
            answer[0] = result;
        });
        String token = ((NXToyAgreeTermResult) answer()).result.npToken;
        assertEquals(token, session.getNptoken());
        // The four-term list shrinks to two: optional terms 4 and 5 are removed, leaving required
        // terms 1 and 3, which the server records.
        assertEquals(2, list.size());
        assertEquals(Arrays.asList(1, 3), server.user(77).get("agreedTerms"));
        // The JSON number arrives as the double 1.0.
        assertEquals(1.0, ((Map<String, Object>) consignment.get(0).get("data")).get("isTermsAgree"));
        TestSupport.await(() -> push.size() == 1);
        assertEquals(true, push.get(0).get("ad"));
        assertEquals(true, push.get(0).get("night"));

        // With no push or consignment terms, push is sent with ad and night false and no second
        // consignment post is made.
        terms.agree(activity, new ArrayList<>(Arrays.asList(term(2, -1, "privacy"))), listener);
        assertEquals(0, answer().errorCode);
        assertEquals(false, push.get(1).get("ad"));
        assertEquals(false, push.get(1).get("night"));
        assertEquals(1, consignment.size());

        ShadowLog.clear();
        // V1 never answers this call; it only logs under the NXToy tag.
        terms.agreeTermsWithoutUpdateToyToken(list, listener);
        TestSupport.idle();
        assertNull(answer[0]);
        assertTrue(ShadowLog.getLogsForTag("NXToy").get(0).msg.contains("only used terms version 2"));
    }

    @Test
    public void showAndShowPreAgreementSendTheCheckedTerms() throws Exception {
        recordPolicies();
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        terms.show(activity, Arrays.asList(term(1, -1, "service"), term(4, 1, "consignment")), true, listener);
        Dialog dialog = shown("NPAgreeTermsDialog");
        tapOutside(dialog);
        // The close button raises an alert, and its negative button keeps the terms dialog open.
        dialog.findViewById(R.id.terms_close_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(2, agree(dialog, true));
        assertEquals(0, answer().errorCode);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(1), server.user(77).get("agreedTerms"));
        // show leaves the session's login terms list untouched, whereas showPreAgreement below
        // loads seven terms and stores all seven.
        assertNull(session.getLoginTermsList());

        terms.showPreAgreement(activity, listener);
        assertEquals(7, agree(shown("NPAgreeTermsDialog"), true));
        assertEquals(0, answer().errorCode);
        assertEquals(Arrays.asList(1, 2, 3), server.user(77).get("agreedTerms"));
        assertEquals(7, session.getLoginTermsList().size());
    }
}
