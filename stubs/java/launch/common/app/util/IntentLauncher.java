package launch.common.app.util;

import android.content.Intent;

import cn.com.fenroto.educloudstardard.CloudApplication;

/**
 * Stand-in for the unserved launch helper: starts an intent already flagged for a new task from
 * the application.
 */
public class IntentLauncher {

    public static void launch(Intent intent) {
        CloudApplication.getAppContext().startActivity(intent);
    }
}
