/*
 * Bridges Android's SpeechRecognizer to a single STTActivity.STTListener: recognizer callbacks go
 * to whichever listener the last startSpeech or startSpeechPopup call stored, each forward guarded
 * by a null check. recoverSpeechRecognizer builds the recognizer and its request intent lazily,
 * posting the recognizer's creation to the main looper of UnityPlayer.currentActivity.
 * DestroySpeech tears the recognizer down on pause or destroy, and resetRecognizer runs teardown
 * and rebuild in turn. Start, stop and cancel do nothing while the recognizer is null, so a call
 * made right after a resume is dropped until the posted creation has run. The popup path instead
 * launches the system recognition activity and receives its answer through onActivityResult.
 */
package com.callalin.durango.stt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Locale;

public class MyRecognitionListener implements RecognitionListener {
    /**
     * Tags the popup recognition activity; onActivityResult acts only on results carrying this
     * value.
     */
    private static final int REQUEST_CODE = 100;

    /**
     * Replaced on each start call, so callbacks still arriving from an earlier session are
     * delivered to the newest listener.
     */
    private STTActivity.STTListener _sttListener = null;
    private SpeechRecognizer _speechRecognizer = null;
    private Intent _recognizerIntent = null;
    /**
     * Written by onPartialResults and read only by isOfflineMode; startSpeech clears it so a new
     * session never sees the previous session's partials.
     */
    private Bundle _latestPartialResults = null;

    /**
     * Stops, cancels and releases the recognizer, then nulls the field so later start, stop and
     * cancel calls are no-ops until recoverSpeechRecognizer builds a new one; the intent is kept.
     */
    private void DestroySpeech() {
        if (_speechRecognizer != null) {
            _speechRecognizer.stopListening();
            _speechRecognizer.cancel();
            _speechRecognizer.destroy();
            _speechRecognizer = null;
        }
    }

    /**
     * True only for ERROR_NO_MATCH when the latest partial result has a non-blank first
     * hypothesis, e.g. partials ["hello"] with NO_MATCH give true, while ["  "] or no partials
     * give false.
     */
    private boolean isOfflineMode(int error) {
        boolean offlineMode = false;

        if ((error == SpeechRecognizer.ERROR_NO_MATCH) && (_latestPartialResults != null)) {
            ArrayList<String> nBest = _latestPartialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (nBest != null && !nBest.isEmpty() && (nBest.get(0).trim().length() != 0)) {
                offlineMode = true;
            }
        }

        return offlineMode;
    }

    /**
     * A new Handler is made on every call, and the task runs later on the main thread, never
     * inline.
     */
    private void post(Runnable task) {
        final Handler h = new Handler(UnityPlayer.currentActivity.getMainLooper());
        h.post(task);
    }

