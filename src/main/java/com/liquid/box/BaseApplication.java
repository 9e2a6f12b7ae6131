/*
 * Sets up process-wide state at start-up. It stores the static context and video proxy that other
 * code reads through the getters, and registers the activity tracker. It also sets the device-id
 * header for requests, initialises the ad SDK and refreshes the user's account. Both getters
 * return null until onCreate has run.
 */
package com.liquid.box;

import android.app.Application;
import android.content.Context;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.liquid.adx.sdk.AdTool;

import app.core.ActivityHolder;
import app.core.DeviceInfo;
import app.core.TaskManager;
import app.core.VideoProxy;

/** The application: keeps the context, the video proxy and the current activity, and loads the account. */
public class BaseApplication extends Application {
    private static Context sContext;
    private static VideoProxy sProxy;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        sProxy = new VideoProxy(this);
        registerActivityLifecycleCallbacks(ActivityHolder.getInstance());
        RetrofitHttpManager.setCommonHeader("did", DeviceInfo.getDeviceId());
        AdTool.getAdTool().init(this);
        TaskManager.getInstance().refreshUserInfo();
    }

    public static Context getContext() {
        return sContext;
    }

    public static VideoProxy getProxy() {
        return sProxy;
    }
}
