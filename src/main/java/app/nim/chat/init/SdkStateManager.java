package app.nim.chat.init;

import com.netease.nimlib.sdk.NIMClient;

/**
 * Turns the IM SDK's status bar reminders of new messages on or off.
 */
public class SdkStateManager {

    private static final SdkStateManager INSTANCE = new SdkStateManager();

    public static SdkStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * True shows the SDK's new-message reminders, and false suppresses them.
     */
    public void register(boolean on) {
        NIMClient.toggleNotification(on);
    }
}
