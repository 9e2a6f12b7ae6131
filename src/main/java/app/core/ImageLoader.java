package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.appbox.retrofithttp.RetrofitHttpManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from a URL into an ImageView off the main thread. The placeholder shows until the
 * image arrives, and stays when it can't be had. A view that was given another URL meanwhile keeps
 * the newer one.
 */
public class ImageLoader {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    // The URL each view was last given.
    private static final Map<ImageView, String> REQUESTED = new WeakHashMap<>();

    public static void loadImage(ImageView view, String url) {
        loadImage(view, url, 0);
    }

    public static void loadImage(final ImageView view, final String url, int placeholder) {
        if (view == null) return;
        if (placeholder != 0) view.setImageResource(placeholder);
        synchronized (REQUESTED) {
            REQUESTED.put(view, url);
        }
        if (TextUtils.isEmpty(url)) return;
        EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(RetrofitHttpManager.resolve(url)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Logger.log("ImageLoader", "load " + url + " failed: " + e);
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (result != null && url.equals(REQUESTED.get(view))) view.setImageBitmap(result);
            });
        });
    }

    /** A round avatar frame: the border colour shows around the image when one is given. */
    public static void loadWithBorder(ImageView view, String url, int placeholder, String borderColor) {
        if (view != null && !TextUtils.isEmpty(borderColor)) {
            int pad = DensityUtil.dp2px(view.getContext(), 2);
            view.setPadding(pad, pad, pad, pad);
            view.setBackgroundColor(Color.parseColor(borderColor));
        }
        loadImage(view, url, placeholder);
    }
}
