/*
 * Callback receiving the version decision and the caller's expected APK MD5.
 */
package app.upgrade3;

public interface VersionListener {
    void onVersionResult(UpgradeResponse response, String apkMd5);
}
