/*
 * Bridges the app to the native "ngsm" library through one shared instance. ngsmInit stores the
 * activity, context and init listener and passes the singleton to ngsmNativeInit. ngsmRun stores
 * the run listener and starts ngsmNativeRun; onInitComplete and onRunComplete wrap a code in an
 * NgsmResult for the stored listeners. onAbuseDetect first tries callbacks found on the activity
 * by reflection, then falls back to a one-at-a-time alert dialog that can end the process.
 * ngsmInit must succeed before abuse reports arrive, since every abuse path uses m_Activity.
 */
package com.callalin.ngsm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

public class Ngsm {
    /**
     * Built when the class initializes, so the first use of Ngsm runs the constructor and loads
     * the native library.
     */
    private static Ngsm m_Instance = new Ngsm();
    static final String VERSION = "2.1.0";

    private Activity m_Activity;
    private Context m_Context;

    private OnInitListener m_initListener;
    private OnRunListener m_runListener;

    /**
     * Holds one permit, taken by ShowMsgBox and given back by the dialog's OK button.
     */
    private Semaphore m_Lock = new Semaphore(1);

    /**
     * Written only while the permit is held, so a second report cannot change the exit choice of
     * the dialog already shown.
     */
    private boolean m_bExit = false;

    public interface OnInitListener {
        void onInit(NgsmResult res);
    }

    public interface OnRunListener {
        void onRun(NgsmResult res);
    }

    public interface OnAbuseListener {
        void onAbuseDetected(int abuseCode, String abuseMsg);
    }

    public Ngsm() {
        System.loadLibrary("ngsm");
    }

