/*
 * Unity host activity that shows a banner before the player starts, disables the back key, and
 * relays activity results, new intents and permission results to NPAccountForUnity, with activity
 * results also going to STTActivity. A static helper asks the launcher to add a home-screen
 * shortcut to this activity.
 */
package com.callalin.durango;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.callalin.durango.stt.STTActivity;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import kr.co.callalin.npaccount.NPAccountForUnity;

import unnamed.banner_2;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Reads UnityPlayer.currentActivity, so it works only once a Unity activity exists. app_name
	 * and app_icon are found by name at runtime; a missing app_name makes getIdentifier return 0,
	 * and getString then throws Resources.NotFoundException.
	 */
	public static void addHomeScreenShortcut() {
		
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		
		Intent intent = new Intent(context, MainActivity.class);
		intent.setAction("android.intent.action.MAIN");
		
		Resources res = context.getResources();
		String name = res.getString(res.getIdentifier("app_name", "string", context.getPackageName()));
		int resId = res.getIdentifier("app_icon", "drawable", context.getPackageName());
		
		Intent intentShortcut = new Intent();
		intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		intentShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, resId));
		intentShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		context.sendBroadcast(intentShortcut);
		
		
	}
	
	/**
	 * Empty override: the back key is consumed and the activity stays open.
	 */
	@Override
	public void onBackPressed(){ }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		NPAccountForUnity sdkPlus = NPAccountForUnity.getInstance(this);			
	    sdkPlus.onActivityResult(this, requestCode, resultCode, data);
	    STTActivity.getInstance().onActivityResult(requestCode, resultCode, data);
	    
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		// Runs before super.onCreate, so the banner is requested before the superclass's own
		// setup.
		banner_2.showBanner(this);		

		  
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		NPAccountForUnity sdkPlus = NPAccountForUnity.getInstance(this);		
		sdkPlus.onNewIntent(intent);
		
		
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	/**
	 * super is not called, so permission results reach only the account SDK.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		NPAccountForUnity sdkPlus = NPAccountForUnity.getInstance(this);			
	    sdkPlus.onRequestPermissionsResult(this, requestCode, permissions, grantResults);		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		
	}
}
