/*
 * Process-wide store for the basic URLs string, kept under the key basic_urls in the preferences
 * file named by PREFS_NAME. getInstance creates one store on first use, and that store obtains the
 * shared PreferencesHelper through the application context.
 */
package g.prefs;

import android.content.Context;

/**
 * SharedPreferences
 */
public class BasicUrlsStore {

    public static BasicUrlsStore instance;
    public static final String TAG = "SharedPreferencesUtilsManager";
    public static final String PREFS_NAME = "singsound_sdk";
    public static final String PREFS_PS_NAME = "singsound_sdk_ps";

    public PreferencesHelper preferences;

    public BasicUrlsStore(Context context) {
        if (preferences == null) {
            preferences = PreferencesHelper
                    .getInstance(context.getApplicationContext(), PREFS_PS_NAME);
        }
    }

    /**
     * Later calls return the first store and ignore their context.
     */
    public static BasicUrlsStore getInstance(Context context) {
        if (instance == null) {
            instance = new BasicUrlsStore(context);
        }
        return instance;
    }

    public String getBasicUrls() {
        // The empty-string default makes the helper read a String, and it is what is returned when
        // nothing has been saved.
        return (String) preferences
                .getValue(PREFS_NAME, "basic_urls", "");
    }

    public void setBasicUrls(String basicUrls) {
        preferences.putValue(PREFS_NAME, "basic_urls", basicUrls);
    }

}
