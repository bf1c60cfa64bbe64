/*
 * Runs an app self-update in steps: ask the server whether an upgrade exists, fetch the version
 * details, download the package, patch the installed APK when the package is incremental, check
 * the result's MD5, then install it. The public entry points check() and download() post Bundles
 * to mHandler, which runs on the manager's work thread, and the static dispatch methods let
 * outside callers reach the private handle methods. Background tasks report back through the
 * listener methods onCheckResult, onVersionResult, onSuccess, onFailure and onProgress. The steps
 * share the fields data, upgradeId, serverVersionMd5, the two listeners and verifyCode. init()
 * must come first, because without mHandler every send, cancel and verify-code check does nothing.
 */
package app.upgrade3;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenroto.xdelta.NativeXdelta3;

import java.io.File;
import java.util.concurrent.Executors;

import okhttp3.Request;

import app.upgrade.model.UpgradeInfo;
import app.upgrade2.Upgrader;
import app.upgrade.callback.UpgradeCallback;
import app.upgrade.callback.UpgradeCheckListener;
import app.upgrade.sdk.util.FileMd5Util;

/**
 * Description:  升级业务类
 */

public class UpgradeBusiness implements Upgrader, DownloadTask.DownloadListener, CheckListener, VersionListener {

    /**
     * Set by download(), so each download replaces the previous one's receiver of progress, errors
     * and the final APK path.
     */
    public UpgradeCallback upgradeListener;
    /**
     * Cloned from the last successful onVersionResult; download() refuses to start while it is
     * null, and onFileReady compares the file against its check MD5.
     */
    public UpgradeInfo data;
    public String serverVersionMd5;
    /**
     * Set by sendCheckCommand and used by handleUpgradeInfo, onCheckResult and onVersionResult, so
     * a newer check() call redirects results still in flight.
     */
    public UpgradeCheckListener checkListener;
    /**
     * Created once by ensureHandler and set to null by destroy; while it is null, sends and
     * cancels only log, and isVerifyCodeValid returns false.
     */
    public Handler mHandler;
    /**
     * Taken from the last upgrade-info bundle and reused by download, merge and every status
     * report.
     */
    public String upgradeId;
    //验证码,用于验证结果
    public long verifyCode;
    //增量升级文件合并
    public NativeXdelta3 xdelta;
    public static final String TAG = "UpgradeBusinessImp";
    public static final int MSG_CHECK_VERSION = 0x100;
    //获取最新版本信息
    public static final int MSG_UPGRADE_INFO = 0x101;

    //下载安装包
    public static final int MSG_DOWNLOAD = 0x1012;
    //合并安装包
    public static final int MSG_MERGE = 0x103;
    //验证码的key
    public static final String KEY_VERIFY_CODE = "key_verify_code";

    //供消息处理及回调调用
    public static void dispatchCheckVersion(UpgradeBusiness business, Bundle bundle) {
        business.requestCheckTask(bundle);
    }

    public static void dispatchUpgradeInfo(UpgradeBusiness business, Bundle bundle) {
        business.handleUpgradeInfo(bundle);
    }

    public static void dispatchDownload(UpgradeBusiness business, Bundle bundle) {
        business.handleDownload(bundle);
    }

    public static void dispatchMerge(UpgradeBusiness business, Bundle bundle) {
        business.handleMerge(bundle);
    }

    public static void dispatchCheckCommand(UpgradeBusiness business, UpgradeCheckListener cl) {
        business.sendCheckCommand(cl);
    }

    /**
     * Starts the manager's work thread and binds the handler to that thread's looper, so the
     * handle methods run off the caller's thread. When getWorkThread() returns null, mHandler
     * stays null and the later steps turn into no-ops.
     */
    private void ensureHandler() {
        if (mHandler == null) {
            if (UpgradeManager.getInstance().getWorkThread() != null) {
                UpgradeManager.getInstance().getWorkThread().start();
            } else {
                Log.e(TAG, "初始化SDK失败");
                return;
            }
            mHandler = new UpgradeHandler(this, UpgradeManager.getInstance().getWorkThread().getLooper());
        }
    }

