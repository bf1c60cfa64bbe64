/*
 * Callback receiving an update check's outcome, message and parsed response.
 */
package app.upgrade3;

public interface CheckListener {
    void onCheckResult(boolean result, String msg, UpgradeCheckResponse response);
}
