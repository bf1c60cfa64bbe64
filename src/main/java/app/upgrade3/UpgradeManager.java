/*
 * Process-wide holder, reached through getInstance, that owns each running upgrade task and the
 * upgrade notification. startGetToken fetches an api token; SaveTokenCallback hands it to
 * onTokenReceived, which stores it in UpgradeConfig and, if the device is not yet registered,
 * starts DeviceInfoUploader, whose UploadSuccessHandler sets uploaded. Each create or start method
 * cancels the previous task of its kind first. init must run before notifications or install
 * prompts appear, and release turns the manager off for good, since enabled is never set back to
 * true.
 */
package app.upgrade3;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 升级工具类
 */
public class UpgradeManager {
    /**
     * Set only by init; notifications, progress and install prompts are suppressed while it is
     * false.
     */
    public boolean initialized;
    /**
     * Cleared by release; it also stops getWorkThread from creating a new thread.
     */
    public boolean enabled = true;
    /**
     * Once true, whether from memory or from PreferenceStore, onTokenReceived starts no further
     * device upload.
     */
    public boolean uploaded = false;

    public int smallIcon;
    public String title;
    public String channelName = "channel_01";
    public String channelId = "com.header";
    public String authority;

    public TokenTask tokenFetcher;
    public CheckTask checkTask;
    public DownloadTask downloadTask;
    public VersionInfoTask versionInfoTask;
    public DeviceInfoUploader deviceUploader;
    public UploadStatusReporter statusReporter;
    public HandlerThread workThread;
    public UpgradeNotifier notifier;
    public Call call;


    public String deviceId;

    public UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public void init(int smallIcon, String title, String channelId, String channelName, String authority) {
        this.initialized = true;
        this.smallIcon = smallIcon;
        this.title = title;
        this.channelId = channelId;
        this.channelName = channelName;
        this.authority = authority;
    }

    /**
     * Builds the notifier once from the values given to init and reuses it; synchronized so two
     * concurrent first calls cannot both build one.
     */
    private synchronized UpgradeNotifier getNotifier() {
        if (null == notifier) {
            UpgradeNotifier.Builder builder = new UpgradeNotifier.Builder();
            builder.setSmallIcon(smallIcon);
            builder.setTitle(title);
            builder.setText(channelId);
            builder.setChannelId(channelName);
            notifier = builder.build(UpgradeSdk.application);
        }
        return notifier;
    }

