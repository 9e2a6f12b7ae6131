package com.appbox.retrofithttp;

import com.appbox.retrofithttp.request.PostRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's retrofit-based http library (not served by any registry): only the
 * members the app calls. Requests go out as plain HTTP POSTs through {@link PostRequest}.
 * Setting: the system property {@code api.base} (e.g. http://127.0.0.1:8700), when set, replaces
 * the scheme, host and port of every URL.
 */
public class RetrofitHttpManager {
    private static final Map<String, String> commonHeaders = new LinkedHashMap<>();

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    /** A header sent with every later request. */
    public static void setCommonHeader(String name, String value) {
        synchronized (commonHeaders) {
            commonHeaders.put(name, value);
        }
    }

    public static Map<String, String> getCommonHeaders() {
        synchronized (commonHeaders) {
            return new LinkedHashMap<>(commonHeaders);
        }
    }

    /** The URL with its scheme, host and port replaced by the api.base setting, when it is set. */
    public static String resolve(String url) {
        String base = System.getProperty("api.base");
        if (base == null || base.trim().isEmpty()) return url;
        base = base.trim();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        int scheme = url.indexOf("://");
        if (scheme < 0) return url;
        int path = url.indexOf('/', scheme + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
