/*
 * A second consent step built entirely from NPSettlementFundDialog's static helpers. It uses the
 * same arguments and the same content layout, with its own title and message, and adds OK and
 * cancel buttons. Unlike the first dialog it makes no server call: OK reports straight to the
 * listener, while cancel and back report the shared cancel result. Policy terms must be set before
 * onCreateDialog runs.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.List;

import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Asks a user who has agreed to the funds settlement policy to confirm buying the item: OK answers
 * onSuccess (code 0), cancel answers onCancel (CODE_USER_CANCEL).
 */
public class NPSettlementFundItemConfirmDialog extends NPDialogBase {

    public static final String TAG = "NPSettlementFundItemConfirmDialog";

    /**
     * Outcomes are split into two callbacks, so callers tell them apart by which method runs
     * rather than by the result code.
     */
    public interface NPSettlementFundItemConfirmListener {
        void onCancel(NXToyResult result);

        void onSuccess(NXToyResult result);
    }

    /**
     * May be null, in which case both paths only dismiss.
     */
    private NPSettlementFundItemConfirmListener resultListener;
    private List<NXToyTerm> policyTerms;

    public static NPSettlementFundItemConfirmDialog newInstance(Activity activity, String itemName, String itemPrice) {
        NPSettlementFundItemConfirmDialog dialog = new NPSettlementFundItemConfirmDialog();
        dialog.setArguments(NPSettlementFundDialog.arguments(activity, itemName, itemPrice));
        return dialog;
    }

    public void setResultListener(NPSettlementFundItemConfirmListener listener) {
        resultListener = listener;
    }

    public void setPolicyTerms(List<NXToyTerm> policyTerms) {
        this.policyTerms = policyTerms;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) {
            dismiss();
            return null;
        }
        LinearLayout layout = NPSettlementFundDialog.content(dialog, R.string.npres_settlement_fund_item_confirm_title,
                R.string.npres_settlement_fund_item_confirm_msg, getArguments(), policyTerms);
        NPSettlementFundDialog.button(layout, "ok", R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultListener != null) {
                    // The success result carries code 0 and empty strings; no other data is
                    // passed.
                    resultListener.onSuccess(new NXToyResult(0, "", ""));
                }
                // Dismisses even when no listener is set, so a tap always closes the dialog.
                dismissAllowingStateLoss();
            }
        });
        NPSettlementFundDialog.button(layout, "cancel", R.string.npres_policy_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed, so the cancel button and the back key report the
                // same way.
                onBackPressed();
            }
        });
        return dialog;
    }

    @Override
    public void onBackPressed() {
        if (resultListener != null) {
            resultListener.onCancel(NPSettlementFundDialog.cancelResult());
        }
        dismissAllowingStateLoss();
    }
}
