/*
 * Each download call starts its own thread. The thread streams the response into a .part file next
 * to the target and renames it to the target name once the body has been read completely. Every
 * progress step and the completion are posted through one main-thread Handler, so listener calls
 * always happen on the UI thread, in the order they were posted. Any failure ends in the catch
 * block: the .part file is deleted, onComplete is never posted, and the caller learns of the
 * failure only because completion never arrives.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.liquid.box.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (an app update) into the app's files folder on a background thread, reporting
 * the progress and the end on the main thread. The URL is mapped by the api.base setting like
 * every request of the app (RetrofitHttpManager.resolve).
 */
public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();
    /**
     * Bound to the main looper, so a listener can touch views in onProgress and onComplete.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onProgress(int current, int total);

        void onComplete();
    }

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /** The folder the downloads are saved in. */
    public File getDownloadDir() {
        File dir = new File(BaseApplication.getContext().getFilesDir(), "download");
        // Creates the folder if needed and ignores the result, so the path is returned even when
        // creation fails.
        dir.mkdirs();
        return dir;
    }

    /**
     * Saves url as fileName in getDownloadDir(). A failed download is logged, leaves no file and
     * reports no completion.
     */
    public void download(final String url, final String fileName, final DownloadListener listener) {
        final File target = new File(getDownloadDir(), fileName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writing to a separate file means the target name only ever appears after a full,
                // successful download.
                File part = new File(target.getPath() + ".part");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(RetrofitHttpManager.resolve(url)).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // A status other than 200 becomes an exception, which sends control to the
                    // cleanup in the catch block.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    // This is -1 when the server sends no length.
                    int total = conn.getContentLength();
                    int current = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            // Called once per buffer read. With an unknown length, the total
                            // reported is the bytes read so far; for example, after 8192 bytes the
                            // listener gets (8192, 8192).
                            postProgress(listener, current, total > 0 ? total : current);
                        }
                    }
                    // The rename happens after the try-with-resources block has closed the output
                    // stream, so every byte has been written first. A failed rename is handled
                    // like any other failure.
                    if (!part.renameTo(target)) {
                        throw new java.io.IOException("cannot save " + target);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Posted after any progress updates, so onComplete reaches the
                            // listener last.
                            if (listener != null) listener.onComplete();
                        }
                    });
                } catch (Exception e) {
                    // Removes whatever part of the file was written; the target file from an
                    // earlier download is left alone.
                    part.delete();
                    Logger.logError("UpdateManager", e);
                } finally {
                    // Runs on success and on failure alike.
                    if (conn != null) conn.disconnect();
                }
            }
        }, "UpdateManager").start();
    }

    private void postProgress(final DownloadListener listener, final int current, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onProgress(current, total);
            }
        });
    }
}
