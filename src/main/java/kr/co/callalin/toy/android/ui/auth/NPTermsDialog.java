/*
 * Runs the v2 terms flow as a dialog over a list the caller supplies through setAgreeTermsList.
 * The pre-agreement and cancel-confirm choices travel in the fragment arguments. On agree, the
 * terms go to the current terms implementation and its answer closes the dialog.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms dialog of terms API version 2: it shows the list it is given and sends the whole list,
 * each term with its isAgree; a pre-agreement goes through agreeTermsWithoutUpdateToyToken.
 */
public class NPTermsDialog extends NPTermsDialogBase {

	public static final String TAG = "NPTermsDialog";
	private static final String KEY_PRE_AGREEMENT = "preAgreement";
	private static final String KEY_CANCEL_CONFIRM = "cancelConfirm";

	public static NPTermsDialog newInstance(Activity activity, boolean isPreAgreement, boolean isCancelConfirm) {
		NPTermsDialog dialog = new NPTermsDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putBoolean(KEY_PRE_AGREEMENT, isPreAgreement);
		args.putBoolean(KEY_CANCEL_CONFIRM, isCancelConfirm);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Must be called before the dialog is created, since onCreateDialog lists this list right
	 * away; the list is not stored in the arguments.
	 */
	public void setAgreeTermsList(List<NXToyTerm> termsList) {
		this.termsList = termsList;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.npterms;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog != null) {
			// The cancel-confirm flag is read from the arguments here, before the close button can
			// be pressed.
			isCancelConfirm = getArguments().getBoolean(KEY_CANCEL_CONFIRM);
			showTerms(termsList);
		}
		return dialog;
	}

	@Override
	protected void agree(List<NXToyTerm> checked) {
		// termsList is sent rather than checked, so unchecked optional terms go out too, with
		// isAgree 0.
		NXPTerms terms = NXPTermsManager.getInstance().getTerms();
		NPListener finishListener = new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				finish(result);
			}
		};
		if (getArguments().getBoolean(KEY_PRE_AGREEMENT)) {
			terms.agreeTermsWithoutUpdateToyToken(termsList, finishListener);
		} else {
			terms.agree(activity, termsList, finishListener);
		}
	}
}
