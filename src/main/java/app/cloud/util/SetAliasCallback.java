/*
 * Receives the push SDK's result for an alias set requested by JsBridge.setAlias, logs it, and
 * republishes it on the default EventBus.
 */
package app.cloud.util;

import com.umeng.message.UTrack;

import app.cloud.model.ConfigEntry;
import org.greenrobot.eventbus.EventBus;

public class SetAliasCallback implements UTrack.ICallBack{

    public final JsBridge bridge;

    public SetAliasCallback(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(boolean isSuccess, String message) {
        Logger.verbose("Set Alias isSuccess = " + isSuccess);

        // TYPE_SET_ALIAS marks the entry for subscribers.
        ConfigEntry entry = new ConfigEntry(ConfigEntry.TYPE_SET_ALIAS, isSuccess, message);
        EventBus.getDefault().post(entry);

    }
}
