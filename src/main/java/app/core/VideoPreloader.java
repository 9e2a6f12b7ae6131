package app.core;

import com.liquid.box.BaseApplication;

/**
 * Fetches the videos a page will show next into the proxy's cache.
 */
public class VideoPreloader {
    private static final VideoPreloader INSTANCE = new VideoPreloader();

    public static VideoPreloader getInstance() {
        return INSTANCE;
    }

    public void preload(String url) {
        BaseApplication.getProxy().cache(url);
    }
}
