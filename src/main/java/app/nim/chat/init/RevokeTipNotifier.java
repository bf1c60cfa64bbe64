/*
 * Supplies the SDK's notification text hooks: revoke tips are built by MessageRevokeTip from the
 * revoked message and the revoking account, while the ticker and notify content methods return
 * null.
 */
package app.nim.chat.init;

import com.netease.nim.uikit.api.wrapper.MessageRevokeTip;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public final class RevokeTipNotifier implements MessageNotifierCustomization {
    @Override
    public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
        return MessageRevokeTip.getRevokeTipContent(item, revokeAccount);
    }

    @Override
    public String makeTicker(String sender, IMMessage message) {
        return null;
    }

    @Override
    public String makeNotifyContent(String sender, IMMessage message) {
        return null;
    }
}
