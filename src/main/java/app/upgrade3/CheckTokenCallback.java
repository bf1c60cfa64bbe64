/*
 * Continues an upgrade check once a token request has finished. On failure the listener, if any,
 * gets false, the message and a null result, and nothing more runs; on success the check goes on
 * through UpgradeBusiness.dispatchCheckCommand, and the token, expiration and time arguments are
 * not passed along.
 */
package app.upgrade3;

import app.upgrade.callback.UpgradeCheckListener;

public class CheckTokenCallback implements TokenListener {

    public final UpgradeBusiness upgradeBusiness;
    public final UpgradeCheckListener listener;

    public CheckTokenCallback(UpgradeBusiness upgradeBusiness, UpgradeCheckListener listener) {
        this.upgradeBusiness = upgradeBusiness;
        this.listener= listener;
    }

    @Override
    public void onTokenResult(boolean isSuccess, String message, String token, long expiration, long currentSeconds) {
        if (!isSuccess){
            if(listener!=null){
                listener.onCheckResult(false,message,null);
            }
            return;
        }
        UpgradeBusiness.dispatchCheckCommand(upgradeBusiness,listener);
    }

}
