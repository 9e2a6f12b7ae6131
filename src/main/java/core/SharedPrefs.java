/*
 * Reads and writes single booleans in a private SharedPreferences file chosen by name, through
 * BaseApplication's context, which is set in its onCreate. Writes use apply(), so the stored value
 * is written in the background.
 */
package core;

import android.content.Context;

import com.liquid.box.BaseApplication;

/** Booleans kept in the named SharedPreferences file. */
public class SharedPrefs {

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