    /**
     * An empty upgrade_id means the server sent no pending upgrade, so the check is reported as
     * successful with no data. Otherwise the details request is sent, tagged with the server MD5
     * and the upgrade type used as channel (default "1"), and its result comes back in
     * onVersionResult.
     */
    private void handleUpgradeInfo(Bundle bundle) {
        String type = bundle.getString("upgrade_type", "1");
        upgradeId = bundle.getString("upgrade_id", "");
        String md5 = bundle.getString("server_current_version_md5", "");
        if (TextUtils.isEmpty(upgradeId)) {
            if (checkListener == null) {
                return;
            }
            checkListener.onCheckResult(true, "已是最新版本", null);
            return;
        }
        VersionInfoTask versionInfoTask = UpgradeManager.getInstance().createVersionInfoTask();
        versionInfoTask.setApkMd5(md5);
        versionInfoTask.setChannel(type);
        versionInfoTask.setOnVersionListener(this);
        UpgradeRequestFactory.UpgradeDetailRequestBuilder builder = new UpgradeRequestFactory.UpgradeDetailRequestBuilder();
        Request request = builder.setBaseUrl(UpgradeConfig.gatewayUrl)
                .setPath(UpgradeConfig.contentPath)
                .setUpgradeId(upgradeId)
                .setApiToken(UpgradeConfig.apiToken)
                .build(TAG);
        versionInfoTask.executeOnExecutor(Executors.newCachedThreadPool(), request);
    }

    /**
     * Before downloading, any file already at fileDir/apkName is checked by MD5 so a finished
     * earlier download can be reused. This only happens when upgradeListener is set; otherwise the
     * method returns without downloading.
     */
    private void handleDownload(Bundle bundle) {
        boolean validVerifyCode = isVerifyCodeValid(bundle);
        if (!validVerifyCode) {
            Log.e(TAG, "验证码不一致=======");
            return;
        }
        UpgradeInfo info = (UpgradeInfo) bundle.getSerializable("data");
        if (info == null) {
            if (upgradeListener != null) {
                upgradeListener.onError("暂无新版本信息，请先检测更新");
            }
            return;
        }
        String apkName = bundle.getString("apkName", "");
        String fileDir = bundle.getString("fileDirectory", "");
        File targetFile = new File(fileDir, apkName);
        // Becomes true only when an existing file was found and thrown away; the directory then
        // already exists, so mkdirs is skipped.
        boolean deleteFile = false;
        if (targetFile.exists()) {
            String md5 = FileMd5Util.computeMd5(targetFile);
            // For an incremental upgrade there are two cases. A match on getFileMD5 means the
            // patch is complete and is sent on to the merge step. A match on getCheckMD5 means the
            // merged full APK is already there and goes straight to verification. Any other MD5
            // gets the file deleted and downloaded again.
            if (info.isIncrement()) {
                if (!TextUtils.isEmpty(info.getFileMD5()) && TextUtils.equals(md5, info.getFileMD5())) {
                    //说明之前已经下载过增量升级包且下载完毕且未删除
                    if (upgradeListener != null) {
                        onSuccess(targetFile, upgradeId, true, verifyCode);
                    }
                    return;
                }
                if (!TextUtils.isEmpty(info.getCheckMD5()) && TextUtils.equals(md5, info.getCheckMD5())) {
                    //说明之前已经下载过完整包且下载完毕且未删除
                    if (upgradeListener != null) {
                        onSuccess(targetFile, upgradeId, false, verifyCode);
                    }
                    return;
                }
                deleteFile = true;
            } else {
                if (!TextUtils.isEmpty(info.getFileMD5()) && TextUtils.equals(md5, info.getFileMD5())) {
                    //说明之前已经下载过完整包且下载完毕且未删除
                    if (upgradeListener != null) {
                        onSuccess(targetFile, upgradeId, false, verifyCode);
                    }
                    return;
                }
                deleteFile = true;
            }
            targetFile.delete();
        }
        if (!deleteFile) {
            File taskDir = new File(fileDir);
            if (!taskDir.exists()) {
                taskDir.mkdirs();
            }
        }
        String downloadUrl = info.getFileUrl();
        if (!TextUtils.isEmpty(downloadUrl)) {
            // The task handle is stored on the manager, and the task reports back through
            // onSuccess or onFailure, carrying verifyCode so late results from an older download
            // are ignored.
            UpgradeManager.getInstance().call = UpgradeManager.getInstance().createDownloadTask().download(downloadUrl, fileDir, apkName, upgradeId, info.isIncrement(), verifyCode, this);
        } else {
            if (upgradeListener != null) {
                upgradeListener.onError("文件地址为空");
            }
        }
    }

