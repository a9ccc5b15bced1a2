/*
 * Each policy test starts with a running game, a fresh server from TestSupport and a session for
 * npsn 77 with type 1. The session is also set to country KR, policy API version 2, push service
 * version 2 and push agreement not skipped. Subclasses drive NXPPolicyManager through call(),
 * which turns a listener into a blocking wait for its first result. sim and phonePermission shape
 * the telephony state, and shown waits for a visible dialog. The user map is taken from the server
 * after the session is installed, and subclasses read it after calls to see what the server
 * stored.
 */
package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.durango.MainActivity;
import com.callalin.testing.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.listener.NPListener;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The game started against the stand-in server, with a logged-in Korean user (npsn 77). */
public abstract class PolicyTestBase {
    protected MainActivity activity;
    protected StandInServer server;
    protected Map<String, Object> user;
    protected final NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
    protected final NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();

    @Before
    public void startGameAndServer() throws Exception {
        activity = TestSupport.startGame();
        server = TestSupport.startServer();
        NXToySession session = new NXToySession();
        session.setNpsn(77);
        session.setType(1);
        session.setEmailId("p@m.example");
        // Type 1 is the signed-in state; PushPolicyTest switches it to -1 to get error 5001 and
        // then back.
        NXToySessionManager.getInstance().setSession(session);
        preference.setCountry("KR");
        preference.setPolicyApiVer(2);
        NXPPush.setPushServiceVersion(2);
        // Reset on every run because PushPolicyTest turns this option on partway through a test.
        NPOptionManager.getInstance().getOptions().setSkipPushAgree(false);
        user = server.user(77);
    }

    @After
    public void stopServer() {
        // JUnit runs this even when a test fails, so every test gets its own server.
        server.stop();
        NXToyServerURL.setLocalBaseURL(null);
    }

    /**
     * The listener appends to a list and the wait ends once any result arrives, so only the first
     * result is returned and later ones are dropped. This works whether the consumer answers at
     * once or later. The cast is unchecked, so asking for the wrong result type fails with
     * ClassCastException at the caller's assignment.
     */
    protected <T extends NXToyResult> T call(Consumer<NPListener> call) throws InterruptedException {
        List<NXToyResult> results = new ArrayList<>();
        call.accept(results::add);
        TestSupport.await(() -> !results.isEmpty());
        return (T) results.get(0);
    }

    protected void sim(String operator, String phoneNumber) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setLine1Number(phoneNumber);
    }

    protected void phonePermission(boolean granted) {
        if (granted) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        else shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    protected Dialog shown() {
        try {
            // Waits for a dialog that is both the latest one and showing, not just for one that
            // has been created.
            TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        }
        catch (InterruptedException e) {
            // Interruption is rethrown as an AssertionError so that callers need no throws clause.
            throw new AssertionError(e);
        }
        return ShadowDialog.getLatestDialog();
    }
}