    private void ShowMsgBox(final String strAbuseMsg, boolean _bExit) {
        Log.d("ngsm_java", "[NXLOG] ShowMsgBox Log");
        // tryAcquire lets only one dialog be pending at a time. Reports that arrive while the permit
        // is held are dropped, not queued. The permit is released on the UI thread by OK.
        if (m_Lock.tryAcquire()) {
            m_bExit = _bExit;
            m_Activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
                    Log.d("ngsm_java", "[NXLOG] builder create Log");
                    // An empty message is replaced by "SecurityEvent" so the dialog is never
                    // blank.
                    builder.setMessage(strAbuseMsg.length() == 0 ? "SecurityEvent" : strAbuseMsg)
                            .setCancelable(false)
                            .setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            // With exit chosen, finishGame runs before the permit
                                            // is released.
                                            if (m_bExit) {
                                                finishGame();
                                            }

                                            // Any exception while releasing is caught and logged,
                                            // so the click handler always completes.
                                            try {
                                                m_Lock.release();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    });
                    builder.show();
                }
            });

        }
    }

    /**
     * getMethod finds only public methods, inherited ones included, taking (int, String). Any
     * failure gives false: a missing method, a callback that throws, or a null activity. The
     * callback runs on the calling thread.
     */
    private boolean ShowMsgBoxFromGame(int _abuseCode, final String _abuseMsg, final String _cbMth) {
        try {
            Method method;
            Class[] param_types = new Class[2];
            param_types[0] = int.class;
            param_types[1] = String.class;
            method = m_Activity.getClass().getMethod(_cbMth, param_types);
            method.invoke(m_Activity, _abuseCode, _abuseMsg);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The home-screen intent moves the app to the background. The process is then killed 300 ms
     * later on a new thread, so the click handler returns first.
     */
    private void finishGame() {
        Log.d("ngsm_java", "[NXLOG] finishGame Log");
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        m_Activity.startActivity(i);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

    public String getNativeVersion() {
        return ngsmNativeVersion();
    }

    public String getVersion() {
        return VERSION;
    }


    public static Ngsm getInst() {
        return m_Instance;
    }

    /**
     * A null activity or a zero Handle gives the listener code 1 and stores nothing, so a later
     * run or abuse report still sees the previous activity.
     */
    public void ngsmInit(Activity activity, int Handle, OnInitListener listener) {
        if (activity == null || Handle == 0) {
            if ( listener != null )
                listener.onInit(new NgsmResult(1,"invalid parameters."));
            return;
        }

        m_Activity = activity;
        m_Context = activity.getBaseContext();
        m_initListener = listener;

        Log.i("NGSM", "NGSM_SDK_VERSION : Ngsm_AOS_v" + getVersion());
        String nativeVersion = ngsmNativeVersion();
        // A native version string containing "debug" shows a long toast as a warning.
        if (nativeVersion.contains("debug"))
            Toast.makeText(m_Context, "NGSM 디버그 버전을 사용중입니다.\n(v" + nativeVersion+ ")", Toast.LENGTH_LONG).show();

        // The static instance is passed rather than this, so native code always reports to the
        // singleton.
        ngsmNativeInit(m_Activity, m_Context, m_Instance, Handle);
    }

    /**
     * A null or empty productId or pidChecksum gives the listener code 1 without calling native
     * code.
     */
    public void ngsmRun(String productId, String pidChecksum, OnRunListener listener) {
        if (productId == null || productId.isEmpty() || pidChecksum == null || pidChecksum.isEmpty()) {
            if ( listener != null )
                listener.onRun(new NgsmResult(1,"invalid parameters."));
            return;
        }

        // This replaces any earlier run listener; only the most recent one receives onRunComplete.
        m_runListener = listener;
        ngsmNativeRun(productId, pidChecksum);
    }

    public void ngsmPause() {
        ngsmNativePause();
    }
    public void ngsmResume() {
        ngsmNativeResume();
    }

    /**
     * The activity's "OnHackDetected" is tried first. "onAbuseDetected" is tried only when the
     * activity implements OnAbuseListener. The dialog is used only when neither call succeeds.
     */
    public void onAbuseDetect(int code, String msg, boolean bExit) {
        Log.d("ngsm_java", "[NXLOG] onAbuseDetect Log");
    	if (!ShowMsgBoxFromGame(code, msg, "OnHackDetected")) {
    		if (m_Activity instanceof OnAbuseListener && ShowMsgBoxFromGame(code, msg, "onAbuseDetected") == true) {
    			return;
    		}
    	} else {
    		return;
    	}
    	
    	ShowMsgBox(msg, bExit);
    }

    /**
     * Does nothing when no init listener is stored; otherwise the code is passed on with a fixed
     * message.
     */
    public void onInitComplete(int _code) {
        Log.d("ngsm_java", "[NXLOG] onInitComplete Log");
        if (m_initListener != null)
            m_initListener.onInit(new NgsmResult(_code,"ngsm initialize fail."));
    }

    public void onRunComplete(int _code) {
        Log.d("ngsm_java", "[NXLOG] onRunComplete Log");
        if (m_runListener != null)
            m_runListener.onRun(new NgsmResult(_code,"ngsm running fail."));
    }

    private native void ngsmNativeInit(Activity activity, Context context,
            Ngsm jniHandler, int JniHandle);
    private native void ngsmNativeRun(String productId, String pidChecksum);
    private native String ngsmNativeVersion();

    private native void ngsmNativePause();
    private native void ngsmNativeResume();


    //
    // Secu API
    //
    public native long ngsmNativeCreateSecuData(int nGroup);
    /**
     * Each secure value is addressed by a long uid; setters, Add and Sub return a boolean and come
     * in long, float and double forms.
     */
    public native void ngsmNativeReleaseSecuData(long uid);
    public native void ngsmNativeReleaseSecuDataAll();

    public native boolean ngsmNativeSetSecuData(long uid, long data);
    public native long ngsmNativeGetSecuData(long uid);

    public native boolean ngsmNativeSetSecuDataFloat(long uid, float data);
    public native float ngsmNativeGetSecuDataFloat(long uid);

    public native boolean ngsmNativeSetSecuDataDouble(long uid, double data);
    public native double ngsmNativeGetSecuDataDouble(long uid);

    public native boolean ngsmNativeAddSecuData(long uid, long data);
    public native boolean ngsmNativeSubSecuData(long uid, long data);

    public native boolean ngsmNativeAddSecuDataFloat(long uid, float data);
    public native boolean ngsmNativeSubSecuDataFloat(long uid, float data);

    public native boolean ngsmNativeAddSecuDataDouble(long uid, double data);
    public native boolean ngsmNativeSubSecuDataDouble(long uid, double data);
}
