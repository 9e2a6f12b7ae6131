package app.core;

import java.util.Map;

/** Analytics events: written to the log, the only sink this build has. */
public class EventTracker {

    public static void track(String event, Map<?, ?> params) {
        Logger.log("EventTracker", event + " " + (params == null ? "{}" : params));
    }
}
