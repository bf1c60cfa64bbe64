package app.cloud.util;

import com.umeng.message.UTrack;

import app.cloud.model.ConfigEntry;
import event.bus.core.EventBusHelper;

public class SetAliasCallback implements UTrack.ICallBack{

    public final JsBridge bridge;

    public SetAliasCallback(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(boolean isSuccess, String message) {
        Logger.verbose("Set Alias isSuccess = " + isSuccess);

        ConfigEntry entry = new ConfigEntry(ConfigEntry.TYPE_ONE, isSuccess, message);
        EventBusHelper.getInstance().post(entry);

    }
}
