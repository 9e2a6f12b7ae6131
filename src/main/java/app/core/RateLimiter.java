package app.core;

import android.os.SystemClock;

/**
 * Drops a repeated action that comes within 500 ms of the last one, of the same view when an id is
 * given. Its own guard, apart from ClickGuard's, so a tap that ClickGuard let through can still
 * pass here on its way.
 */
public class RateLimiter {
    private static final long MIN_INTERVAL = 500;
    private static long lastTime = -MIN_INTERVAL;
    private static int lastViewId;
    private static long lastViewTime = -MIN_INTERVAL;

    public static boolean isDuplicate() {
        long now = SystemClock.elapsedRealtime();
        if (now >= lastTime && now - lastTime < MIN_INTERVAL) {
            return true;
        }
        lastTime = now;
        return false;
    }

    public static boolean isDuplicate(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastViewId && now >= lastViewTime && now - lastViewTime < MIN_INTERVAL) {
            return true;
        }
        lastViewId = viewId;
        lastViewTime = now;
        return false;
    }
}
