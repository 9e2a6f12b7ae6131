package app.core;

import android.util.Log;

/** The app's log: one debug line per call, and errors with their stack trace. */
public class Logger {

    public static void log(String tag, Object msg) {
        Log.d(tag == null || tag.isEmpty() ? "app" : tag, String.valueOf(msg));
    }

    public static void logError(String tag, Object error) {
        if (error instanceof Throwable) {
            Log.e(tag, String.valueOf(((Throwable) error).getMessage()), (Throwable) error);
        } else {
            Log.e(tag, String.valueOf(error));
        }
    }

    public static void logError(Throwable e) {
        logError("app", e);
    }
}
