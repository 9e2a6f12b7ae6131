package com.appbox.retrofithttp.request;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's http library POST request: the params go out as form fields
 * (application/x-www-form-urlencoded) with the common headers, off the main thread; the reply
 * body, or the failure, is handed to the callback on the main thread.
 */
public class PostRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http-post");
        t.setDaemon(true);
        return t;
    });

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        params.put(key, value);
        return this;
    }

    public <T> void execute(final SimpleCallBack<T> callBack) {
        final String target = RetrofitHttpManager.resolve(url);
        final Map<String, String> headers = RetrofitHttpManager.getCommonHeaders();
        EXECUTOR.execute(() -> {
            String body = null;
            ApiException error = null;
            try {
                body = send(target, headers);
            } catch (ApiException e) {
                error = e;
            } catch (Exception e) {
                error = new ApiException(e, -1);
            }
            final String reply = body;
            final ApiException failure = error;
            new Handler(Looper.getMainLooper()).post(() -> deliver(callBack, reply, failure));
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(SimpleCallBack<T> callBack, String body, ApiException error) {
        if (callBack == null) return;
        if (error != null) callBack.onError(error);
        else callBack.onSuccess((T) body);
    }

    private String send(String target, Map<String, String> headers) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        byte[] out = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ApiException("HTTP " + code + " " + target, code);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                while ((n = in.read(b)) > 0) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
