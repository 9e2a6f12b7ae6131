package app.core;

/** The analytics strategy tag; "d" is the default strategy. */
public class AnalyticsManager {
    public static String tag = "";
}
