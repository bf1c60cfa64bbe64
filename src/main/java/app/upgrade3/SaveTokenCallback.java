/*
 * Sits between the token task and the caller's TokenListener. On success it first stores the token
 * through UpgradeManager.onTokenReceived, which may also start the device upload, then passes
 * every result, success or not, on to the wrapped listener if one was given.
 */
package app.upgrade3;

/**
 * token获取结果的监听<br>
 * 成功时把token信息交给{@link UpgradeManager}保存<br>
 * 然后转发给外部的TokenListener
 */
public class SaveTokenCallback implements TokenListener {
    public final UpgradeManager upgradeManager;
    public final TokenListener listener;

    public SaveTokenCallback(UpgradeManager upgradeManager, TokenListener listener) {
        this.upgradeManager = upgradeManager;
        this.listener = listener;
    }

    @Override
    public void onTokenResult(boolean success, String msg, String token, long expiration, long currentSeconds) {
        if (success) {
            upgradeManager.onTokenReceived(token, expiration, currentSeconds);
        }
        if (null != listener) {
            listener.onTokenResult(success, msg, token, expiration, currentSeconds);
        }
    }
}
