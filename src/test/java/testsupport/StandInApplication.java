package testsupport;

import java.io.IOException;

import cn.com.fenroto.educloudstardard.CloudApplication;
import standin.StandInServer;

/**
 * The app as its host here starts it (robolectric.properties): the stand-in server is up first, so
 * the requests that CloudApplication's start makes reach it; then CloudApplication runs unchanged.
 */
public class StandInApplication extends CloudApplication {

    @Override
    public void onCreate() {
        try {
            // Must run before super.onCreate(), whose requests need the server listening.
            StandInServer.start();
        } catch (IOException e) {
            // A failed start stops the app's creation; onCreate cannot throw the checked
            // IOException.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
