package com.liquid.box;

/**
 * Robolectric uses this in place of BaseApplication in the tests: the server stand-in runs and
 * api.base points at it before the app loads its account (unless a test already pointed it elsewhere).
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        if (System.getProperty("api.base") == null) TestEnv.startServer();
        super.onCreate();
    }
}
