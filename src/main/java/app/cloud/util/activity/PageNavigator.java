/*
 * Singleton that starts an activity from the activity on top of ActivityStack, or from the
 * application context when the stack is empty.
 */
package app.cloud.util.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.fenroto.educloudstardard.CloudApplication;

/**
 * Opens a screen with the bundle as its extras, from the screen in front.
 */
public class PageNavigator {

    private static final PageNavigator INSTANCE = new PageNavigator();

    public static PageNavigator getInstance() {
        return INSTANCE;
    }

    public void navigate(Class<? extends Activity> page, Bundle extras) {
        Context from = ActivityStack.getInstance().getTopActivity();
        Intent intent = new Intent(from != null ? from : CloudApplication.getAppContext(), page).putExtras(extras);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in the fallback case.
        if (from == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        (from != null ? from : CloudApplication.getAppContext()).startActivity(intent);
    }
}
