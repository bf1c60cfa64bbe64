package app.upgrade.callback;

import app.upgrade.model.UpgradeInfo;

/**
 * The result of an update check: info is the offered version, or null when there is none or the check failed.
 */
public interface UpgradeCheckListener {
    /**
     * UpgradeManager acts only when success is true and info is non-null.
     */
    void onCheckResult(boolean success, String message, UpgradeInfo info);
}
