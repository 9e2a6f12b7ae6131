package app.core;

import java.util.HashMap;
import java.util.Map;

/** The common parameters of an analytics event; null values are left out. */
public class ReportParams {

    public static Map<String, String> build(String from, String type, String id, String source, String extra) {
        Map<String, String> map = new HashMap<>();
        String[] keys = {"from", "type", "id", "source", "extra"};
        String[] values = {from, type, id, source, extra};
        for (int i = 0; i < keys.length; i++) {
            if (values[i] != null) map.put(keys[i], values[i]);
        }
        return map;
    }
}
