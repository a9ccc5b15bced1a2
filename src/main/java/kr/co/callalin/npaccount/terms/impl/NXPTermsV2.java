/*
 * Submits the user's terms consent for the second terms flow, and shows the consent dialogs. Both
 * agree methods post the full given list. On success they store that same list as the session's
 * login terms list, together with the returned NP token, then pass every result, success or error,
 * to the listener. They differ only in request and result types. showPreAgreement first fetches
 * the terms list from the server, then opens the terms dialog with it.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXPAgreeTermsWithoutUpdateToyTokenRequest;
import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXPAgreeTermsWithoutUpdateToyTokenResult;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.auth.result.NXToyTermsListResult;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NPTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * <pre>
 * Class Name : NXPTermsV2.java
 * Description : 회원 약관 동의 기능 클래스 입니다.
 * </pre>
 */
public class NXPTermsV2 implements NXPTerms{

    /**
     * Unlike the first flow, the list is sent unchanged and no push or consignment policy is set.
     */
    @Override
	public void agree(Activity activity, List<NXToyTerm> termsList, final NPListener listener) {
		// The parameter is not final, so this final alias lets the anonymous listener read the
		// list.
		final List<NXToyTerm> requestTermList = termsList;
		String termsApiVer = NXToyCommonPreferenceController.getInstance().getTermsApiVer();
		NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termsApiVer, termsList);
		NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();

		requestPostman.postRequest(request, new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				if (result.errorCode == 0) {
					NXToyAgreeTermResult agreeTermResult = (NXToyAgreeTermResult)result;

					NXToySessionManager sessionManager = NXToySessionManager.getInstance();
					// The session keeps the list exactly as submitted. Later changes to the
					// caller's list will show through if the session stores the reference.
					sessionManager.getSession().setLoginTermsList(requestTermList);
					sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
				}

				// This call is reached for both success and error. A null listener is allowed.
				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
	}

    /**
     * This follows agree step by step, but uses the request and result types that skip updating
     * the toy token.
     */
    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, final NPListener listener) {
		final List<NXToyTerm> requestTermList = termsList;
        String termsApiVer = NXToyCommonPreferenceController.getInstance().getTermsApiVer();
        NXPAgreeTermsWithoutUpdateToyTokenRequest request = new NXPAgreeTermsWithoutUpdateToyTokenRequest(termsApiVer, termsList);
        NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();

        requestPostman.postRequest(request, new NXToyRequestListener() {

            @Override
            public void onComplete(NXToyResult result) {
                if (result.errorCode == 0) {
                    NXPAgreeTermsWithoutUpdateToyTokenResult agreeTermResult = (NXPAgreeTermsWithoutUpdateToyTokenResult)result;

                    NXToySessionManager sessionManager = NXToySessionManager.getInstance();
					sessionManager.getSession().setLoginTermsList(requestTermList);
					sessionManager.getSession().setNPToken(agreeTermResult.result.npToken);
                }

                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Same request as the first flow: the "app" terms list at the stored API version.
     */
    @Override
	public void getTermsList(final NPListener listener) {
		String termsApiVer = NXToyCommonPreferenceController.getInstance().getTermsApiVer();
		NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app", termsApiVer);
		NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
		requestPostman.postRequest(request, new NXToyRequestListener() {

			@Override
			public void onComplete(NXToyResult result) {
				if (listener != null) {
					listener.onResult(result);
				}
			}
		});
	}

    /**
     * The dialog receives the full term objects, and isRealNameTermIsClose is its third
     * constructor argument.
     */
    @Override
	public void show(Activity activity, List<NXToyTerm> termsList, boolean isRealNameTermIsClose, final NPListener listener) {
        NPTermsDialog dialog = NPTermsDialog.newInstance(activity, false, isRealNameTermIsClose);
        dialog.setAgreeTermsList(termsList);
        dialog.setResultListener(listener);
        dialog.showDialog(activity, "NPTermsDialog");
	}

    /**
     * The terms list is fetched first. On success, the server's terms fill the dialog. On failure,
     * the error goes to the listener and no dialog is shown.
     */
    @Override
    public void showPreAgreement(final Activity activity, final NPListener listener) {
        getTermsList(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if(result.errorCode == 0) {
                    final NXToyTermsListResult serverTermResult = (NXToyTermsListResult)result;
					// Building and showing the dialog inside runOnUiThread keeps it on the
					// activity's UI thread, whichever thread delivers the callback.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            NPTermsDialog dialog = NPTermsDialog.newInstance(activity, true, false);
                            dialog.setAgreeTermsList(serverTermResult.result.terms);
                            dialog.setResultListener(listener);
                            dialog.showDialog(activity, "NPTermsDialog");
						}
					});
                } else {
                    if(listener != null) {
						listener.onResult(result);
					}
                }
            }
        });
    }

}
