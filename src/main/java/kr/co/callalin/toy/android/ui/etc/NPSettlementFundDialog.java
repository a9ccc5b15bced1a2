/*
 * Builds a settlement-fund consent dialog in code. newInstance packs the theme, item name and
 * price into arguments. onCreateDialog turns those arguments, plus any terms from setPolicyTerms,
 * into a vertical list of texts followed by agree and cancel buttons. Agree shows the progress
 * dialog and waits on NXPPolicyManager. Cancel and the back key build the same cancel result.
 * Every outcome goes through answer, which notifies the listener, if one is set, and then
 * dismisses. Terms must be set before the dialog is created, because they are read only while the
 * view is built. The static helpers are also used by NPSettlementFundItemConfirmDialog.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Asks the user to agree to the funds settlement policy before buying an item; agreeing puts the
 * policy and the listener hears the put's result, cancelling answers CODE_USER_CANCEL.
 */
public class NPSettlementFundDialog extends NPDialogBase {

    public static final String TAG = "NPSettlementFundDialog";
    public static final int CODE_USER_CANCEL = 9101;
    /**
     * These keys are also read by content, so any Bundle passed to it must store the item name and
     * price under them.
     */
    static final String KEY_ITEM_NAME = "itemName";
    static final String KEY_ITEM_PRICE = "itemPrice";

    /**
     * Read only when an answer is given, so it can be set or replaced at any time before a tap. If
     * it is null, the answer is dropped but the dialog still closes.
     */
    private NPListener resultListener;
    /**
     * Read once in onCreateDialog, so terms set afterwards do not appear. Null shows no term
     * lines.
     */
    private List<NXToyTerm> policyTerms;

    public static NPSettlementFundDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPSettlementFundDialog dialog = new NPSettlementFundDialog();
        dialog.setArguments(arguments(activity, itemName, itemPrice));
        return dialog;
    }

    /**
     * Package-private so the confirm dialog builds identical arguments. KEY_THEME and
     * getToyDefaultTheme come from NPDialogBase.
     */
    static Bundle arguments(Activity activity, String itemName, String itemPrice) {
        Bundle args = new Bundle();
        args.putInt(KEY_THEME, getToyDefaultTheme(activity));
        args.putString(KEY_ITEM_NAME, itemName);
        args.putString(KEY_ITEM_PRICE, itemPrice);
        return args;
    }

    public void setResultListener(NPListener listener) {
        resultListener = listener;
    }

    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        this.policyTerms = policyTerms;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // If the base class gives no dialog, setup stops here: the fragment dismisses itself and
        // no content is built.
        if (dialog == null) {
            dismiss();
            return null;
        }
        // Final because the anonymous click listener below reads it. It is the name sent with the
        // policy put.
        final String itemName = getArguments().getString(KEY_ITEM_NAME);
        LinearLayout layout = content(dialog, R.string.npres_settlement_fund_title, R.string.npres_settlement_fund_msg, getArguments(), policyTerms);
        button(layout, "agree", R.string.npres_settlement_fund_agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // progressDialog and activity are inherited from NPDialogBase. The spinner stays
                // up until the policy call answers.
                progressDialog.show();
                NXPPolicyManager.getInstance().putFundsSettlementPolicy(activity, itemName, new NPListener() {
                    @Override
                    public void onResult(NXToyResult result) {
                        // The spinner is closed first. The server's result, whether success or
                        // failure, then goes to the listener unchanged.
                        dismissProgressDialog();
                        answer(result);
                    }
                });
            }
        });
        button(layout, "cancel", R.string.npres_policy_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the cancel button through the back-key path, so both report the same
                // CODE_USER_CANCEL result.
                onBackPressed();
            }
        });
        return dialog;
    }

    @Override
    public void onBackPressed() {
        answer(cancelResult());
    }

    /**
     * The listener runs first, then dismissAllowingStateLoss. Unlike dismiss, it does not throw
     * when the activity's state has already been saved, for example if the policy call returns
     * after the app went to the background.
     */
    private void answer(NXToyResult result) {
        if (resultListener != null) {
            resultListener.onResult(result);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Both message fields carry the same localized cancel text. The confirm dialog reuses this, so
     * both dialogs cancel alike.
     */
    static NXToyResult cancelResult() {
        String text = NXToyLocaleManager.getInstance().getString(R.string.npres_policy_user_cancel);
        return new NXToyResult(CODE_USER_CANCEL, text, text);
    }

    /** A vertical content view with the title, the item message and the policy's terms. */
    static LinearLayout content(Dialog dialog, int titleId, int messageId, Bundle args, List<NXToyTerm> terms) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
        LinearLayout layout = new LinearLayout(dialog.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        text(layout, localeManager.getString(titleId));
        // The message format receives the item name first and the price second. For example, name
        // "Sword" and price "1,000" fill the first and second placeholders in that order. If an
        // argument is missing, getString gives null and String.format prints the text null.
        text(layout, String.format(localeManager.getString(messageId), args.getString(KEY_ITEM_NAME), args.getString(KEY_ITEM_PRICE)));
        if (terms != null) {
            for (NXToyTerm term : terms) {
                // Adds one line per term, with its termID and type formatted into the term string.
                // An empty list adds nothing.
                text(layout, String.format(localeManager.getString(R.string.npres_settlement_fund_term), term.termID, term.type));
            }
        }
        // The layout becomes the dialog's whole content. It is returned so callers can append
        // buttons below the texts.
        dialog.setContentView(layout);
        return layout;
    }

    static void text(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        layout.addView(view);
    }

    static void button(LinearLayout layout, String tag, int textId, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        // The buttons have no id, so the tag ("agree", "cancel" or "ok") is how findViewWithTag
        // can locate one.
        button.setTag(tag);
        button.setText(NXToyLocaleManager.getInstance().getString(textId));
        button.setOnClickListener(listener);
        layout.addView(button);
    }
}
