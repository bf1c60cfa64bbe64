/*
 * Receives the push SDK's result for an alias add requested by JsBridge.addAlias and only passes
 * the outcome to Logger.verbose.
 */
package app.cloud.util;

import com.umeng.message.UTrack;

public class AddAliasCallback implements UTrack.ICallBack{

    public final JsBridge bridge;

    public AddAliasCallback(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onMessage(boolean isSuccess, String message) {
        Logger.verbose("Add Alias isSuccess = " + isSuccess);
    }
}
