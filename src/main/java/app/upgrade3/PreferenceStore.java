/*
 * Wraps one private SharedPreferences file named upgrade_preference behind a lazily created
 * singleton. init must run with a Context before any get or put, since those use the preferences
 * and editor fields directly, and later init calls keep the first file. Each put and remove
 * commits synchronously and returns whether the write reached storage, and the single-argument
 * getters default to false, an empty string or 0.
 */
package app.upgrade3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用于存储SharePreference相关内容
 */
public class PreferenceStore {

    public static final String PREFS_NAME = "upgrade_preference";

    public static PreferenceStore instance;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public static PreferenceStore getInstance() {
        if (null == instance) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    public void init(Context context) {
        if (null == preferences) {
            // One editor is created here and reused for every write; each put commits at once, so
            // edits never pile up between calls.
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = preferences.edit();
        }
    }

    public boolean putBoolean(final String key, final boolean val) {
        editor.putBoolean(key, val);
        return editor.commit();
    }

    public boolean getBoolean(final String key, final boolean def) {
        return preferences.getBoolean(key, def);
    }

    public boolean getBoolean(final String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean putString(final String key, final String val) {
        editor.putString(key, val);
        return editor.commit();
    }

    public String getString(final String key, final String def) {
        return preferences.getString(key, def);
    }

    public String getString(final String key) {
        return preferences.getString(key, "");
    }

    public boolean putInt(final String key, final int val) {
        editor.putInt(key, val);
        return editor.commit();
    }

    public int getInt(final String key, final int def) {
        return preferences.getInt(key, def);
    }

    public int getInt(final String key) {
        return preferences.getInt(key, 0);
    }

    public boolean remove(final String key) {
        editor.remove(key);
        return editor.commit();
    }

}
