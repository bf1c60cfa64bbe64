/*
 * Receives the push SDK's result for an alias delete requested by JsBridge.deleteAlias and
 * republishes it on the default EventBus.
 */
package app.cloud.util;

import com.umeng.message.UTrack;

import app.cloud.model.ConfigEntry;
import org.greenrobot.eventbus.EventBus;

public class DeleteAliasCallback implements UTrack.ICallBack{

    public final JsBridge bridge;

    public DeleteAliasCallback(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(boolean isSuccess, String message) {
        Logger.verbose("Delete Alias isSuccess = " + isSuccess);
        // Subscribers tell this apart from a set-alias result by TYPE_DELETE_ALIAS.
        ConfigEntry entry = new ConfigEntry(ConfigEntry.TYPE_DELETE_ALIAS, isSuccess, message);
        EventBus.getDefault().post(entry);

    }
}
