/*
 * Helpers shared by every test. startGame brings MainActivity fully up and starts the SDK.
 * startServer points requests at a local server. idle and await run the main looper, and printed
 * captures standard output for a runnable.
 */
package com.callalin.testing;

import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.durango.MainActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import kr.co.callalin.npaccount.NPAccountForUnity;
import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the game as the host does, and waits for answers that come back on the main looper. */
public class TestSupport
{
    /** MainActivity created, started and resumed, with the SDK started as the game's scripts do. */
    public static MainActivity startGame()
    {
        // Idling after resume runs work the activity posted before NPAccountForUnity.getInstance
        // starts the SDK.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        idle();
        NPAccountForUnity.getInstance(activity);
        return activity;
    }

    /** The stand-in server, with every request pointed at it. */
    public static StandInServer startServer() throws Exception
    {
        StandInServer server = StandInServer.start();
        NXToyServerURL.setLocalBaseURL(server.baseURL());
        return server;
    }

    public static void idle()
    {
        // Runs every task queued on the main looper, which the tests drive by hand.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException
    {
        // Ten-second deadline, with a 10 ms sleep between idles so background threads can post
        // their answers.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop, so a wait that ran out fails the test instead of
        // returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** What the runnable prints to standard output. */
    public static String printed(Runnable runnable)
    {
        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush, so every print reaches the buffer. The finally restores System.out even if
        // the runnable throws.
        System.setOut(new PrintStream(out, true));
        try
        {
            runnable.run();
        }
        finally
        {
            System.setOut(original);
        }
        return out.toString();
    }
}
