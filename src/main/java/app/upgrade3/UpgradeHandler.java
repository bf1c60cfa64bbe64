/*
 * Runs upgrade steps on the thread of the given Looper. Each message's what code selects one
 * UpgradeBusiness dispatch method, which receives this handler's business object and the message's
 * data Bundle. Nothing is dispatched while UpgradeManager's enabled flag is false, and unknown
 * codes are ignored.
 */
package app.upgrade3;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 *  升级信息处理
 */
public class UpgradeHandler extends Handler {

    public final UpgradeBusiness upgradeBusiness;

    public UpgradeHandler(UpgradeBusiness upgradeBusiness, Looper looper){
        super(looper);
        this.upgradeBusiness = upgradeBusiness;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The flag is checked as each message is handled, so messages already queued when
        // upgrading is turned off are dropped instead of run.
        if(!UpgradeManager.getInstance().enabled){
            return;
        }
        switch (msg.what){
            // 下载
            case UpgradeBusiness.MSG_DOWNLOAD:
                UpgradeBusiness.dispatchDownload(upgradeBusiness,msg.getData());
                break;
            // 合并
            case UpgradeBusiness.MSG_MERGE:
                UpgradeBusiness.dispatchMerge(upgradeBusiness,msg.getData());
                break;
            // 检查
            case UpgradeBusiness.MSG_CHECK_VERSION:
                UpgradeBusiness.dispatchCheckVersion(upgradeBusiness,msg.getData());
                break;
            // 获取升级信息
            case UpgradeBusiness.MSG_UPGRADE_INFO:
                UpgradeBusiness.dispatchUpgradeInfo(upgradeBusiness,msg.getData());
                break;
        }
    }

}
