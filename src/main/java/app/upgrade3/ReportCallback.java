/*
 * Logs the success flag and message of an upgrade download status report at error level under the
 * UpgradeBusiness tag, and does nothing else with them.
 */
package app.upgrade3;

import android.util.Log;

public class ReportCallback implements ResultListener {

    public final UpgradeBusiness upgradeBusiness;

    public ReportCallback(UpgradeBusiness upgradeBusiness) {
        this.upgradeBusiness = upgradeBusiness;
    }

    @Override
    public void onResult(boolean isSuccess, String message) {
        Log.e(UpgradeBusiness.TAG,"上报下载状态======="+isSuccess);
        Log.e(UpgradeBusiness.TAG,"上报下载状态======="+message);
    }

}
