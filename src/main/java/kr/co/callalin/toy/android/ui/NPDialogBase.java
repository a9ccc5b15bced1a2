/*
 * Base class for the toy dialog fragments. It keeps the host activity and a loading dialog for
 * subclasses, picks a full-screen or normal theme from the activity's window flags, and creates no
 * dialog when restored from saved state.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.dialog.NPDialogFragment;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public abstract class NPDialogBase extends NPDialogFragment{

	public static final String TAG = "NPDialogBase";
	protected Activity activity;
	protected NPLoadingDialog progressDialog;

	public static int getToyDefaultTheme(Activity activity){
		// 전체화면모드(fullscreen) 설정값을 얻는다
		int flag = activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN;
		return  ((flag == WindowManager.LayoutParams.FLAG_FULLSCREEN) ? R.style.ToyDialogThemeFullScreen : R.style.ToyDialogTheme);
	}

	protected void dismissProgressDialog() {
		// This is safe to call repeatedly, or before onCreate has created the loading dialog.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		// The activity and loading dialog are set before super.onCreate, so they are available to
		// anything it triggers.
		progressDialog = new NPLoadingDialog(activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Returning null together with setShowsDialog(false) stops a restored fragment from
		// opening a dialog window.
		if (savedInstanceState != null) {
			// 저장된 상태에서 복원될 때는 다이얼로그를 만들지 않는다
			setShowsDialog(false);
			return null;
		}
		else {
			return super.onCreateDialog(savedInstanceState);
		}
	}
}
