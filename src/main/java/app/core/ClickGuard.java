package app.core;

import android.os.SystemClock;

/** Drops a second click that comes within 500 ms of the last one (of the same view, when an id is given). */
public class ClickGuard {
    private static final long MIN_INTERVAL = 500;
    private static long lastClickTime = -MIN_INTERVAL;
    private static int lastViewId;
    private static long lastViewClickTime = -MIN_INTERVAL;

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastClickTime && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastViewId && now >= lastViewClickTime && now - lastViewClickTime < MIN_INTERVAL) {
            return true;
        }
        lastViewId = viewId;
        lastViewClickTime = now;
        return false;
    }
}
