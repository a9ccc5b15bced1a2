// Stand-in for Android and Unity starting the game: starts the stand-in server, points the SDKs at
// it, launches MainActivity under Robolectric (create, start, resume) and makes the first call the
// game's scripts make. What the stand-ins receive is printed.
package com.callalin.host;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.durango.MainActivity;
import com.callalin.ngsm.Ngsm;
import com.unity3d.player.UnityPlayer;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccountForUnity;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostMain
{
    public static void main(String[] args)
    {
        Result result = JUnitCore.runClasses(HostMain.class);
        for (Failure failure : result.getFailures())
        {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        StandInServer server = StandInServer.start();
        NXToyServerURL.setLocalBaseURL(server.baseURL());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("host: MainActivity resumed; Unity player up: " + (UnityPlayer.currentActivity == activity)
                + "; banner shown: " + (activity.getWindow().getDecorView().findViewWithTag("banner") != null));
        NPAccountForUnity.getInstance(activity);
        System.out.println("host: NPAccountForUnity started on " + activity.getApplicationContext().getPackageName());
        Ngsm.getInst().ngsmInit(activity, 1, res -> System.out.println("host: ngsm " + Ngsm.getInst().getNativeVersion() + " init code " + res.getCode()));
        Ngsm.getInst().ngsmRun(activity.getPackageName(), "standin", res -> System.out.println("host: ngsm run code " + res.getCode()));
        server.stop();
    }
}