    /**
     * Creates only what is missing: the recognizer on the main thread via post, the intent at once
     * on the calling thread.
     */
    private void recoverSpeechRecognizer() {
        if (_speechRecognizer == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task because two posts can queue before either
                    // runs, and only one recognizer should be created.
                    if (_speechRecognizer == null) {
                        _speechRecognizer = SpeechRecognizer.createSpeechRecognizer(UnityPlayer.currentActivity);
                        _speechRecognizer.setRecognitionListener(MyRecognitionListener.this);
                    }
                }
            });
        }

        // The intent survives DestroySpeech, so its language tag stays the one read from the
        // default locale when it was first built.
        if (_recognizerIntent == null) {
            _recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            _recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                                       Locale.getDefault().toLanguageTag());
            _recognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, UnityPlayer.currentActivity.getPackageName());
            _recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // API에 결과를 부분적으로 반환할 지 여부를 나타냄
            // true일 경우 글자 하나하나가 인식될 때마다 onPartialResults 함수가 호출됨 false일 경우 전부 인식되고 나서 호출됨
            _recognizerIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        }
    }

    /**
     * Activity.runOnUiThread runs the task inline when already on the UI thread and queues it
     * otherwise.
     */
    private void runOnUiThread(Runnable runnable) {
        UnityPlayer.currentActivity.runOnUiThread(runnable);
    }

    /**
     * Checked here to skip scheduling and again on the UI thread, because DestroySpeech may clear
     * the recognizer before the task runs; an ActivityNotFoundException is reported to the
     * listener as error -1.
     */
    public void cancelSpeech() {
        if (_speechRecognizer != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_speechRecognizer != null) {
                            _speechRecognizer.cancel();
                        }
                    }
                });
            } catch (ActivityNotFoundException a) {
                if (_sttListener != null) {
                    _sttListener._onError(-1);
                }
            }
        }
    }

    /**
     * Takes the first transcript and the first confidence score. Other request codes and non-OK
     * results are ignored. Confidence travels as a string, e.g. 0.92f becomes "0.92", and is "0"
     * when the answer has no scores.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // A cancelled or failed popup gives no callback at all, not even an error.
                if (resultCode == Activity.RESULT_OK && null != data) {
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    float[] scores = data.getFloatArrayExtra(RecognizerIntent.EXTRA_CONFIDENCE_SCORES);
                    String confidence = scores == null ? "0" : String.valueOf(scores[0]);
                    String result_text = text.get(0);
                    if (_sttListener != null)
                        _sttListener._onSuccess(result_text, confidence);
                }
                break;
            }
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        if (_sttListener != null)
            _sttListener._onBeginningOfSpeech();
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (_sttListener != null)
            _sttListener._onBufferReceived(buffer);
    }

    public void onDestroy() {
        DestroySpeech();
    }

    @Override
    public void onEndOfSpeech() {
        if (_sttListener != null)
            _sttListener._onEndOfSpeech();
    }

    /**
     * The text is only for the log and the listener gets the raw code; an unlisted code logs
     * "onError null".
     */
    @Override
    public void onError(int error) {
        String message = null;
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                message = "Audio recording error.";
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                message = "Other client side errors.";
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                message = "Insufficient permissions";
                break;
            case SpeechRecognizer.ERROR_NETWORK:
                message = "Other network related errors.";
                break;
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                message = "Network operation timed out.";
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                message = "No recognition result matched.";
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                message = "RecognitionService busy.";
                break;
            case SpeechRecognizer.ERROR_SERVER:
                message = "Server sends error status.";
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                message = "No speech input";
                break;
            default:
                break;
        }
        Log.d("STT", "onError " + message);
        if (_sttListener != null)
            _sttListener._onError(error);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * The bundle is stored before filtering, so isOfflineMode sees it even when the first
     * hypothesis is blank; a blank one such as " " is logged but not forwarded.
     */
    @Override
    public void onPartialResults(Bundle partialResults) {
        _latestPartialResults = partialResults;
        ArrayList<String> matches = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String text = matches == null || matches.isEmpty() ? null : matches.get(0);
        if (_sttListener != null)
            if (text != null && text.trim().length() > 0)
                _sttListener._onPartialResult(text);
        Log.d("STT", "onPartialResults: " + text);
    }

    public void onPause() {
        DestroySpeech();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    /**
     * Only the top hypothesis and its score are forwarded, as strings in the same form as the
     * popup path, with "0" when no scores come back.
     */
    @Override
    public void onResults(Bundle results) {
        ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        float[] confidence = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
        String result_text = matches.get(0);
        String confidence_s = "0";
        if (confidence != null)
            confidence_s = String.valueOf(confidence[0]);

        if (_sttListener != null)
            _sttListener._onSuccess(result_text, confidence_s);
    }

    /**
     * Rebuilds whatever onPause or onDestroy released.
     */
    public void onResume() {
        recoverSpeechRecognizer();
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        if (_sttListener != null)
            _sttListener._onRmsChanged(rmsdB);
    }

    /**
     * Both steps run in one UI-thread task, but the rebuild posts the recognizer's creation, so
     * start calls made before that later task runs are ignored.
     */
    public void resetRecognizer() {
        final MyRecognitionListener _this = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _this.DestroySpeech();
                _this.recoverSpeechRecognizer();
            }
        });
    }

    /**
     * If the recognizer is still null the whole call is skipped: the listener is neither stored
     * nor notified.
     */
    public void startSpeech(STTActivity.STTListener listener) {
        if (_speechRecognizer != null) {
            _sttListener = listener;
            _latestPartialResults = null;
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_speechRecognizer != null) {
                            _speechRecognizer.startListening(_recognizerIntent);
                        }
                    }
                });
            } catch (ActivityNotFoundException a) {
                if (_sttListener != null) {
                    _sttListener._onError(-1);
                }
            }
        }
    }

    /**
     * Requires a live recognizer although only the intent is used; the result arrives through
     * onActivityResult when the hosting activity forwards it, as STTActivity does, and an
     * ActivityNotFoundException is reported as error -1.
     */
    public void startSpeechPopup(STTActivity.STTListener listener) {
        if (_speechRecognizer != null) {
            _sttListener = listener;
            try {
                UnityPlayer.currentActivity.startActivityForResult(_recognizerIntent, REQUEST_CODE);
            } catch (ActivityNotFoundException a) {
                if (_sttListener != null) {
                    _sttListener._onError(-1);
                }
            }
        }
    }

    /**
     * stopListening ends audio capture and still lets the recognizer deliver final results through
     * onResults, whereas cancelSpeech abandons the session.
     */
    public void stopSpeech() {
        if (_speechRecognizer != null) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_speechRecognizer != null) {
                            _speechRecognizer.stopListening();
                        }
                    }
                });
            } catch (ActivityNotFoundException a) {
                if (_sttListener != null) {
                    _sttListener._onError(-1);
                }
            }
        }
    }
}
