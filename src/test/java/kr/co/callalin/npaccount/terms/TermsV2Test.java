package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;
import com.callalin.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.listener.NPListener;
import standin.StandInServer;
import standin.TermsEndpoints;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TermsV2Test
{
    StandInServer server;
    Activity activity;
    NXToySession session;
    final NXToyResult[] answer = new NXToyResult[1];
    final NPListener listener = result -> answer[0] = result;

    @Before
    public void setUp() throws Exception
    {
        activity = TestSupport.startGame();
        server = TestSupport.startServer();
        NXToyCommonPreferenceController.getInstance().setTermsApiVer(version());
        session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(77);
        session.setNPToken("old");
        session.setLoginTermsList(null);
    }

    String version()
    {
        return "2";
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    NXToyResult answer() throws InterruptedException
    {
        TestSupport.await(() -> answer[0] != null);
        NXToyResult result = answer[0];
        answer[0] = null;
        return result;
    }

    static NXToyTerm term(int termID, int isOptional, String type)
    {
        NXToyTerm term = new NXToyTerm();
        term.termID = termID;
        term.isOptional = isOptional;
        term.type = type;
        term.isAgree = 1;
        return term;
    }

    static Dialog dialog(Activity activity, String tag)
    {
        TestSupport.idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** Checks the required terms when asked and presses Agree; answers the number of terms shown. */
    static int agree(Dialog dialog, boolean checkRequired)
    {
        LinearLayout list = dialog.findViewById(R.id.terms_list);
        for (int i = 0; i < list.getChildCount(); i++)
        {
            CheckBox box = (CheckBox) list.getChildAt(i);
            if (checkRequired && ((NXToyTerm) box.getTag()).isOptional == -1) box.setChecked(true);
        }
        dialog.findViewById(R.id.terms_agree_btn).performClick();
        return list.getChildCount();
    }

    @Test
    public void getTermsListGivesTheCatalogueOrTheErrorUnchanged() throws Exception
    {
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        assertTrue(terms instanceof NXPTermsV2);
        terms.getTermsList(listener);
        NXToyTerm first = ((NXToyTermsListResult) answer()).result.terms.get(0);
        assertEquals("Terms of Service", first.title);
        assertEquals(-1, first.isOptional);

        server.route("GET", "/terms/list", request -> StandInServer.answer(4001, "closed", null));
        terms.getTermsList(listener);
        NXToyResult error = answer();
        assertEquals(4001, error.errorCode);
        assertEquals("closed", error.errorText);
    }

    @Test
    public void agreeChangesTheSessionOnlyOnSuccess() throws Exception
    {
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        List<NXToyTerm> list = Arrays.asList(term(1, -1, "service"), term(4, 1, "consignment"));
        list.get(1).isAgree = 0;
        server.route("POST", "/terms/agree", request -> StandInServer.answer(500, "down", null));
        server.route("POST", "/terms/agreeWithoutUpdateToyToken", request -> StandInServer.answer(500, "down", null));
        terms.agree(activity, list, listener);
        assertEquals(500, answer().errorCode);
        terms.agreeTermsWithoutUpdateToyToken(list, listener);
        assertEquals(500, answer().errorCode);
        assertEquals("old", session.getNptoken());
        assertNull(session.getLoginTermsList());

        TermsEndpoints.register(server);
        terms.agree(activity, list, listener);
        String token = ((NXToyAgreeTermResult) answer()).result.npToken;
        assertTrue(token.startsWith("npToken-77-"));
        assertEquals(token, session.getNptoken());
        assertSame(list, session.getLoginTermsList());
        assertEquals(Arrays.asList(1), server.user(77).get("agreedTerms"));

        session.setLoginTermsList(null);
        terms.agreeTermsWithoutUpdateToyToken(list, listener);
        assertNotEquals(token, ((NXToyAgreeTermResult) answer()).result.npToken);
        assertNotEquals(token, session.getNptoken());
        assertSame(list, session.getLoginTermsList());
    }

    @Test
    public void showAndShowPreAgreementSendTheCheckedTerms() throws Exception
    {
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        List<NXToyTerm> list = new ArrayList<>(Arrays.asList(term(1, -1, "service"), term(2, -1, "privacy"), term(4, 1, "consignment")));
        for (NXToyTerm term : list) term.isAgree = 0;
        terms.show(activity, list, false, listener);
        Dialog dialog = dialog(activity, "NPTermsDialog");
        assertEquals(3, agree(dialog, false));
        assertEquals("Please agree to all required terms.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        agree(dialog, true);
        assertEquals(0, answer().errorCode);
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(1, 2), server.user(77).get("agreedTerms"));
        assertEquals(0, list.get(2).isAgree);

        terms.showPreAgreement(activity, listener);
        TestSupport.await(() -> dialog(activity, "NPTermsDialog") != null);
        assertEquals(5, agree(dialog(activity, "NPTermsDialog"), true));
        assertEquals(0, answer().errorCode);
        assertEquals(Arrays.asList(1, 2, 3), server.user(77).get("agreedTerms"));
        assertEquals(5, session.getLoginTermsList().size());

        server.route("GET", "/terms/list", request -> StandInServer.answer(4001, "closed", null));
        terms.showPreAgreement(activity, listener);
        assertEquals(4001, answer().errorCode);
        assertNull(dialog(activity, "NPTermsDialog"));
    }
}