    /**
     * Patches the installed APK (its sourceDir) with the downloaded delta and writes the output
     * beside the delta as "merge_" plus the delta's name. For example, /dir/a.apk gives
     * /dir/merge_a.apk.
     */
    private void handleMerge(Bundle data) {
        boolean validVerifyCode = isVerifyCodeValid(data);
        if (!validVerifyCode) {
            Log.e(TAG, "验证码不一致======");
            return;
        }
        File file = (File) data.getSerializable("file");
        if (file == null) {
            UpgradeManager.getInstance().notifyDownloadFailed();
            if (upgradeListener != null) {
                upgradeListener.onError("合并失败，合并文件为空");
            }
            return;
        }
        if (xdelta == null) {
            xdelta = new NativeXdelta3();
        }
        String dir = file.getParent() + File.separator + "merge_" + file.getName();
        File mergeFile = new File(dir);
        // An output file left from an earlier run is removed before the patch writes the new one.
        if (mergeFile.exists()) {
            mergeFile.delete();
        }
        String apkPath = null;
        try {
            ApplicationInfo info = UpgradeSdk.application.getApplicationInfo();
            apkPath = info.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
            UpgradeManager.getInstance().notifyDownloadFailed();
            if (upgradeListener != null) {
                upgradeListener.onError(e.getMessage());
            }
        }
        // The code below treats a return value of 0 as success and any other value as a failed
        // merge.
        int result = xdelta.applyPatch(apkPath, file.getAbsolutePath(), dir);
        Log.d(TAG, "合并结果=========" + result);
        // Checked again because the patch runs in the same call and destroy() or a new download()
        // may change verifyCode while it runs; a stale merge then stops here without reporting or
        // installing.
        validVerifyCode = isVerifyCodeValid(data);
        if (!validVerifyCode) {
            Log.e(TAG, "验证码不一致======");
            return;
        }
        String de = result == 0 ? "" : "合并失败";
        // The report uses state "1" and mode "1" (incremental), with a failure remark only when
        // the result is not 0.
        reportUpgradeLog("1", data.getString("upgrade_id", ""), "1", de);
        // On success the delta is deleted and the merged file takes its path, so /dir/merge_a.apk
        // becomes /dir/a.apk. If the delete or the rename fails, the merged file is verified under
        // its merge_ name.
        if (result == 0) {
            File target = new File(file.getAbsolutePath());
            boolean deleted = file.delete();
            if (deleted && mergeFile.renameTo(target)) {
                onFileReady(target);
            } else {
                onFileReady(mergeFile);
            }
        } else {
            UpgradeManager.getInstance().notifyDownloadFailed();
            if (upgradeListener != null) {
                upgradeListener.onError("合并失败,无法生成新apk");
            }
        }
    }

    /**
     * Setting verifyCode to 0 makes bundles and callbacks that carry an earlier timestamp fail the
     * code checks. Nulling the handler makes every later isVerifyCodeValid call return false until
     * init() runs again.
     */
    @Override
    public void destroy() {
        verifyCode = 0l;
        cancelMessage(MSG_CHECK_VERSION);
        cancelMessage(MSG_DOWNLOAD);
        cancelMessage(MSG_MERGE);
        mHandler = null;
    }

    @Override
    public void init() {
        ensureHandler();
        PreferenceStore.getInstance().init(UpgradeSdk.application);
    }

    /**
     * Removes queued messages of one kind, so a check, download or merge that has not started yet
     * never runs.
     */
    private void cancelMessage(int msgWhat) {
        if (mHandler == null) {
            Log.e(TAG, "mHandler======为null====");
            return;
        }
        mHandler.removeMessages(msgWhat);

    }

