/*
 * Holds what both terms dialogs share: the layout wiring, one check box per term, the agree check
 * and the close path. Subclasses supply the layout id and agree. showTerms fills the list;
 * onAgreeClick checks that every required term is ticked, sets each term's isAgree, shows the
 * progress dialog and calls agree, and the subclass ends with finish. finish and onBackPressed
 * both route the answer to the result listener set by the caller.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * What both terms dialogs share: one check box per term, agreeing once every required term is
 * checked, and closing (after a question when asked for) with a cancel answer.
 */
abstract class NPTermsDialogBase extends NPDialogBase {

	/** errorCode of the answer when the dialog is closed without agreeing. */
	public static final int ERROR_CODE_CANCELED = 9101;

	/**
	 * May stay null; finish then closes the dialog without telling anyone.
	 */
	protected NPListener resultListener;
	protected boolean isCancelConfirm;
	/**
	 * Set by showTerms or by NPTermsDialog's setter; onAgreeClick writes isAgree into these same
	 * objects.
	 */
	protected List<NXToyTerm> termsList;
	private LinearLayout termsView;

	protected abstract int getLayoutId();

	/** Sends the terms; checked holds the checked ones, every term has isAgree set. */
	protected abstract void agree(List<NXToyTerm> checked);

	public void setResultListener(NPListener listener) {
		resultListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		if (dialog == null) {
			return null;
		}
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		// Touches outside the dialog do not close it, so a stray touch cannot end the flow without
		// an answer.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(getLayoutId());
		termsView = dialog.findViewById(R.id.terms_list);
		((TextView) dialog.findViewById(R.id.terms_title)).setText(localeManager.getString(R.string.terms_title));
		Button agreeButton = dialog.findViewById(R.id.terms_agree_btn);
		agreeButton.setText(localeManager.getString(R.string.terms_agree));
		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onAgreeClick();
			}
		});
		Button closeButton = dialog.findViewById(R.id.terms_close_btn);
		closeButton.setText(localeManager.getString(R.string.terms_close));
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The close button shares the back path, including the confirmation question.
				onBackPressed();
			}
		});
		return dialog;
	}

	/** Lists the terms, each with its own check box, checked where already agreed. */
	protected void showTerms(List<NXToyTerm> terms) {
		termsList = terms;
		// Old check boxes are removed first, so calling showTerms again does not duplicate rows.
		termsView.removeAllViews();
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		for (NXToyTerm term : terms) {
			CheckBox checkBox = new CheckBox(activity);
			// isOptional equal to -1 marks a required term; any other value is shown as optional.
			int format = term.isOptional == -1 ? R.string.terms_required : R.string.terms_optional;
			checkBox.setText(String.format(localeManager.getString(format), term.title));
			checkBox.setChecked(term.isAgree == 1);
			// The term itself is the tag, which lets onAgreeClick map each box back to its term.
			checkBox.setTag(term);
			termsView.addView(checkBox);
		}
	}

	private void onAgreeClick() {
		List<NXToyTerm> checked = new ArrayList<NXToyTerm>();
		for (int i = 0; i < termsView.getChildCount(); i++) {
			CheckBox checkBox = (CheckBox) termsView.getChildAt(i);
			NXToyTerm term = (NXToyTerm) checkBox.getTag();
			// One unchecked required term stops the whole agree with a toast: nothing is sent and
			// no isAgree is changed.
			if (!checkBox.isChecked() && term.isOptional == -1) {
				Toast.makeText(activity, NXToyLocaleManager.getInstance().getString(R.string.terms_required_missing), Toast.LENGTH_SHORT).show();
				return;
			}
			if (checkBox.isChecked()) {
				checked.add(term);
			}
		}
		for (NXToyTerm term : termsList) {
			// The tags are the same objects as termsList, so three terms with the second
			// unchecked, for example, end up as isAgree 1, 0, 1.
			term.isAgree = checked.contains(term) ? 1 : 0;
		}
		progressDialog.show();
		agree(checked);
	}

	/** Closes the dialog and hands the answer to the result listener. */
	protected void finish(NXToyResult result) {
		dismissProgressDialog();
		// dismissAllowingStateLoss lets the dialog close even when the answer arrives after the
		// activity has saved its state.
		dismissAllowingStateLoss();
		if (resultListener != null) {
			resultListener.onResult(result);
		}
	}

	@Override
	public void onBackPressed() {
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		final NXToyResult canceled = new NXToyResult(ERROR_CODE_CANCELED, localeManager.getString(R.string.terms_canceled), "");
		// Without cancel-confirm the dialog closes at once. With it, Yes closes with the cancel
		// answer, and No only dismisses the question, leaving the terms dialog open.
		if (!isCancelConfirm) {
			finish(canceled);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage(localeManager.getString(R.string.terms_cancel_confirm))
				.setPositiveButton(localeManager.getString(R.string.terms_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish(canceled);
					}
				})
				.setNegativeButton(localeManager.getString(R.string.terms_no), null)
				.show();
	}
}
