package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.liquid.box.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** This install's device id, today's activity date and the count of reports made on a date. */
public class DeviceInfo {
    private static final String FILE = "device_info";

    private static SharedPreferences prefs() {
        return BaseApplication.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** A random id made at the first call and kept for the install. */
    public static String getDeviceId() {
        String id = prefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getActivityDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Counts this call among the reports of the given date: 1 for the first of the day. */
    public static String getActivityNum(String date) {
        int num = prefs().getInt("activity_num_" + date, 0) + 1;
        prefs().edit().putInt("activity_num_" + date, num).apply();
        return String.valueOf(num);
    }
}
