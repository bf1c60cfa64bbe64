/*
 * Gives typed read and write access to Android SharedPreferences files, with the file chosen by
 * name on each call. getPreferences opens a file once and caches it by name, and getEditor caches
 * one editor per file on top of that, so repeated puts to one file reuse the same editor. putValue
 * and getValue choose the typed SharedPreferences method from the simple class name of the value
 * or default: String, Integer, Boolean, Float or Long. getInstance keeps one helper for the
 * process. The file name given to it is stored, but get and put use the name passed with each
 * call.
 */
package g.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 普通存储模式-存储
 */
public class PreferencesHelper {

    /**
     * 单例
     */
    @SuppressLint("StaticFieldLeak")
    public static PreferencesHelper instance;

    public Context context;

    public String prefsFileName;

    /**
     * Keyed by file name, and each cached editor is reused by every later put to that file.
     */
    public HashMap<String, SharedPreferences.Editor> editorCache;

    public HashMap<String, SharedPreferences> preferencesCache;

    /**
     * 单例
     *
     * @param context 上下文
     * @return PreferencesHelper
     */
    public static PreferencesHelper getInstance(Context context, String prefsFileName) {
        if (instance == null) {
            // Later calls return the first helper and ignore their context and file name.
            instance = new PreferencesHelper(context, prefsFileName);
        }
        return instance;
    }

    /**
     * PreferencesHelper 构造函数
     *
     * @param context 上下文
     */
    public PreferencesHelper(Context context, String prefsFileName) {
        this.context = context;
        this.prefsFileName = prefsFileName;

        preferencesCache = new HashMap<String, SharedPreferences>();
        editorCache = new HashMap<String, SharedPreferences.Editor>();
    }

    private SharedPreferences.Editor getEditor(String prefsFileName) {
        SharedPreferences.Editor editor;
        if ((editor = editorCache.get(prefsFileName)) == null) {
            editor = getPreferences(prefsFileName).edit();
            editorCache.put(prefsFileName, editor);
        }

        return editor;
    }

    private SharedPreferences getPreferences(String prefsFileName) {
        SharedPreferences preferences;
        if ((preferences = preferencesCache.get(prefsFileName)) == null) {
            // MODE_PRIVATE limits the file to this app.
            preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
            preferencesCache.put(prefsFileName, preferences);
        }

        return preferences;
    }

    /**
     * 存储value
     */
    public void putValue(String prefsFileName, String key, Object value) {
        // A null value is ignored, so a key cannot be cleared through this method.
        if (value == null) {
            return;
        }

        // The type is matched by simple name, so any other class, such as Double, writes nothing,
        // though the commit still runs.
        String type = value.getClass().getSimpleName();
        SharedPreferences.Editor editor = getEditor(prefsFileName);
        if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // commit writes synchronously, so the value is stored once putValue returns, and the
        // result flag is not checked.
        editor.commit();
    }

    /**
     * 获取value
     */
    public Object getValue(String prefsFileName, String key, Object defaultObject) {
        // The default decides which typed getter is used, so a null default returns null without
        // opening the file.
        if (defaultObject == null) {
            return null;
        }

        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences preferences = getPreferences(prefsFileName);
        if ("String".equals(type)) {
            return preferences.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return preferences.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return preferences.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return preferences.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return preferences.getLong(key, (Long) defaultObject);
        }

        // A default of any other type, such as a Double, yields null rather than the default.
        return null;
    }

}
