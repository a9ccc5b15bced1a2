/*
 * Push-notification service that turns each NXNotification into JSON and sends it to the Unity
 * object "NPAccount" through OnReceiveNotification, showing a system notification when Unity
 * cannot be reached. Local pushes take a shorter path: their metadata string goes to Unity only
 * when the app is in the foreground, otherwise straight to a system notification.
 */
package com.callalin.durango;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.npaccount.gcm.NXBaseGcmIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class NXGcmIntentService extends NXBaseGcmIntentService {
	public NXGcmIntentService() {
		super("NXGcmIntentService", true);
		
		NXLog.debug("NXGcmNoti : NXGcmIntentService");
	}
	
	/**
	 * Copies the map recursively; only HashMap values become nested objects, and every other
	 * value, numbers included, is stored as its toString text.
	 */
	private static JSONObject ConvertHashMapToJSONObject(HashMap<String, Object> hashmap) {
		JSONObject root = new JSONObject();
		
		for (Map.Entry<String, Object> entry : hashmap.entrySet()) {
		    String key = entry.getKey();
		    Object value = entry.getValue();
		    
		    if (value instanceof HashMap)
		    {
		    	try {
		    		root.put(key, ConvertHashMapToJSONObject((HashMap<String, Object>)value));
					
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
		    }
		    else
		    {
		    	try {
		    		String valStr = value.toString();
		    		root.put(key, valStr);
					
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
		    }
		}
		
		return root;
	}
	
	private static String ConvertToJsonString(NXNotification notification)
	{
		JSONObject root = new JSONObject();
		
		// A JSONException here leaves the remaining fields unset, but the partial object is still
		// returned as text.
		try {
			root.put("msgType", notification.type);
			root.put("senderNPSN", notification.sender);
			root.put("message", notification.message.toString());
			root.put("meta", ConvertHashMapToJSONObject(notification.metaMap));
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		return root.toString();
	}
	
	public static void onLocalPush(Context context, Bundle bundle)
	{
		NXLog.debug("NXGcmNoti : Unity onLocalPush");
		
		NXNotification noti = new NXNotification(context, bundle);
		
		if (isRunningForeground(context) == true)
		{
			NXLog.debug("NXGcmNoti : Unity sendMessage");
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", noti.metaString);			
		} else {
			sendNotification(context, noti);
		}
		
	}
	
	/**
	 * With isForce false a system notification appears only if the Unity call throws; with isForce
	 * true it always appears, after Unity has been tried. UnsatisfiedLinkError needs its own catch
	 * because it is an Error, not an Exception, raised when the native UnitySendMessage cannot be
	 * called.
	 */
	@Override
	protected void notify(NXNotification notification) {
		NXLog.debug("NXGcmNoti : Unity sendNotification");
		boolean bForce = notification.isForce;
		
		try {			
			NXLog.debug("NXGcmNoti : Unity sendMessage");
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", ConvertToJsonString(notification));			
		} catch(UnsatisfiedLinkError e) {
			e.printStackTrace();
			if (bForce == false)
				sendNotification(this, notification);
		} catch (Exception e) {
			e.printStackTrace();
			if (bForce == false)
				sendNotification(this, notification);
		}
		
		if (bForce == true)
			sendNotification(this, notification);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);
		NXLog.debug("NXGcmNoti : Unity onHandleIntent");
	}
}
