// Stand-in for the Adjust ad-tracking SDK's entry point (an outside service): sends nothing and
// prints each call it gets, with what it was given.
package com.adjust.sdk;

import android.net.Uri;

public class Adjust
{
    public static void onCreate(AdjustConfig config)
    {
        print("onCreate(" + config + ")");
    }

    public static void onResume()
    {
        print("onResume()");
    }

    public static void onPause()
    {
        print("onPause()");
    }

    public static void appWillOpenUrl(Uri url)
    {
        print("appWillOpenUrl(" + url + ")");
    }

    public static void trackEvent(AdjustEvent event)
    {
        // This prints even before onCreate, whereas the Adjust SDK rejects events until it has
        // started.
        print("trackEvent(" + event + ")");
    }

    private static void print(String call)
    {
        System.out.println("Adjust." + call);
    }
}
