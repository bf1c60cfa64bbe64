package app.upgrade.callback;

import app.upgrade.model.UpgradeInfo;

/**
 * 检查更新的回调: info is the offered version, or null when there is none or the check failed.
 */
public interface UpgradeCheckListener {
    void onCheckResult(boolean success, String message, UpgradeInfo info);
}
