package app.nim.chat.init.common.util.sdk;

import android.app.Application;

import com.netease.nim.uikit.common.http.NimHttpClient;

/**
 * Sets up, once for the application, the HTTP client of the account server calls.
 */
public class AppInitializer {

    public static void init(Application application) {
        // Passes the application to the shared NimHttpClient instance.
        NimHttpClient.getInstance().init(application);
    }
}
