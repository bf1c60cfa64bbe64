package app.upgrade3;

import app.upgrade.callback.UpgradeCheckListener;

public class CheckTokenCallback implements TokenListener {

    public final UpgradeBusiness upgradeManager;
    public final UpgradeCheckListener listener;

    public CheckTokenCallback(UpgradeBusiness upgrade, UpgradeCheckListener listener) {
        this.upgradeManager = upgrade;
        this.listener= listener;
    }

    @Override
    public void onTokenResult(boolean isSuccess, String message, String tag, long startAt, long expiredAt) {
        // On token failure the listener gets the message and a null result, and no check request
        // is sent.
        if (!isSuccess){
            if(listener!=null){
                listener.onCheckResult(false,message,null);
            }
            return;
        }
        // The check is sent only after a token was obtained.
        UpgradeBusiness.dispatchCheckCommand(upgradeManager,listener);
    }

}
