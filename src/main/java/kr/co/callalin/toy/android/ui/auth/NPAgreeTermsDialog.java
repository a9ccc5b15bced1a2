/*
 * Runs the v1 terms flow as a dialog. The term ids travel in the fragment arguments, the list is
 * fetched when the dialog is created, and the matching terms go to the shared base for display.
 * When the user agrees, the checked terms are sent through the current terms implementation and
 * its answer closes the dialog, optionally storing the shown terms in the session.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.NXPTermsManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The terms dialog of terms API version 1. It reads the terms list and shows the terms whose ids it
 * is given, or the whole list when given none (pre-agreement); it sends the checked terms.
 */
public class NPAgreeTermsDialog extends NPTermsDialogBase {

	public static final String TAG = "NPAgreeTermsDialog";
	private static final String KEY_TERM_IDS = "termIDs";

	/**
	 * False by default; set it before the dialog is shown so the list is stored on a successful
	 * agreement.
	 */
	private boolean isSaveTermsList;

	public static NPAgreeTermsDialog newInstance(Activity activity, ArrayList<Integer> termIDs) {
		NPAgreeTermsDialog dialog = new NPAgreeTermsDialog();
		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		// A null list is stored as is and means every term of the fetched list is shown.
		args.putIntegerArrayList(KEY_TERM_IDS, termIDs);
		dialog.setArguments(args);
		return dialog;
	}

	public void setIsCancelConfirmFlag(boolean isCancelConfirm) {
		this.isCancelConfirm = isCancelConfirm;
	}

	/** With this set, the whole list with each term's isAgree is saved in the session on success. */
	public void setSaveTermsListFlag(boolean isSaveTermsList) {
		this.isSaveTermsList = isSaveTermsList;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.npagreeterms;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog == null) {
			return null;
		}
		final ArrayList<Integer> termIDs = getArguments().getIntegerArrayList(KEY_TERM_IDS);
		// The progress dialog covers the wait for the list. An error closes the dialog with that
		// error, and finish also dismisses the progress dialog.
		progressDialog.show();
		NXPTermsManager.getInstance().getTerms().getTermsList(new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode != 0) {
					finish(result);
					return;
				}
				dismissProgressDialog();
				List<NXToyTerm> terms = new ArrayList<NXToyTerm>();
				for (NXToyTerm term : ((NXToyTermsListResult) result).result.terms) {
					// contains compares boxed ids; ids [1, 3], for example, keep terms 1 and 3 and
					// drop term 2.
					if (termIDs == null || termIDs.contains(term.termID)) {
						terms.add(term);
					}
				}
				showTerms(terms);
			}
		});
		return dialog;
	}

	@Override
	protected void agree(List<NXToyTerm> checked) {
		// agree takes the optional terms out of the list it is given, so it gets a copy.
		NXPTermsManager.getInstance().getTerms().agree(activity, new ArrayList<NXToyTerm>(checked), new NPListener() {
			@Override
			public void onResult(NXToyResult result) {
				if (result.errorCode == 0 && isSaveTermsList) {
					// termsList is the filtered list from showTerms, with isAgree already set by
					// the base before agree was called.
					NXToySessionManager.getInstance().getSession().setLoginTermsList(termsList);
				}
				finish(result);
			}
		});
	}
}
