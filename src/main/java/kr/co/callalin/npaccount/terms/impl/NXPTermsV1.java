/*
 * Submits the user's terms consent for the first terms flow, and shows the consent dialogs. agree
 * splits the given terms into required and optional ones and posts only the required ones. On
 * success it stores the returned NP token in the session, then sets the push policy from the
 * consent flags. When optional terms were present it also sets the consignment state, and only
 * after that reports back. getTermsList and the dialog methods forward results or the listener
 * without changing them.
 */
package kr.co.callalin.npaccount.terms.impl;

import android.app.Activity;

import com.callalin.core.log.NXLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.npaccount.auth.request.NXToyAgreeTermsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetTermsListRequest;
import kr.co.callalin.npaccount.auth.result.NXToyAgreeTermResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.terms.interfaces.NXPTerms;
import kr.co.callalin.toy.android.ui.auth.NPAgreeTermsDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * <pre>
 * Class Name : NXPTermsV1.java
 * Description : 회원 약관 동의 기능 클래스 입니다.
 *
 * </pre>
 */
public class NXPTermsV1 implements NXPTerms{

	/**
	 * Posts consent for the required terms only, and removes optional terms from the caller's list
	 * in place. The listener always receives the agree-terms result, even though the policy calls
	 * run after it and have their own results.
	 */
	@Override
	public void agree(final Activity activity, List<NXToyTerm> termsList, final NPListener listener) {
		// 동의한 비필수 약관 List (push, nightpush등..)
		// 동의한 비필수 약관들이 termsList 에서 remove 처리 되어야 하므로
		// 전용 배열을 선언해서 처리한다
		List<NXToyTerm> optionalTermsList = new ArrayList<NXToyTerm>();

		boolean isAdPush = false;		// ad_push 동의 여부
		boolean isNightPush = false;	// nightpush 동의 여부
		// Ends up holding the isOptional value of the last optional term whose type is not
		// nightpush. It stays -1 when there is no such term, and that -1 later selects the branch
		// that skips the consignment call.
		int isOptional = -1;			// 선택 약관이 존재하는지 여부 (-1 / 0 / 1)


		// 전달받은 약관 리스트에서 필수/비필수 약관을 분류한다
		NXToyTerm term;
		Iterator<NXToyTerm> iterator = termsList.iterator();
		while(iterator.hasNext()){
			term = iterator.next();

			// An isOptional of -1 marks a required term. The check uses contains, so a required
			// term typed "nightpush" also sets isAdPush.
			if(term.isOptional == -1){
				NXLog.debug("required terms:" + term);

				// 필수중 push 약관이 있다
				if(term.type != null && term.type.contains("push")){
					isAdPush = true;
				}
			}else{
				NXLog.debug("optional terms:" + term);

				//optional terms 가 있다 (nightpush/push)
				optionalTermsList.add(term);

				//is nightpush?
				if(term.type != null && term.type.contains("nightpush")){
					isNightPush = true;

				// is push?
				}else{
					// This is overwritten by each later matching term, so only the last one
					// counts.
					isOptional = term.isOptional;
				}
			}
		}

		// 선택 약관이 있으면 termsList에서 삭제한 후 요청을 생성한다
		if(optionalTermsList.size() > 0){
			NXLog.debug("before remove : " + termsList);
			// This changes the caller's list. For example, with [A(-1,"push"), B(1,"push"),
			// C(0,"nightpush")], B and C are removed and only [A] is sent. That input gives
			// isAdPush true, isNightPush true and isOptional 1.
			termsList.removeAll(optionalTermsList);
			NXLog.debug("after remove : " + termsList);
		}

		// Request
		final int isOptionalTerms = isOptional;
		final boolean didAgreeADPushTerms = isAdPush;
		final boolean didAgreeNightPushTerms = isNightPush;

		String termsApiVer = NXToyCommonPreferenceController.getInstance().getTermsApiVer();
		NXToyAgreeTermsRequest request = new NXToyAgreeTermsRequest(termsApiVer, termsList);
		NXToyRequestPostman requestPostman = NXToyRequestPostman.getInstance();
		requestPostman.postRequest(request, new NXToyRequestListener(){
			@Override
			public void onComplete(NXToyResult agreeTermsResult) {
				// On a server error the listener gets the error at once, and the session token and
				// push policy stay unchanged.
				if(agreeTermsResult.errorCode != 0){
					listener.onResult(agreeTermsResult);
				}
				else{
					NXToyAgreeTermResult result = (NXToyAgreeTermResult)agreeTermsResult;

					// The cast relies on the postman returning an NXToyAgreeTermResult for this
					// request when errorCode is 0.
					NXToySessionManager.getInstance().getSession().setNPToken(result.result.npToken);

					NXPPolicyManager policyManager = NXPPolicyManager.getInstance();

					// case 1. 선택 약관 있음 : push 정책을 설정한 후 개인정보 위탁 동의 상태를 설정한다
					// case 2. 선택 약관 없음 : push 정책만 설정한다
					if(isOptionalTerms != -1){
						// The push policy call gets a null listener here, so its completion is not
						// awaited. The consignment call alone decides when the caller is notified.
						policyManager.setPushPolicyFromTerms(activity.getApplicationContext(),
								didAgreeADPushTerms, didAgreeNightPushTerms, null);

						policyManager.setPersonalInformationConsingenmentState(activity, isOptionalTerms, new NPListener() {

							@Override
							public void onResult(NXToyResult consignmentResult) {
								listener.onResult(agreeTermsResult);
							}
						});
					}else{
						// With no consignment value to set, the caller is notified once the push
						// policy call completes.
						policyManager.setPushPolicyFromTerms(activity.getApplicationContext(),
								didAgreeADPushTerms, didAgreeNightPushTerms, new NPListener() {

									@Override
									public void onResult(NXToyResult pushPolicyResult) {
										listener.onResult(agreeTermsResult);
									}
								});
					}
				}
			}
		});
	}

