// Stand-in for the Unity engine's player (the engine hosts this code and is not part of it): it
// holds the running activity and prints each message sent to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    public UnityPlayer(Context context)
    {
        super(context);
    }

    /** As the engine's native call does, this fails where no player is running. */
    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        if (currentActivity == null)
        {
            throw new UnsatisfiedLinkError("UnitySendMessage: no Unity player is running");
        }
        // Nothing reaches a script here, whereas the engine calls the named method on the named
        // GameObject.
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