    /**
     * Returns false before the SDK is set up. perm starts at 0, the value of PERMISSION_GRANTED,
     * so below Jelly Bean, where the read check is skipped, only the write permission decides;
     * otherwise both read and write must be granted.
     */
    private boolean hasStoragePermission() {
        if (!isSdkInitialized()) {
            return false;
        }
        int perm = 0;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            perm = UpgradeSdk.application.checkCallingOrSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // 读权限通过后还需要写权限
        if (PackageManager.PERMISSION_GRANTED == perm) {
            perm = UpgradeSdk.application.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return PackageManager.PERMISSION_GRANTED == perm;
    }

    /**
     * cancelDeviceUpload clears the field, so a new uploader is always created here, which matters
     * because an AsyncTask can execute only once.
     */
    private void startDeviceUpload() {
        cancelDeviceUpload();
        if (null == deviceUploader) {
            deviceUploader = new DeviceInfoUploader();
            deviceUploader.setOnResultListener(new UploadSuccessHandler(this));
        }
        deviceUploader.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void cancelCheck() {
        if (null != checkTask) {
            checkTask.cancelRequest();
        }
        checkTask = null;
    }

    private void cancelDownload() {
        if (null != call) {
            call.cancel();
            call = null;
        }
        downloadTask = null;
    }


    private void cancelVersionInfo() {
        if (null != versionInfoTask) {
            versionInfoTask.cancelRequest();
        }
        versionInfoTask = null;
    }

    private void cancelTokenFetch() {
        if (null != tokenFetcher) {
            tokenFetcher.cancelRequest();
        }
        tokenFetcher = null;
    }

    private void cancelDeviceUpload() {
        if (null != deviceUploader) {
            deviceUploader.cancelUpload();
            deviceUploader = null;
        }
    }

    private void cancelStatusReport() {
        if (null != statusReporter) {
            statusReporter.cancelReport();
            statusReporter = null;
        }
    }

    /**
     * Turns the manager off first so later notification and work-thread requests are refused, then
     * cancels every kind of task, removes all notifications and stops the work thread.
     */
    public void release() {
        enabled = false;
        cancelTokenFetch();
        cancelDownload();
        cancelCheck();
        cancelStatusReport();
        cancelDeviceUpload();
        cancelVersionInfo();
        if (null != notifier) {
            notifier.cancelAll();
            notifier = null;
        }
        if (null != workThread) {
            workThread.quit();
            workThread = null;
        }
    }

    public CheckTask createCheckTask() {
        cancelCheck();
        checkTask = new CheckTask();
        return checkTask;
    }

    public DownloadTask createDownloadTask() {
        cancelDownload();
        downloadTask = DownloadTask.create();
        return downloadTask;
    }

    public VersionInfoTask createVersionInfoTask() {
        cancelVersionInfo();
        versionInfoTask = new VersionInfoTask();
        return versionInfoTask;
    }

    /**
     * Creates the HandlerThread lazily without starting it, so callers must start it; after
     * release this returns null.
     */
    public HandlerThread getWorkThread() {
        if (null == workThread && enabled) {
            workThread = new HandlerThread(UpgradeSdk.TAG);
        }
        return workThread;
    }

    /**
     * Cancels and drops any existing reporter first, so the null check always passes and each call
     * returns a fresh UploadStatusReporter, since an AsyncTask can run only once.
     */
    public UploadStatusReporter getStatusReporter() {
        cancelStatusReport();
        if (null == statusReporter) {
            statusReporter = new UploadStatusReporter();
        }
        return statusReporter;
    }

    /**
     * The SDK counts as set up only when an application is stored and the app key is non-empty.
     */
    public boolean isSdkInitialized() {
        if (null == UpgradeSdk.application) {
            return false;
        }
        return !TextUtils.isEmpty(UpgradeConfig.appKey);
    }

    /**
     * tokenExpiration holds the token's lifetime in seconds, set in onTokenReceived. One second
     * is held back as a margin. For example, with an expiration of 7200, 3600 seconds after
     * receipt the check is 3600 < 7199, so the token is valid. At 7199 seconds it is not.
     */
    public boolean isTokenValid() {
        if (TextUtils.isEmpty(UpgradeConfig.apiToken)) {
            return false;
        }
        // tokenReceivedTime 以毫秒保存，换算成秒后再比较
        long currentDuration = (System.currentTimeMillis() - UpgradeConfig.tokenReceivedTime) / 1000;
        long effectiveDuration = UpgradeConfig.tokenExpiration - 1;
        return currentDuration < effectiveDuration;
    }

    /**
     * Shows a retry prompt with no tap action; nothing appears before init or after release.
     */
    public void notifyDownloadFailed() {
        if (enabled && initialized) {
            getNotifier().show("下载失败,点击重试", null);
        }
    }

    /**
     * Without SDK setup the listener hears the failure directly and no request is sent. Otherwise
     * any running fetch is cancelled and the request goes to hostUrl plus tokenPath, with
     * SaveTokenCallback storing the token before the caller is told.
     */
    public void startGetToken(TokenListener listener) {
        if (!isSdkInitialized()) {
            if (null != listener) {
                listener.onTokenResult(false, "未初始化SDK", null, 0, 0);
            }
            return;
        }
        cancelTokenFetch();
        tokenFetcher = new TokenTask();
        Request request = new UpgradeRequestFactory.AppInfoRequestBuilder().setBaseUrl(UpgradeConfig
                .hostUrl).setPath(UpgradeConfig.tokenPath).build(UpgradeSdk.TAG);
        tokenFetcher.setOnResultListener(new SaveTokenCallback(this, listener));
        tokenFetcher.executeOnExecutor(Executors.newCachedThreadPool(), request);
    }

    /**
     * Instead of launching the installer directly, posts a notification whose tap opens it. From
     * Android N a FileProvider content URI under the configured authority is needed because file
     * URIs may not be shared across apps; older versions use the file URI. Any failure, such as a
     * file outside the provider's configured paths, falls back to the download-failed
     * notification.
     */
    public void installApk(File file) {
        if (enabled && initialized) {
            if (file == null) {
                notifyDownloadFailed();
                return;
            }
            try {
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(UpgradeSdk.application, authority, file);
                } else {
                    uri = Uri.fromFile(file);
                }
                if (null != uri) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent pendingIntent = PendingIntent.getActivity(UpgradeSdk.application, 0, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                    getNotifier().show("下载完成,点击安装!", pendingIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                notifyDownloadFailed();
            }
        }
    }

    public void updateProgress(int progress) {
        if (enabled && initialized) {
            getNotifier().updateProgress(progress);
        }
    }

    /**
     * The currentSeconds parameter is not used. The local clock at receipt is stored instead, in
     * milliseconds, which isTokenValid relies on.
     */
    public void onTokenReceived(String apiToken, long expiration, long currentSeconds) {
        UpgradeConfig.apiToken = apiToken;
        UpgradeConfig.tokenReceivedTime = System.currentTimeMillis();
        UpgradeConfig.tokenExpiration = expiration;
        // Storage is read only while the in-memory flag is false, so once it is set no more reads
        // happen; PreferenceStore.init must have run before this, as getBoolean reads its
        // preferences directly.
        if (!uploaded) {
            // 检查本地是否已记录上传状态
            uploaded = PreferenceStore.getInstance().getBoolean(UpgradeConfig.KEY_UPLOADED_DEVICE_INFO);
        }
        // Registration starts only when neither memory nor storage records it, and
        // UploadSuccessHandler sets both on success.
        if (!uploaded) {
            startDeviceUpload();
        }
    }

    /**
     * Returns the first problem found, checking SDK setup before storage permission, or null when
     * both pass.
     */
    public String getInitError() {
        if (!isSdkInitialized()) {
            return "未初始化SDK";
        } else if (!hasStoragePermission()) {
            return "没有读写权限";
        }
        return null;
    }

    /**
     * The id is cached after the first non-empty lookup; an empty result is looked up again on the
     * next call.
     */
    public String getDeviceId(Context context) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtils.getDeviceId(context);
        }
        return deviceId;
    }

    /**
     * Holder idiom: the JVM creates the instance once, on first access to this class, without
     * explicit locking.
     */
    private static final class InstanceHolder {
        public final static UpgradeManager instance = new UpgradeManager();

        public static UpgradeManager getInstance() {
            return instance;
        }
    }
}
