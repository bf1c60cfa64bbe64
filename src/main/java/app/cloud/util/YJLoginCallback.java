/*
 * Listener given to YJClient.toLoginBzt by JsBridge.toYJClient; the start and end of login are
 * only logged under JsBridge.jsTag.
 */
package app.cloud.util;

import android.app.Activity;
import android.util.Log;

import com.pribetia.yrjc_login.net.listener.LoginBztCallback;
import com.pribetia.yrjc_login.utils.YJClient;

public class YJLoginCallback implements LoginBztCallback {

    public final JsBridge bridge;
    public final Activity activity;
    public final String target;

    public YJLoginCallback(JsBridge bridge, Activity activity, String target) {
        this.bridge = bridge;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void loginEnd() {
        Log.d(JsBridge.jsTag, "登录结束");
    }

    @Override
    public void loginResult(boolean isSuccess, String data) {
        // Only a successful login continues, entering the app with the activity and target
        // captured at construction; on failure nothing happens.
        if (isSuccess) {
            YJClient.getInstance()
                    .enterApp(activity, target);
        }
    }

    @Override
    public void loginStart() {
        Log.d(JsBridge.jsTag, "开始登录");
    }
}
