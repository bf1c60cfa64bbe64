/*
 * Fetches the latest-version description on an AsyncTask worker thread and decides whether the
 * update should be a diff patch or a full package. doInBackground parses the reply into a
 * VersionResultBean and compares the installed APK's MD5 with the apkMd5 the caller supplied. It
 * then builds an UpgradeResponse holding an UpgradeInfo for the chosen file. onPostExecute hands
 * that response and apkMd5 to the VersionListener on the main thread. Channel and apkMd5 must be
 * set before execute().
 */
package app.upgrade3;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.upgrade.model.UpgradeInfo;
import app.upgrade.sdk.util.FileMd5Util;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 获取新版本信息异步线程
 */
public class VersionInfoTask extends AsyncTask {

    public static final String TAG = "CheckTask";

    public VersionListener listener;
    /**
     * Copied into every UpgradeInfo built here as its update method.
     */
    public String channel;
    /**
     * MD5 the caller expects of the installed APK; a diff update is chosen only when it matches
     * the computed one.
     */
    public String apkMd5;
    public Call call;

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        if (call != null) {
            call.cancel();
            call = null;
        }
        // The first execute() argument must be a Request.
        Request request = (Request) objects[0];
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        VersionResultBean result = null;
        try {
            call = client.newCall(request);
            Response response = call.execute();
            String resultStr = "";
            if (response != null && response.isSuccessful()) {
                resultStr = response.body().string();
            } else if (response != null) {
                response.close();
            }
            Log.e(TAG, "获取升级信息结果========" + resultStr);
            result = new Gson().fromJson(resultStr, new VersionResultTypeToken(this).getType());
        } catch (Exception e) {
            // Any network or parse exception is only printed; result stays null and the generic
            // failure below is returned.
            e.printStackTrace();
        }
        //返回值
        UpgradeResponse response;
        // Three early exits, all with a false flag: no parsed result, a retCode other than
        // "000000" (the message is then retDesc), or no data.
        if (result == null) {
            return new UpgradeResponse(false, "检测更新失败");
        }
        if (!TextUtils.equals("000000", result.getRetCode())) {
            return new UpgradeResponse(false, result.getRetDesc());
        }
        if (result.getData() == null) {
            return new UpgradeResponse(false, "已是最新版本");
        }
        VersionInfo data = result.getData();
        // Hashes the whole installed APK on this worker thread; UpgradeSdk.application must
        // already be set by init, or this throws outside the try.
        String md5 = FileMd5Util.computeMd5(new File(UpgradeSdk.application.getApplicationInfo().sourceDir));
        // A diff is chosen only when upgradeMode contains the character "1", the supplied apkMd5
        // equals the computed MD5, and diffInfo has a non-empty MD5. Example: mode "1" with
        // matching MD5s picks the diff; mode "1" with a mismatch falls through to the full branch.
        if (!TextUtils.isEmpty(data.getUpgradeMode())
                && data.getUpgradeMode().contains("1")
                && TextUtils.equals(apkMd5, md5)
                && data.getDiffInfo() != null
                && !TextUtils.isEmpty(data.getDiffInfo().getFileMd5())) {
            //差分更新
            UpgradeInfo upgradeInfo = new UpgradeInfo(data.getDiffInfo().getFileId()
                    , data.getDiffInfo().getFileUrl()
                    , data.getDiffInfo().getFileSize()
                    , data.getDiffInfo().getFileMd5());
            response = new UpgradeResponse(true, "");
            upgradeInfo.setLatestVersion(data.getLatestVersion());
            upgradeInfo.setAppStoreKey(data.getAppStoreKey());
            upgradeInfo.setCheckMD5(data.getCheckMd5());
            upgradeInfo.setUpdateDescription(data.getUpdateDescription());
            upgradeInfo.setUpdateMethod(channel);
            upgradeInfo.setUpgradeMode(data.getUpgradeMode());
            // isIncrement true marks this UpgradeInfo as built from diffInfo rather than fullInfo.
            upgradeInfo.setIncrement(true);
            response.setData(upgradeInfo);
            return response;
        } else {
            // Without a full package the result is reported as no update, even when diffInfo
            // exists but was rejected above.
            if (data.getFullInfo() == null) {
                return new UpgradeResponse(false, "已是最新版本");
            }
            UpgradeInfo upgradeInfo = new UpgradeInfo(data.getFullInfo().getFileId()
                    , data.getFullInfo().getFileUrl()
                    , data.getFullInfo().getFileSize()
                    , data.getFullInfo().getFileMd5());
            response = new UpgradeResponse(true, "");
            upgradeInfo.setLatestVersion(data.getLatestVersion());
            upgradeInfo.setAppStoreKey(data.getAppStoreKey());
            upgradeInfo.setCheckMD5(data.getCheckMd5());
            upgradeInfo.setUpdateDescription(data.getUpdateDescription());
            upgradeInfo.setUpdateMethod(channel);
            upgradeInfo.setUpgradeMode(data.getUpgradeMode());
            upgradeInfo.setIncrement(false);
            response.setData(upgradeInfo);
            return response;
        }
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener == null) {
            Log.e(TAG, "获取新版本信息 监听器为空======");
            return;
        }
        // The cast holds because every return path in doInBackground yields an UpgradeResponse.
        listener.onVersionResult((UpgradeResponse) o, apkMd5);
    }

    public void setOnVersionListener(VersionListener listener) {
        this.listener = listener;
    }

    /**
     * After cancel(true) AsyncTask skips onPostExecute, so no VersionListener callback follows.
     */
    public void cancelRequest() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        cancel(true);
    }

}
