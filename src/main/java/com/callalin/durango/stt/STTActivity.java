/*
 * Hosts the Unity player and keeps one process-wide MyRecognitionListener, created lazily by
 * getInstance and then fed this activity's resume, pause, destroy and activity-result events.
 * STTListener is the set of callbacks that listener forwards recognizer events to.
 */
package com.callalin.durango.stt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

public class STTActivity extends UnityPlayerActivity {
    public interface STTListener {
        void _onRmsChanged(float rmsdB);

        void _onBufferReceived(byte[] buffer);

        void _onPartialResult(String text);

        void _onBeginningOfSpeech();

        void _onEndOfSpeech();

        void _onSuccess(String text, String confidence);

        void _onError(int errorCode);
    }

    /**
     * Static, so the recognizer state outlives any single activity instance.
     */
    private static MyRecognitionListener _listener = null;

    /**
     * A newly made instance gets onResume at once, so building its recognizer and intent starts
     * before first use.
     */
    public static final MyRecognitionListener getInstance() {
        Log.d("STT", "getInstance");
        if (_listener == null) {
            Log.d("STT", "_instance == null");
            _listener = new MyRecognitionListener();
            _listener.onResume();
        }

        return _listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("STT", "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Afterwards getInstance returns the same instance, now without a recognizer until the
        // next resume.
        getInstance().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getInstance().onResume();
    }
}
