/*
 * Performs Alipay authorization on a worker thread started by JsBridge.callAlipayAuth, then posts
 * the resulting map as an AlipayAuthResult on the default EventBus.
 */
package app.cloud.util;

import com.alipay.sdk.app.AuthTask;

import java.util.Map;

import org.json.JSONObject;

import app.cloud.model.AlipayAuthResult;
import app.cloud.util.activity.ActivityStack;
import org.greenrobot.eventbus.EventBus;

public class AlipayAuthTask implements Runnable{

    public final JSONObject params;

    public final JsBridge bridge;

    public AlipayAuthTask(JsBridge bridge, JSONObject params) {
        this.bridge = bridge;
        this.params = params;
    }

    @Override
    public void run() {
        AuthTask authTask = new AuthTask(ActivityStack.getInstance().getTopActivity());

        // optString yields an empty string when "infoStr" is absent; authV2 blocks until the
        // authorization flow ends.
        Map<String, String> result = authTask.authV2(params.optString("infoStr"), true);

        EventBus.getDefault().post(new AlipayAuthResult(result, true));
    }
}
