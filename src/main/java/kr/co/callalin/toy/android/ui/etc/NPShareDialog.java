/*
 * A share dialog that offers six targets and sends the title, summary and url built into one text.
 * newInstance stores the three strings in the fragment arguments, and onCreateDialog reads them
 * back into fields. onCreateDialog also tags each target button with its index, from 0 to 5.
 * onClick turns that tag into an SMS send, an email send or a text send aimed at one app's
 * package. After a send is started, the listener given to setResultListener, if any, gets an
 * NXToyShareResult carrying that index, and the dialog dismisses itself.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.mdev.android.util.NXActivityUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyShareResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 소셜, 이메일, 메시지를 통해 게임 정보를 공유할 수 있는 다이얼로그입니다.
 */
public class NPShareDialog extends NPDialogBase  implements View.OnClickListener{
    /**
     * TAG
     */
    public static final String TAG = "NPShareDialog";

    /**
     * 타이틀 키값
     */
    public static final String KEY_TITLE = "title";

    /**
     * 내용요약 키값
     */
    public static final String KEY_CONTENT = "content";

    /**
     * 공유 url 키값
     */
    public static final String KEY_URL = "url";

    /**
     * Filled only in onCreateDialog, and all three send paths build the text "[" + title + "]\n" +
     * content + "\n" + url from these fields. For example, title "A", content "B" and url "u" give
     * "[A]\nB\nu". A null value appears in the text as "null".
     */
    private String title;

    private String content;

    private String url;

    /**
     * Optional: while it is null, a share still runs but no result is delivered.
     */
    private NPListener mResultListener;

    /**
         * Share 타입 입니다.
     */
    public enum ShareType {
        /** 밴드 */
        BAND(0, "com.nhn.android.band"),
        /** 라인 */
        LINE(1, "jp.naver.line.android"),
        /** 트위터 */
        TWITTER(2, "com.twitter.android"),
        /** 페이스북 */
        FACEBOOK(3, "com.facebook.katana"),
        /** 메시지 */
        SMS(4, "sms"),
        /** 이메일 */
        EMAIL(5, "email");

        /**
         * Equals the tag that onCreateDialog gives the matching button, so the enum order and the
         * view-id arrays there must stay aligned.
         */
        int type;
        /**
         * SMS and EMAIL carry placeholder names that are never set as a package, because onClick
         * sends those two types to their own methods.
         */
        String packageName;
        ShareType(int type, String packageName){
            this.type = type;
            this.packageName = packageName;
        }

        /**
         * 패키지 명 리턴
         * @return 패키지 명
         */
        public String getPackageName(){
            return packageName;
        }

        /**
         * 타입 리턴
         * @return 타입
         */
        public int getType(){
            return type;
        }
    }

    /**
     * NPShareDialog 생성 메서드
     *
     * @param activity  Activity
     * @param title 제목
     * @param content   본문
     * @param url url
     *
     * @return NPShareDialog
     */
    public static NPShareDialog newInstance(Activity activity, String title, String content, String url){
        NPShareDialog shareDialog = new NPShareDialog();

        Bundle args = new Bundle();
        // The theme id from getToyDefaultTheme is kept in the same arguments bundle as the share
        // texts.
        args.putInt("android:theme", getToyDefaultTheme(activity));

        args.putString(KEY_TITLE, title);
        args.putString(KEY_CONTENT, content);
        args.putString(KEY_URL, url);

        shareDialog.setArguments(args);

        return shareDialog;
    }

