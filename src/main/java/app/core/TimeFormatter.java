/*
 * Splits a count of seconds by integer division; for example, 3725 gives 1, 2 and 5, and format
 * returns 01:02:05.
 */
package app.core;

import java.util.Locale;

/** Seconds as HH:mm:ss, and their hour, minute and second parts. */
public class TimeFormatter {

    public static String format(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", hours(seconds), minutes(seconds), seconds(seconds));
    }

    public static long hours(long seconds) {
        // Not capped at 24, so 90000 seconds formats as 25:00:00.
        return seconds / 3600;
    }

    public static long minutes(long seconds) {
        return seconds % 3600 / 60;
    }

    public static long seconds(long seconds) {
        return seconds % 60;
    }
}
