package kr.co.callalin.npaccount.policy;

import android.Manifest;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.durango.MainActivity;
import com.callalin.testing.TestSupport;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.toy.listener.NPListener;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** The game started against the stand-in server, with a logged-in Korean user (npsn 77). */
public abstract class PolicyTestBase
{
    protected MainActivity activity;
    protected StandInServer server;
    protected Map<String, Object> user;
    protected final NXPPolicyManager policyManager = NXPPolicyManager.getInstance();
    protected final NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();

    @Before
    public void startGameAndServer() throws Exception
    {
        activity = TestSupport.startGame();
        server = TestSupport.startServer();
        NXToySession session = new NXToySession();
        session.setNpsn(77);
        session.setType(1);
        session.setEmailId("player@mail.example");
        NXToySessionManager.getInstance().setSession(session);
        preference.setCountry("KR");
        preference.setLocale("ko_KR");
        preference.setPolicyApiVer(2);
        NXPPush.setPushServiceVersion(2);
        NPOptionManager.getInstance().getOptions().setSkipPushAgree(false);
        user = server.user(77);
    }

    @After
    public void stopServer()
    {
        server.stop();
        NXToyServerURL.setLocalBaseURL(null);
    }

    /** Runs the call and waits for its one answer. */
    @SuppressWarnings("unchecked")
    protected <T extends NXToyResult> T call(Consumer<NPListener> call) throws InterruptedException
    {
        List<NXToyResult> results = new ArrayList<>();
        call.accept(results::add);
        TestSupport.await(() -> !results.isEmpty());
        return (T) results.get(0);
    }

    protected void sim(String operator, String phoneNumber)
    {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator(operator);
        shadowOf(telephony).setLine1Number(phoneNumber);
    }

    protected void phonePermission(boolean granted)
    {
        if (granted) shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        else shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Clicks the view with this tag in the dialog fragment shown under fragmentTag. */
    protected void click(String fragmentTag, String viewTag) throws InterruptedException
    {
        TestSupport.await(() -> activity.getFragmentManager().findFragmentByTag(fragmentTag) != null);
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag(fragmentTag)).getDialog();
        View view = dialog.getWindow().getDecorView().findViewWithTag(viewTag);
        view.performClick();
        TestSupport.idle();
    }
}