    /**
     * Any queued message of the same kind is removed first, so only the newest request of each
     * kind waits. For example, two download() calls within 100 ms start a single download that
     * carries the second call's verify code.
     */
    private void sendMessageDelayed(int msgWhat, Bundle data, long delay) {
        if (mHandler == null) {
            Log.e(TAG, "mHandler======为null====");
            return;
        }
        mHandler.removeMessages(msgWhat);
        Message message = mHandler.obtainMessage();
        message.what = msgWhat;
        if (data != null) {
            message.setData(data);
        }
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * A bundle without the key reads as 0, so it matches only after destroy() has reset
     * verifyCode, and only while a handler exists.
     */
    private boolean isVerifyCodeValid(Bundle data) {
        if (mHandler == null) {
            return false;
        }
        long dataVerifyCode = data.getLong(KEY_VERIFY_CODE);
        if (verifyCode == dataVerifyCode) {
            return true;
        }
        return false;
    }

    /**
     * An init error ends the check at once as a failed result. When the token is not valid, a new
     * token is fetched first, and CheckTokenCallback holds this and the listener so the check can
     * go on afterward.
     */
    @Override
    public void check(UpgradeCheckListener cl) {
        String error = UpgradeManager.getInstance().getInitError();
        if (!TextUtils.isEmpty(error)) {
            if (cl != null) {
                cl.onCheckResult(false, error, null);
            }
            return;
        }
        boolean tokenValid = UpgradeManager.getInstance().isTokenValid();
        if (!tokenValid) {
            UpgradeManager.getInstance().startGetToken(new CheckTokenCallback(this, cl));
        } else {
            sendCheckCommand(cl);
        }

    }

    /**
     * Stores the listener and queues the check with a 100 ms delay; the Bundle is empty because
     * requestCheckTask reads its inputs from the config and the device.
     */
    private void sendCheckCommand(UpgradeCheckListener cl) {
        checkListener = cl;
        sendMessageDelayed(MSG_CHECK_VERSION, new Bundle(), 100l);
    }

    private void requestCheckTask(Bundle data) {
        int versionCode = DeviceUtils.getVersionCode(UpgradeSdk.application);
        // The current version is sent as "V" plus the version code, so code 42 is sent as "V42".
        String currentVersion = "V" + versionCode;
        CheckTask checkTask = UpgradeManager.getInstance().createCheckTask();
        if (checkTask == null) {
            Log.e(TAG, "checkTask 为空=======");
            return;
        }
        checkTask.setOnCheckListener(this);
        UpgradeRequestFactory.UpgradeCheckRequestBuilder builder = new UpgradeRequestFactory.UpgradeCheckRequestBuilder();
        Request request = builder.setAppId(UpgradeConfig.appKey)
                .setCurrentVersion(currentVersion)
                .setPlatformCode("android")
                .setBaseUrl(UpgradeConfig.gatewayUrl)
                .setPath(UpgradeConfig.upgradeInfoPath)
                .setDeviceNum(UpgradeManager.getInstance().getDeviceId(UpgradeSdk.application))
                .setApiToken(UpgradeConfig.apiToken)
                .build(TAG);
        checkTask.executeOnExecutor(Executors.newCachedThreadPool(), request);
    }

    /**
     * An isUpdate value of "1" or "2" means an upgrade is pending; that value goes on as
     * upgrade_type, along with the id and MD5, to the details step. Any other value, a failure or
     * a missing body goes straight to the listener with null data.
     */
    @Override
    public void onCheckResult(boolean isSuccess, String msg, UpgradeCheckResponse response) {
        if (checkListener == null) {
            return;
        }
        if (isSuccess && response != null && response.getData() != null) {
            if (TextUtils.equals("1", response.getData().getIsUpdate())
                    || TextUtils.equals("2", response.getData().getIsUpdate())) {//需要升级
                Bundle data = new Bundle();
                data.putString("upgrade_type", response.getData().getIsUpdate());
                data.putString("upgrade_id", response.getData().getUpgradeId());
                data.putString("server_current_version_md5", response.getData().getFileMd5());
                sendMessageDelayed(MSG_UPGRADE_INFO, data, 100l);
            } else {
                checkListener.onCheckResult(isSuccess, msg, null);
            }

        } else {
            checkListener.onCheckResult(isSuccess, msg, null);
        }
    }

    /**
     * The details are cached only on success, as a clone, together with the server MD5. If cloning
     * throws, the field keeps its previous value while the listener still gets the response data.
     */
    @Override
    public void onVersionResult(UpgradeResponse response, String serverMd5) {
        if (response == null) {
            if (checkListener != null) {
                checkListener.onCheckResult(false, "获取更新版本信息失败", null);
            }
            return;
        }

        if (response.isSuccess() && response.getData() != null) {
            try {
                data = response.getData().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            serverVersionMd5 = serverMd5;
        }
        if (checkListener != null) {
            checkListener.onCheckResult(response.isSuccess(), response.getMsg(), response.getData());
        }
    }


    /**
     * Each call starts a new generation: verifyCode becomes the current time in milliseconds and
     * travels in the bundle, so callbacks from earlier downloads fail the code checks. The local
     * Bundle hides the field of the same name, so this.data is used for the version info.
     */
    @Override
    public void download(String dir, String apkName, UpgradeCallback ul) {
        String err = UpgradeManager.getInstance().getInitError();
        if (!TextUtils.isEmpty(err)) {
            if (ul != null) {
                ul.onError("没有读写权限");
            }
            return;
        }
        if (data == null) {
            if (ul != null) {
                ul.onError("暂无新版本信息，请先检测更新");
            }
            return;
        }
        upgradeListener = ul;
        //获取验证码
        verifyCode = System.currentTimeMillis();
        Bundle data = new Bundle();
        data.putString("apkName", apkName);
        data.putString("fileDirectory", dir);
        data.putString("server_current_version_md5", serverVersionMd5);
        data.putSerializable("data", this.data);
        data.putLong(KEY_VERIFY_CODE, verifyCode);
        sendMessageDelayed(MSG_DOWNLOAD, data, 100l);
    }

    /**
     * Callbacks whose code differs from the current generation are dropped. An incremental file
     * goes through the handler to handleMerge; a full package goes straight to verification.
     */
    @Override
    public void onSuccess(File file, String fileId, boolean isIncrement, long vc) {
        if (verifyCode != vc) {
            Log.e(TAG, "验证码不一致==============");
            return;
        }
        if (file != null) {
            if (isIncrement) {
                //增量升级  合并文件
                Bundle data = new Bundle();
                data.putSerializable("file", file);
                data.putSerializable("upgrade_id", upgradeId);
                data.putLong(KEY_VERIFY_CODE, vc);
                sendMessageDelayed(MSG_MERGE, data, 100l);
            } else {
                onFileReady(file);
            }
        } else {
            UpgradeManager.getInstance().notifyDownloadFailed();
            if (upgradeListener != null) {
                upgradeListener.onError("下载文件为空");
            }
        }
    }

    @Override
    public void onProgress(int progress, long downloaded, long length) {
        UpgradeManager.getInstance().updateProgress(progress);
        if (upgradeListener != null) {
            upgradeListener.onProgress(progress, downloaded, length);
        }
    }

    @Override
    public void onFailure(String fileId, boolean isIncrement, String err, long vc) {
        if (verifyCode != vc) {
            Log.e(TAG, "验证码不一致==============");
            return;
        }
        UpgradeManager.getInstance().notifyDownloadFailed();
        reportUpgradeLog("1", upgradeId, isIncrement ? "1" : "2", "");
        if (upgradeListener != null) {
            upgradeListener.onError(err);
        }
    }

    /**
     * Last gate before install: the file's MD5 must equal the check MD5 of the cached version
     * info. The check is skipped when no info is cached. On a match the full mode "2" is reported,
     * the APK is installed, and the listener gets its path.
     */
    private void onFileReady(File targetFile) {
        String md5 = FileMd5Util.computeMd5(targetFile);
        if (data != null && !TextUtils.equals(md5, data.getCheckMD5())) {
            UpgradeManager.getInstance().notifyDownloadFailed();
            if (upgradeListener != null) {
                upgradeListener.onError("文件被篡改");
            }
            return;
        }
        reportUpgradeLog("1", upgradeId, "2", "");
        UpgradeManager.getInstance().installApk(targetFile);
        if (upgradeListener != null) {
            upgradeListener.onSuccess(targetFile.getAbsolutePath());
        }
    }

    /**
     * 升级日志记录
     */
    private void reportUpgradeLog(String state, String upgradeId, String upgradeMode, String remark) {
        // The reporter comes from the manager and gets a new ReportCallback on each call. Every
        // report goes through the download-log path with the app key, device id and token.
        UploadStatusReporter statusReporter = UpgradeManager.getInstance().getStatusReporter();
        statusReporter.setOnResultListener(new ReportCallback(this));
        UpgradeRequestFactory.UpgradeReportRequestBuilder builder = new UpgradeRequestFactory.UpgradeReportRequestBuilder();
        Request request = builder.setBaseUrl(UpgradeConfig.gatewayUrl)
                .setPath(UpgradeConfig.downloadLogPath)
                .setAppId(UpgradeConfig.appKey)
                .setDeviceNum(UpgradeManager.getInstance().getDeviceId(UpgradeSdk.application))
                .setDownloadStatus(state)
                .setUpgradeId(upgradeId)
                .setUpgradeMode(upgradeMode)
                .setUpdateRemark(remark)
                .setApiToken(UpgradeConfig.apiToken)
                .build(TAG);
        statusReporter.executeOnExecutor(Executors.newCachedThreadPool(), request);
    }
}
