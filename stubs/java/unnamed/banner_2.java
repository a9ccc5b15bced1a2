// Stand-in for the game's ad banner: a plain banner view at the bottom of the screen, no ads.
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class banner_2
{
    /** Called before the activity sets its content, so the banner joins it once onCreate is done. */
    public static void showBanner(final Activity activity)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                TextView banner = new TextView(activity);
                banner.setTag("banner");
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.DKGRAY);
                activity.addContentView(banner, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, 150, Gravity.BOTTOM));
            }
        });
    }
}
