/*
 * Exercises the Ngsm library through its one shared instance. ngsmInit and ngsmRun answer their
 * listeners with result codes. Numeric values live in slots reached by handles. Abuse reports
 * reach the game through an OnHackDetected method, an OnAbuseListener activity, or a dialog shown
 * once the game is resumed. Every callback appends a tagged line to the static got list, so the
 * tests can compare the exact order of callbacks.
 */
package com.callalin.ngsm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.callalin.durango.MainActivity;
import com.callalin.testing.TestSupport;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sun.misc.Unsafe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One class, as the library loads in one class loader only; initAndRun... runs first (name order), before any init. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NgsmTest
{
    /**
     * Shared record of callbacks as "kind code message" lines. It is static because the nested
     * activities write to it, and tests clear it before comparing.
     */
    static final List<String> got = new ArrayList<>();
    final Ngsm ngsm = Ngsm.getInst();

    /**
     * When this activity is the one given to ngsmInit, the tamper report arrives here as "hack 1
     * Secure data was modified in memory."
     */
    public static class HackActivity extends MainActivity
    {
        public void OnHackDetected(int code, String msg) { got.add("hack " + code + " " + msg); }
    }

    /**
     * Reports passed to onAbuseDetect while this activity is the init activity reach
     * onAbuseDetected, recorded as "listener code msg".
     */
    public static class ListenerActivity extends MainActivity implements Ngsm.OnAbuseListener
    {
        public void onAbuseDetected(int code, String msg) { got.add("listener " + code + " " + msg); }
    }

    void init(android.app.Activity activity, int handle)
    {
        ngsm.ngsmInit(activity, handle, res -> got.add("init " + res.getCode()));
    }

    void run(String product, String checksum)
    {
        ngsm.ngsmRun(product, checksum, res -> got.add("run " + res.getCode()));
    }

    /** Flips a bit of the masked word at the handle, as a memory editor would. */
    static void tamper(long uid) throws Exception
    {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        unsafe.putLong(uid, unsafe.getLong(uid) ^ 4);
    }

    @Test
    public void initAndRunAnswerTheirListeners()
    {
        MainActivity activity = TestSupport.startGame();
        got.clear();
        // Expected trace: run before any init answers 2. init with a null activity or a handle of
        // 0 answers 1. run with an empty product or checksum answers 1. A valid init and then a
        // valid run both answer 0.
        run("p", "c");
        init(null, 7);
        init(activity, 0);
        run("", "c");
        run("p", "");
        init(activity, 7);
        run("p", "c");
        assertEquals(List.of("run 2", "init 1", "init 1", "run 1", "run 1", "init 0", "run 0"), got);
        assertEquals("2.1.0", ngsm.getVersion());
        assertEquals("2.1.0", ngsm.getNativeVersion());
    }

    @Test
    public void secureDataKeepsValuesUntilReleased()
    {
        // Slot type 1 holds the int and type 2 serves float and double. The sums work out as 100 +
        // 25 - 200 = -75, 1.5 + 2.25 - 0.5 = 3.25, and 1e10 + 0.125 - 1 = 1e10 - 0.875.
        long l = ngsm.ngsmNativeCreateSecuData(1), f = ngsm.ngsmNativeCreateSecuData(2), d = ngsm.ngsmNativeCreateSecuData(2);
        assertTrue(ngsm.ngsmNativeSetSecuData(l, 100) && ngsm.ngsmNativeAddSecuData(l, 25) && ngsm.ngsmNativeSubSecuData(l, 200));
        assertEquals(-75, ngsm.ngsmNativeGetSecuData(l));
        assertTrue(ngsm.ngsmNativeSetSecuDataFloat(f, 1.5f) && ngsm.ngsmNativeAddSecuDataFloat(f, 2.25f) && ngsm.ngsmNativeSubSecuDataFloat(f, 0.5f));
        assertEquals(3.25f, ngsm.ngsmNativeGetSecuDataFloat(f), 0);
        assertTrue(ngsm.ngsmNativeSetSecuDataDouble(d, 1e10) && ngsm.ngsmNativeAddSecuDataDouble(d, 0.125) && ngsm.ngsmNativeSubSecuDataDouble(d, 1));
        assertEquals(1e10 - 0.875, ngsm.ngsmNativeGetSecuDataDouble(d), 0);

        // After one slot is released, set and add on it return false and get returns 0, while the
        // other slots keep their values.
        ngsm.ngsmNativeReleaseSecuData(l);
        assertFalse(ngsm.ngsmNativeSetSecuData(l, 1) || ngsm.ngsmNativeAddSecuData(l, 1));
        assertEquals(0, ngsm.ngsmNativeGetSecuData(l));
        assertEquals(3.25f, ngsm.ngsmNativeGetSecuDataFloat(f), 0);
        // Releasing all slots invalidates f and d, and an arbitrary number such as 12345 is
        // refused as a handle too.
        ngsm.ngsmNativeReleaseSecuDataAll();
        assertFalse(ngsm.ngsmNativeSetSecuDataFloat(f, 1) || ngsm.ngsmNativeSubSecuDataDouble(d, 1) || ngsm.ngsmNativeSetSecuData(12345, 1));
    }

    @Test
    public void reportsAbuseToTheGameOrInADialogOnceResumed() throws Exception
    {
        got.clear();
        // With HackActivity as the init activity, altering the stored double makes the next add
        // fail and reports code 1 to OnHackDetected.
        init(Robolectric.buildActivity(HackActivity.class).setup().get(), 7);
        long uid = ngsm.ngsmNativeCreateSecuData(1);
        assertTrue(ngsm.ngsmNativeSetSecuDataDouble(uid, 2.5));
        tamper(uid);
        assertFalse(ngsm.ngsmNativeAddSecuDataDouble(uid, 1));
        init(Robolectric.buildActivity(ListenerActivity.class).setup().get(), 7);
        ngsm.onAbuseDetect(3, "speed", false);
        assertEquals(List.of("init 0", "hack 1 Secure data was modified in memory.", "init 0", "listener 3 speed"), got);

        MainActivity activity = TestSupport.startGame();
        // A plain MainActivity has neither hook, so the report waits: no dialog while paused, and
        // the tampered slot now reads 0.
        init(activity, 7);
        ngsm.ngsmPause();
        assertEquals(0, ngsm.ngsmNativeGetSecuDataDouble(uid), 0);
        assertNull(ShadowDialog.getLatestDialog());
        ngsm.ngsmResume();
        // Pressing OK on this dialog starts a HOME intent, which leaves the game.
        assertEquals("Secure data was modified in memory.", clickOk());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // Code 4 with an empty message shows "SecurityEvent", and pressing OK starts no activity.
        ngsm.onAbuseDetect(4, "", false);
        assertEquals("SecurityEvent", clickOk());
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (int i = 0; i < 2; i++) {
            String msg = "from another thread " + i;
            // A report from another thread only reaches the main looper, so idle() must run before
            // the dialog exists to be clicked. The loop runs twice to show that a second report
            // after a dismissed one still shows.
            Thread reporter = new Thread(() -> ngsm.onAbuseDetect(5, msg, false));
            reporter.start();
            reporter.join();
            TestSupport.idle();
            assertEquals(msg, clickOk());
        }
        ngsm.ngsmNativeReleaseSecuDataAll();
    }

    /** The shown dialog's message, after pressing its OK. */
    static String clickOk()
    {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        return msg;
    }
}