    @Override
    public void onClick(View view) {
        // The tag was stored as the Integer loop index, so parsing its text gives the type back. A
        // Facebook button with tag 3 gives "com.facebook.katana". An index outside 0–5 leaves
        // packageName empty.
        int shareIdx = Integer.parseInt(view.getTag().toString());

        if(shareIdx == ShareType.SMS.getType()) {
            SMS(shareIdx);
        }else if(shareIdx == ShareType.EMAIL.getType()){
            Email(shareIdx);
        }else{
            String packageName = "";

            if(shareIdx == ShareType.BAND.getType()) {
                packageName = ShareType.BAND.getPackageName();
            }else if(shareIdx == ShareType.LINE.getType()){
                packageName = ShareType.LINE.getPackageName();
            }else if(shareIdx == ShareType.TWITTER.getType()){
                packageName = ShareType.TWITTER.getPackageName();
            }else if(shareIdx == ShareType.FACEBOOK.getType()){
                packageName = ShareType.FACEBOOK.getPackageName();
            }

            share(shareIdx, packageName);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // When the base gives no dialog, the fragment is dismissed and null is returned.
        if(dialog == null) {
        	dismiss();
        }else{

        	dialog.setContentView(R.layout.npshare);
        	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        	NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();

        	title = getArguments().getString(KEY_TITLE);
        	content = getArguments().getString(KEY_CONTENT);
        	url = getArguments().getString(KEY_URL);

        	// Three parallel arrays: position i names the label view, button and string for the
        	// ShareType whose type is i.
        	int[] textViewIds = new int[]{
        			R.id.npshare_band, R.id.npshare_line,
        			R.id.npshare_twitter, R.id.npshare_facebook,
        			R.id.npshare_sms, R.id.npshare_email
        	};

        	int[] buttonViewIds = new int[]{
        			R.id.npshare_band_btn, R.id.npshare_line_btn,
        			R.id.npshare_twitter_btn, R.id.npshare_facebook_btn,
        			R.id.npshare_sms_btn, R.id.npshare_email_btn
        	};

        	int[] localeIds = new int[]{
        			R.string.npshare_band, R.string.npshare_line,
        			R.string.npshare_twitter, R.string.npshare_facebook,
        			R.string.npshare_sms, R.string.npshare_email
        	};

        	TextView titleView = dialog.findViewById(R.id.npshare_title);
        	Button closeButton = dialog.findViewById(R.id.npshare_close_btn);


        	titleView.setText(localeManager.getString(R.string.npshare_text));

        	for(int i=0;i<textViewIds.length;i++){
        		TextView textView = dialog.findViewById(textViewIds[i]);
        		Button button = dialog.findViewById(buttonViewIds[i]);

        		// Loads the label by resource id, while the title text comes from
        		// NXToyLocaleManager.
        		textView.setText(localeIds[i]);
        		button.setTag(i);
        		button.setOnClickListener(this);
        	}

        	// Closing dismisses without notifying mResultListener.
        	closeButton.setOnClickListener(new View.OnClickListener() {

        		@Override
        		public void onClick(View v) {
        			NPShareDialog.this.dismiss();
        		}
        	});
        }
        return dialog;
    }

    private void Email(int type){
        // SENDTO with a bare mailto: scheme lets only email handlers take the intent.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "["+title+"]"+"\n"+content+"\n"+url);

        // The listener is told only after the activity has started. If no app takes the intent,
        // the method returns before dismiss.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            // No app takes the message: the dialog stays open and nothing is reported.
            return;
        }

        if(mResultListener != null){
            NXToyShareResult shareResult = new NXToyShareResult(0, "", "");
            shareResult.result.shareAppNo = type;

            mResultListener.onResult(shareResult);
        }

        dismiss();
    }

    private void SMS(int type){
        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:"));

        // SMS apps read the message text from the "sms_body" extra rather than EXTRA_TEXT.
        smsIntent.putExtra("sms_body", "["+title+"]"+"\n"+content+"\n"+url);

        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            // No app takes the message: the dialog stays open and nothing is reported.
            return;
        }

        if(mResultListener != null){
            NXToyShareResult shareResult = new NXToyShareResult(0, "", "");
            shareResult.result.shareAppNo = type;

            mResultListener.onResult(shareResult);
        }

        dismiss();
    }

    private void share(int type, String packageName){
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "["+title+"]"+"\n"+content+"\n"+url);
        // Limits delivery to the chosen app, so the availability check below tests that one
        // package.
        shareIntent.setPackage(packageName);

        if(NXActivityUtil.isIntentAvailable(activity, shareIntent)){
            // Facebook goes through NPFacebook with the dialog's saved instance state instead of
            // the plain send intent.
            if(packageName.equals(ShareType.FACEBOOK.getPackageName())) {

                NPFacebook npFacebook = new NPFacebook(activity);

                npFacebook.share(activity, this.getDialog().onSaveInstanceState(), title, content, url);

            }else{
            	startActivity(shareIntent);
            }
        }else{
            //설치되지 않음
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        	
        	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	
        	activity.startActivity(intent); 
        }
        
        // Runs after any branch above, including the store redirect, so shareAppNo records the
        // chosen button rather than a completed post.
        if(mResultListener != null){
            NXToyShareResult shareResult = new NXToyShareResult(0, "", "");
            shareResult.result.shareAppNo = type;

            mResultListener.onResult(shareResult);
        }

        dismiss();
    }
    
    /**
     * Needs to be set before a button is clicked for that click to be reported.
     */
    public void setResultListener(NPListener listener){
    	mResultListener = listener;
    }
}
