/*
 * Reads and writes the user's push switches on the push server and offers a dialog for changing
 * them. Every call goes through post, which sends a PushPolicyRequest and stamps the result with
 * the tag the caller chose before handing it on. The static pushServiceVersion is shared by all
 * calls: it picks the request path, setPolicy's tag and which switches the dialog shows, so it
 * must be set before any of them. showPushSettingDialog chains getPolicy, the dialog and
 * setPolicy.
 */
package kr.co.callalin.npaccount.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetPushPolicyResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * The push server's switches of the logged-in user. Push v1 keeps the ad push and SMS switches,
 * push v2 the ad push and night push switches; the game sets the version its push server runs.
 */
public class NXPPush {
    private static final String PUSH_URL_WITHOUT_PATH = "https://push.service.example";
    /**
     * Defaults to 2 until the game calls setPushServiceVersion. The tags and the dialog treat any
     * value other than 1 as v2, while the path uses the number as given.
     */
    private static int pushServiceVersion = 2;

    public static int getPushServiceVersion() {
        return pushServiceVersion;
    }

    public static void setPushServiceVersion(int version) {
        // The value is not checked; a version of 3, for example, sends requests to
        // /push/v3/policy.
        pushServiceVersion = version;
    }

    /** Saves the switches that are set; tagged OnPush/OffPush by the ad switch in v1, SetPushPolicy in v2. */
    public static void setPolicy(Context context, NXPPushPolicies policies, final NPListener listener) {
        // Only switches that are set go into the body; with only ad on, the body is {ad: true} and
        // the other switches are left out of the request.
        Map<String, Object> body = new HashMap<String, Object>();
        if (policies.getAdPolicy() != null) {
            body.put("ad", policies.getAdPolicy().isEnabled());
        }
        if (policies.getNightPolicy() != null) {
            body.put("night", policies.getNightPolicy().isEnabled());
        }
        if (policies.getSmsPolicy() != null) {
            body.put("sms", policies.getSmsPolicy().isEnabled());
        }
        NXPPushLog.d("setPolicy: " + policies);

        // For version 1 the tag follows the ad switch: ad on gives OnPush, ad off or unset gives
        // OffPush. Every other version uses SetPushPolicy.
        final int tag = pushServiceVersion != 1 ? NXToyRequestTag.SetPushPolicy.getValue()
                : policies.getAdPolicy() != null && policies.getAdPolicy().isEnabled() ? NXToyRequestTag.OnPush.getValue() : NXToyRequestTag.OffPush.getValue();
        post(new PushPolicyRequest(NXToyRequestMethod.PUT, body), tag, listener);
    }

    /** The user's switches; NotRegisteredNpsn when they were never set. */
    public static void getPolicy(Context context, NPListener listener) {
        // A GET with no body; its result is parsed as the push policy result, the result class
        // every PushPolicyRequest sets.
        post(new PushPolicyRequest(NXToyRequestMethod.GET, null), NXToyRequestTag.GetPushPolicy.getValue(), listener);
    }

