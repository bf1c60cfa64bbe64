/*
 * Static wrappers over SharedPreferences: the string and boolean calls take a file name, while the
 * int calls always use PREFS_NAME. Every write goes through apply.
 */
package app.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: values in a named file, PREFS_NAME unless another is given.
 */
public class PrefsHelper {

    public static final String PREFS_NAME = "edu_cloud_prefs";

    /**
     * Each call looks the file up by name, and MODE_PRIVATE keeps it readable by this app alone.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value without waiting for the disk.
        prefs(context, file).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context, PREFS_NAME).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context, PREFS_NAME).edit().putInt(key, value).apply();
    }
}
