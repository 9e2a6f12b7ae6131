package com.liquid.adx.sdk;

import android.content.Context;

/** Stand-in for the ad exchange SDK's entry point: it only keeps the application context. */
public class AdTool {
    private static final AdTool INSTANCE = new AdTool();
    private Context context;

    public static AdTool getAdTool() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
