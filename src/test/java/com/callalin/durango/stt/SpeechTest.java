/*
 * Robolectric tests of STTActivity's speech recognition. A shadow of the platform recognizer
 * records stop and cancel calls, and a listener records every callback as text in heard. Before
 * each test, the static _listener field and the recorded calls are cleared, then STTActivity is
 * built and resumed. The tests drive the recognizer through Robolectric's trigger methods. They
 * also check that lifecycle steps destroy and recreate the recognizer, and they cover the popup
 * path that starts the system speech activity for a result.
 */
package com.callalin.durango.stt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.callalin.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowSpeechRecognizerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechTest.RecordingRecognizer.class)
public class SpeechTest
{
    /** Robolectric's recognizer, noting stop and cancel. */
    @Implements(className = "android.speech.SpeechRecognizerImpl", isInAndroidSdk = false)
    public static class RecordingRecognizer extends ShadowSpeechRecognizerImpl
    {
        /**
         * Static so that it spans every recognizer instance. startActivity clears it before each
         * test.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void stopListening() { calls.add("stop"); }

        @Implementation
        protected void cancel() { calls.add("cancel"); }
    }

    /**
     * The callback log, in order. Only rms, partial, success and error callbacks add entries.
     */
    private final List<String> heard = new ArrayList<>();
    private final STTActivity.STTListener listener = new STTActivity.STTListener()
    {
        public void _onRmsChanged(float rmsdB) { heard.add("rms " + rmsdB); }
        public void _onBufferReceived(byte[] buffer) { }
        public void _onPartialResult(String text) { heard.add("partial " + text); }
        public void _onBeginningOfSpeech() { }
        public void _onEndOfSpeech() { }
        public void _onSuccess(String text, String confidence) { heard.add(text + " " + confidence); }
        public void _onError(int errorCode) { heard.add("error " + errorCode); }
    };
    private ActivityController<STTActivity> controller;

    @Before
    public void startActivity() throws Exception
    {
        // _listener is static on STTActivity, so a listener left by an earlier test could still
        // receive callbacks. Reflection resets it to null.
        java.lang.reflect.Field shared = STTActivity.class.getDeclaredField("_listener");
        shared.setAccessible(true);
        shared.set(null, null);
        RecordingRecognizer.calls.clear();
        controller = Robolectric.buildActivity(STTActivity.class).create().start().resume();
        // Lets pending main-thread work finish before the test begins.
        TestSupport.idle();
    }

    private static Bundle results(String text, float[] confidence)
    {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        // The confidence array may be null. The success callback then reports confidence 0, as the
        // "hi 0" entry shows.
        bundle.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, confidence);
        return bundle;
    }

    @Test
    public void speechSessionReachesTheListener()
    {
        STTActivity.getInstance().startSpeech(listener);
        TestSupport.idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getLastRecognizerIntent().getAction());

        recognizer.triggerOnRmsChanged(3f);
        recognizer.triggerOnPartialResults(results("hel", null));
        // Only non-blank partial text reaches the listener, so " " and the empty bundle add
        // nothing.
        recognizer.triggerOnPartialResults(results(" ", null));
        recognizer.triggerOnPartialResults(new Bundle());
        // Only the first confidence score is reported, giving "hello 0.92". Without scores the
        // next result reports "hi 0".
        recognizer.triggerOnResults(results("hello", new float[]{0.92f}));
        recognizer.triggerOnResults(results("hi", null));
        // ERROR_NO_MATCH is passed through unchanged as its platform value, 7.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(Arrays.asList("rms 3.0", "partial hel", "hello 0.92", "hi 0", "error 7"), heard);
    }

    @Test
    public void controlsAndLifecycleActOnTheRecognizer() throws Exception
    {
        MyRecognitionListener speech = STTActivity.getInstance();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        speech.stopSpeech();
        speech.cancelSpeech();
        // stop and cancel must reach the recognizer in the order they were called.
        TestSupport.idle();
        assertEquals(Arrays.asList("stop", "cancel"), RecordingRecognizer.calls);

        // resetRecognizer destroys the current recognizer and creates a new one.
        speech.resetRecognizer();
        TestSupport.idle();
        SpeechRecognizer second = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertTrue(shadowOf(first).isDestroyed());
        assertNotSame(first, second);

        // Drives start, stop and cancel from a thread other than the main one, and joins it before
        // the lifecycle steps.
        Thread game = new Thread(() -> { speech.startSpeech(listener); speech.stopSpeech(); speech.cancelSpeech(); });
        game.start();
        game.join();
        // Pausing destroys the recognizer, and resuming creates a fresh one.
        controller.pause();
        TestSupport.idle();
        assertTrue(shadowOf(second).isDestroyed());
        controller.resume();
        TestSupport.idle();
        SpeechRecognizer third = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        assertNotSame(second, third);

        // Calling onDestroy directly must destroy the current recognizer as well.
        controller.get().onDestroy();
        assertTrue(shadowOf(third).isDestroyed());
    }

    @Test
    public void popupAnswerReachesTheListenerAndMissingPopupReportsMinusOne()
    {
        ShadowActivity activity = shadowOf(TestSupport.startGame());
        STTActivity.getInstance().startSpeechPopup(listener);
        // The popup is started for a result with the recognize-speech action.
        ShadowActivity.IntentForResult popup = activity.getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, popup.intent.getAction());
        Intent answer = new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("go north", "go forth")))
                .putExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES, new float[]{0.5f, 0.1f});
        // A cancelled result produces no callback at all.
        activity.receiveResult(popup.intent, Activity.RESULT_CANCELED, null);
        assertTrue(heard.isEmpty());
        // Of several results only the first, with its first score, is reported: "go north 0.5".
        activity.receiveResult(popup.intent, Activity.RESULT_OK, answer);
        assertEquals(Arrays.asList("go north 0.5"), heard);
        // Without confidence scores the popup path also reports 0.
        activity.receiveResult(popup.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("go west"))));
        assertEquals(Arrays.asList("go north 0.5", "go west 0"), heard);

        // checkActivities(true) makes starting an activity with no matching handler fail. The
        // popup then cannot open, and the listener receives error -1.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        STTActivity.getInstance().startSpeechPopup(listener);
        assertEquals(Arrays.asList("go north 0.5", "go west 0", "error -1"), heard);
    }
}
