/*
 * Maps each URL to a file in the cache folder whose name is built from the URL alone, so
 * getProxyUrl and cache can both find it without keeping an index. Downloads run one at a time on
 * a single daemon thread. A pending set keeps the same URL from being queued twice while it is
 * waiting or downloading. A video counts as cached only once its .part file has been renamed to
 * the final name, so the player is never given a half-written file.
 */
package app.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What BaseApplication.getProxy() returns. The video cache library isn't to be had: this keeps
 * whole copies of preloaded videos in the app's cache folder, and getProxyUrl hands the player
 * the copy when there is one, else the URL itself.
 */
public class VideoProxy {
    private final File cacheDir;
    /**
     * Synchronized because cache adds to it on the caller's thread while the worker thread removes
     * from it.
     */
    private final Set<String> pending = Collections.synchronizedSet(new HashSet<String>());
    /**
     * One worker thread means queued preloads download in order, one after another. Making it a
     * daemon thread keeps it from holding the process open.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "video-preload");
        t.setDaemon(true);
        return t;
    });

    public VideoProxy(Context context) {
        cacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public String getProxyUrl(String url) {
        if (url == null) {
            return null;
        }
        File file = cacheFile(url);
        // A video whose download has not finished yet still plays from the network URL.
        return file.exists() ? file.getAbsolutePath() : url;
    }

    /** Downloads the video in the background unless it is cached or already on its way. */
    public void cache(final String url) {
        // pending.add returns false when the URL is already queued, so this one check both detects
        // a duplicate and records the new URL. Strings that do not start with "http", such as
        // local paths, are never downloaded.
        if (url == null || !url.startsWith("http") || cacheFile(url).exists() || !pending.add(url)) {
            return;
        }
        executor.execute(() -> {
            try {
                download(url);
            } catch (IOException e) {
                Logger.log("VideoProxy", "preload failed " + url + " " + e.getMessage());
            } finally {
                // Removing the URL in finally, even after a failure, lets a later call to cache
                // try it again.
                pending.remove(url);
            }
        });
    }

    private void download(String url) throws IOException {
        File file = cacheFile(url);
        File part = new File(cacheDir, file.getName() + ".part");
        cacheDir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // The output stream opens before the status check, so a non-200 reply leaves an empty
        // .part file behind. That file is overwritten by the next attempt.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (!part.renameTo(file)) {
            // If the rename fails, the copy is thrown away, and the URL keeps playing from the
            // network.
            part.delete();
        }
    }

    private File cacheFile(String url) {
        // The last path segment has every character except letters, digits, dot, underscore and
        // dash replaced. For example, ".../clip 1.mp4?t=2" becomes "clip_1.mp4_t_2". The URL's
        // hash code in hex comes first, so URLs that end in the same name still map to different
        // files.
        String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(cacheDir, Integer.toHexString(url.hashCode()) + "-" + name);
    }
}
