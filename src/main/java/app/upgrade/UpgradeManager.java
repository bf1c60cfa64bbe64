/*
 * checkUpdate asks UpgradeSdk for a newer version and, on a successful result, moves to the UI
 * thread to offer it in a dialog. The confirm button starts UpgradeSdk.download into an "upgrade"
 * folder of the app's external files. Here the download's callbacks only log.
 */
package app.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.upgrade.callback.UpgradeCallback;
import app.upgrade.callback.UpgradeCheckListener;
import app.upgrade.model.UpgradeInfo;
import app.upgrade3.UpgradeSdk;

/**
 * Asks the upgrade server for a newer version, shows what it offers, and on the
 * user's yes downloads it; progress and the install offer are shown as notifications.
 */
public class UpgradeManager {

    public static final String TAG = "UpgradeManager";

    public static void checkUpdate(final Activity activity) {
        UpgradeSdk.check(new UpgradeCheckListener() {
            @Override
            public void onCheckResult(boolean success, String message, final UpgradeInfo info) {
                // The result is logged whether or not the check succeeded; a dialog follows only
                // when it succeeded and info is not null.
                Log.i(TAG, "checkUpdate: " + success + ", " + message);
                if (success && info != null) {
                    // The listener may be called off the main thread, and dialogs must be built on
                    // it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showUpgradeDialog(activity, info);
                        }
                    });
                }
            }
        });
    }

    private static void showUpgradeDialog(final Activity activity, final UpgradeInfo info) {
        // The activity may have finished while the check ran, and showing a dialog for a finishing
        // activity can fail.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.getLatestVersion())
                .setMessage(info.getUpdateDescription())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name carries the offered version, so version 2.1 is saved as
                        // update_2.1.apk.
                        File dir = new File(activity.getExternalFilesDir(null), "upgrade");
                        UpgradeSdk.download(dir.getPath(), "update_" + info.getLatestVersion() + ".apk", new UpgradeCallback() {
                            @Override
                            public void onProgress(int progress, long downloaded, long length) {
                            }

                            // Success and failure are only written to the log here.
                            @Override
                            public void onSuccess(String path) {
                                Log.i(TAG, "upgrade package ready: " + path);
                            }

                            @Override
                            public void onError(String message) {
                                Log.e(TAG, "upgrade failed: " + message);
                            }
                        });
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
