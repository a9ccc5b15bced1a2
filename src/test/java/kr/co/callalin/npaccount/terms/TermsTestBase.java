/*
 * This fixture and its one test run under both terms API versions. Each subclass returns
 * version(), which is written into preferences before every test, and NXPTermsManager then hands
 * out NXPTermsV1 for "1" or NXPTermsV2 otherwise. The session for npsn 77 starts with token "old"
 * and no login terms list, so tests can see whether a call replaced them. Results arrive in a
 * one-slot array, and answer() waits for the slot, takes its value and clears it. Dialog helpers
 * idle the main looper before looking up the DialogFragment by tag.
 */
package kr.co.callalin.npaccount.terms;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.MotionEvent;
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

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV1;
import kr.co.callalin.npaccount.terms.impl.NXPTermsV2;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.listener.NPListener;
import standin.StandInServer;

import static org.junit.Assert.*;

/** Game, stand-in server and a signed-in session under the terms API version of the subclass. */
@RunWith(RobolectricTestRunner.class)
public abstract class TermsTestBase {
    StandInServer server;
    Activity activity;
    NXToySession session;
    /**
     * A one-slot array lets the lambda write a result it could not assign to a captured local. A
     * second result that arrives before answer() overwrites the first.
     */
    final NXToyResult[] answer = new NXToyResult[1];
    final NPListener listener = result -> answer[0] = result;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.startGame();
        server = TestSupport.startServer();
        NXToyCommonPreferenceController.getInstance().setTermsApiVer(version());
        NXToyCommonPreferenceController.getInstance().setCountry("KR");
        session = NXToySessionManager.getInstance().getSession();
        session.setNpsn(77);
        session.setNPToken("old");
        session.setLoginTermsList(null);
    }

    abstract String version();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clearing the slot pairs each call with exactly one answer(), so a stale result cannot end
     * the next wait.
     */
    NXToyResult answer() throws InterruptedException {
        TestSupport.await(() -> answer[0] != null);
        NXToyResult result = answer[0];
        answer[0] = null;
        return result;
    }

    /**
     * isOptional -1 marks a required term, which is what agree() checks. Terms start agreed
     * (isAgree 1) unless a test clears them.
     */
    static NXToyTerm term(int termID, int isOptional, String type) {
        NXToyTerm term = new NXToyTerm();
        term.termID = termID;
        term.isOptional = isOptional;
        term.type = type;
        term.isAgree = 1;
        return term;
    }

    static Dialog dialog(Activity activity, String tag) {
        // Idling first lets pending fragment transactions commit; the result is null once the
        // dialog's fragment is gone.
        TestSupport.idle();
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    /** The dialog under the tag once it lists its terms. */
    Dialog shown(String tag) throws InterruptedException {
        // Waits for both the fragment and at least one row in terms_list, so callers never get a
        // dialog with an empty list.
        TestSupport.await(() -> dialog(activity, tag) != null
                && ((LinearLayout) dialog(activity, tag).findViewById(R.id.terms_list)).getChildCount() > 0);
        return dialog(activity, tag);
    }

    /** A tap outside the dialog leaves it showing, with no answer yet. */
    void tapOutside(Dialog dialog) {
        // An ACTION_OUTSIDE touch at 0,0 with no meta state.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        TestSupport.idle();
        assertTrue(dialog.isShowing());
        assertNull(answer[0]);
    }

    /** Checks the required terms when asked and presses Agree; answers the number of terms shown. */
    static int agree(Dialog dialog, boolean checkRequired) {
        LinearLayout list = dialog.findViewById(R.id.terms_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i);
            // Only required rows are ticked, and optional rows keep their state. Agree is pressed
            // even when checkRequired is false, which V2 rejects with a toast.
            if (checkRequired && ((NXToyTerm) box.getTag()).isOptional == -1) box.setChecked(true);
        }
        dialog.findViewById(R.id.terms_agree_btn).performClick();
        return list.getChildCount();
    }

    @Test
    public void getTermsListGivesTheCatalogueOrTheErrorUnchanged() throws Exception {
        NXPTerms terms = NXPTermsManager.getInstance().getTerms();
        assertEquals("1".equals(version()) ? NXPTermsV1.class : NXPTermsV2.class, terms.getClass());
        terms.getTermsList(listener);
        NXToyTerm first = ((NXToyTermsListResult) answer()).result.terms.get(0);
        assertEquals("Terms of Service", first.title);
        assertEquals(-1, first.isOptional);

        // Rerouting the list endpoint shows that the server's code 4001 and text "closed" reach
        // the listener unchanged.
        server.route("GET", "/terms/list", request -> StandInServer.answer(4001, "closed", null));
        terms.getTermsList(listener);
        NXToyResult error = answer();
        assertEquals(4001, error.errorCode);
        assertEquals("closed", error.errorText);
    }
}