    /**
     * Shows the switches as the push server has them (off when never set) and saves what the user
     * sets; the listener hears the save's result, or a plain result on cancel.
     */
    public static void showPushSettingDialog(final Activity activity, final NXPPushMenuOption option, final NPListener listener) {
        // The version is read once, so the tag, titles and switches stay consistent through the
        // dialog even if the field changes meanwhile; the later setPolicy reads the field again
        // for its own request.
        final int version = pushServiceVersion;
        final int tag = (version == 1 ? NXToyRequestTag.ShowPushNSMSSetting : NXToyRequestTag.ShowPushMenu).getValue();
        getPolicy(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                // NotRegisteredNpsn is let through and shown as all switches off. Any other error
                // goes to the listener with the dialog's tag, and no dialog is shown.
                if (result.errorCode != 0 && result.errorCode != NXPPushErrorCode.NotRegisteredNpsn.getValue()) {
                    result.requestTag = tag;
                    if (listener != null) {
                        listener.onResult(result);
                    }
                    return;
                }
                NXPPushPolicies current = ((NXToyGetPushPolicyResult) result).result.policies;
                // A result without policies still shows the dialog, with every switch off, since
                // addSwitch treats a null policy as off.
                if (current == null) {
                    current = new NXPPushPolicies();
                }

                NXToyLocaleManager locale = NXToyLocaleManager.getInstance();
                boolean v1 = version == 1;
                // Option titles override the localized defaults one by one; in v2 the push and SMS
                // titles label the ad and night switches instead.
                String title = option != null && option.getTitle() != null ? option.getTitle() : locale.getString(R.string.npres_push_setting_title);
                String firstTitle = option != null && option.getPushBtn() != null ? option.getPushBtn()
                        : locale.getString(v1 ? R.string.npres_push_setting_push : R.string.npres_push_setting_ad);
                String secondTitle = option != null && option.getSmsBtn() != null ? option.getSmsBtn()
                        : locale.getString(v1 ? R.string.npres_push_setting_sms : R.string.npres_push_setting_night);

                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                // The first switch always reflects the ad policy. The second is SMS in v1 and
                // night in v2, and the view tags name which one it is.
                final Switch first = addSwitch(layout, v1 ? "push" : "ad", firstTitle, current.getAdPolicy());
                final Switch second = addSwitch(layout, v1 ? "sms" : "night", secondTitle, v1 ? current.getSmsPolicy() : current.getNightPolicy());

                // Not cancelable, so the listener hears from either the confirm button (through
                // setPolicy) or the cancel button.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setView(layout)
                        .setCancelable(false)
                        .setPositiveButton(locale.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A fresh set of switches is sent, holding only the two the dialog
                                // showed: ad and SMS in v1, ad and night in v2.
                                NXPPushPolicies policies = new NXPPushPolicies();
                                policies.setEnableAdPolicy(first.isChecked());
                                if (version == 1) {
                                    policies.setEnableSmsPolicy(second.isChecked());
                                }
                                else {
                                    // Night push is saved as on only when both switches are
                                    // checked; with ad off and night on, night is sent as false.
                                    policies.setEnableNightPolicy(first.isChecked() && second.isChecked());
                                }
                                setPolicy(activity, policies, new NPListener() {
                                    @Override
                                    public void onResult(NXToyResult saved) {
                                        // The save's tag is replaced by the dialog's tag, so the
                                        // caller sees ShowPushNSMSSetting or ShowPushMenu rather
                                        // than the setPolicy tag.
                                        saved.requestTag = tag;
                                        if (listener != null) {
                                            listener.onResult(saved);
                                        }
                                    }
                                });
                            }
                        })
                        .setNegativeButton(locale.getString(R.string.npres_policy_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // Cancel saves nothing and answers with errorCode 0, empty
                                    // texts and the dialog's tag.
                                    listener.onResult(new NXToyResult(0, "", "", tag));
                                }
                            }
                        })
                        .show();
            }
        });
    }

    private static Switch addSwitch(LinearLayout layout, String tag, String title, NXPPushPolicy policy) {
        Switch view = new Switch(layout.getContext());
        view.setTag(tag);
        view.setText(title);
        view.setChecked(policy != null && policy.isEnabled());
        layout.addView(view);
        return view;
    }

    private static void post(NXToyBoltRequest request, final int tag, final NPListener listener) {
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult result) {
                // The request's own tag is overwritten, so callers tell the calls apart by the tag
                // passed here.
                result.requestTag = tag;
                NXPPushLog.d("result: " + result);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /** The push server's switch endpoint of the running push service version. */
    static class PushPolicyRequest extends NXToyBoltRequest {
        PushPolicyRequest(NXToyRequestMethod method, Map<String, Object> body) {
            setURIWithoutPath(PUSH_URL_WITHOUT_PATH);
            // The path is built from the version current when the request is made; version 2, for
            // example, gives /push/v2/policy.
            addPathToURI("/push/v" + pushServiceVersion + "/policy");
            setMethod(method);
            setResultClass(NXToyGetPushPolicyResult.class);
            if (body != null) {
                setMessageBody(body);
            }
            setRequestHeader();
        }
    }
}