	@Override
	public void getTermsList(final NPListener listener) {
		// Requests the terms list for "app" at the stored terms API version and passes the raw
		// result through.
		NXToyGetTermsListRequest request = new NXToyGetTermsListRequest("app", NXToyCommonPreferenceController.getInstance().getTermsApiVer());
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
	

	@Override
	public void show(Activity activity, List<NXToyTerm> termsList, boolean isRealNameTermIsClose, NPListener listener) {
		ArrayList<Integer> idList = new ArrayList<Integer>();

		// The dialog is built from term IDs only, in the order of termsList.
		for(NXToyTerm term : termsList){
			idList.add(term.termID);
		}

		// show Terms Dialog
		NPAgreeTermsDialog dialog = NPAgreeTermsDialog.newInstance(activity, idList);
		dialog.setResultListener(listener);
		// isRealNameTermIsClose is passed on as the dialog's cancel-confirm flag.
		dialog.setIsCancelConfirmFlag(isRealNameTermIsClose);
		dialog.showDialog(activity, "NPAgreeTermsDialog");
		
	}

    @Override
    public void showPreAgreement(Activity activity, final NPListener listener) {
        // A null ID list is passed, and the save-terms-list flag is turned on.
        NPAgreeTermsDialog dialog = NPAgreeTermsDialog.newInstance(activity, null);
        dialog.setResultListener(listener);
        dialog.setSaveTermsListFlag(true);
        dialog.showDialog(activity, "NPAgreeTermsDialog");
    }

    /**
     * Only writes a debug log. It sends no request and does not call the listener.
     */
    @Override
    public void agreeTermsWithoutUpdateToyToken(List<NXToyTerm> termsList, NPListener listener) {
        // don't use this API
        // This function is only used in version 2.
        NXLog.debug("Not using this API. AgreeTermsWithoutUpdateToyToken API is only used terms version 2");
    }

}
