package com.liquid.adx.sdk.tracker.report.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the ad exchange SDK's preferences helper: longs in its own preferences file. */
public class SharedPreferencesHelper {
    private final SharedPreferences prefs;

    private SharedPreferencesHelper(Context context) {
        prefs = context.getSharedPreferences("adx_sdk", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance(Context context) {
        return new SharedPreferencesHelper(context);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }
}
