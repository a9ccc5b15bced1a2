/*
 * Debounces clicks per listener instance: onClick stamps each accepted click and passes it to
 * onSwallowClick, and drops any click within MIN_CLICK_INTERVAL milliseconds of the last accepted
 * one.
 */
package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that swallows a second click within half a second, so a double tap acts once.
 */
public abstract class NXClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime ignores wall-clock changes. Example: after a click accepted at 1000, a
        // click at 1400 is dropped (400 < 500) without moving lastClickTime, so a click at 1550
        // passes.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSwallowClick(v);
    }

    protected abstract void onSwallowClick(View v);
}
