/*
 * Registers this device with the gateway in the background. doInBackground gathers model,
 * manufacturer and brand, a tablet or phone type and the device id, builds a request from
 * UpgradeConfig values including the api token, runs it synchronously with OkHttp and parses the
 * body into an ApiResult. onPostExecute then reports to the ResultListener on the main thread,
 * with success only when retCode is "000000". The running Call is kept in a field so cancelUpload
 * can abort it along with the task, and setOnResultListener must be called before execution for
 * any result to be delivered.
 */
package app.upgrade3;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于上传设备信息<br>
 * 结果通过{@link ResultListener}回调
 */
public class DeviceInfoUploader extends AsyncTask<Object, Object, Object> {
    public static final String TAG = "UploadDeviceInfoTask";
    public ResultListener listener;
    public Call call;

    /**
     * Cancels the network call first, then the task itself, after which AsyncTask skips
     * onPostExecute.
     */
    public void cancelUpload() {
        if (null != call) {
            call.cancel();
            call = null;
        }
        this.cancel(true);
    }

    @Override
    public Object doInBackground(Object[] params) {
        if (null != call) {
            call.cancel();
            call = null;

        }

        String deviceModel = Build.MODEL;//型号
        String description = Build.MANUFACTURER + "_" + Build.BRAND + "_" + Build.MODEL;//描述
        String deviceType = "";
        String deviceNum = "";
        // Either lookup may throw; on failure the values stay empty strings and the upload still
        // goes ahead.
        try {
            deviceType = DeviceUtils.isTablet(UpgradeSdk.application) ? "平板" : "手机";
            deviceNum = UpgradeManager.getInstance().getDeviceId(UpgradeSdk.application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Request request = new UpgradeRequestFactory
                .DeviceRegisterRequestBuilder()
                .setBaseUrl(UpgradeConfig.gatewayUrl)
                .setPath(UpgradeConfig.devicePath)
                .setDeviceName(deviceModel)
                .setDeviceType(deviceType)
                .setDeviceNum(deviceNum)
                .setDeviceDescription(description)
                .setApiToken(UpgradeConfig.apiToken)
                .build(TAG);

        OkHttpClient httpClient = new OkHttpClient.Builder().readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).build();
        try {
            call = httpClient.newCall(request);
            Response response = call.execute();
            String result = "";
            if (null != response && response.isSuccessful()) {
                result = response.body().string();
            } else if (response != null) {
                response.close();
            }
            Log.e(TAG, "上传信息结果===code=====" + response.code());
            Log.e(TAG, "上传信息结果========" + result);
            // A failed response leaves result empty, and Gson returns null for an empty string,
            // which onPostExecute reports as an empty result.
            return new Gson().fromJson(result, new UploadInfoTypeToken(this).getType());

        } catch (Exception e) {
            // Any network or parse exception becomes a failure result carrying the exception
            // message, so onPostExecute still receives a non-null value.
            return new ApiResult("111111", e.getMessage());
        }
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (null == listener) {
            Log.e(TAG, "上传信息结果 监听器为空======");
            return;
        }
        ApiResult apiResult = (ApiResult) o;
        if (apiResult == null) {
            listener.onResult(false, "返回结果为空");
            return;
        }
        // For a non-success code the server description is used when present, otherwise a fixed
        // failure text.
        if (!TextUtils.equals("000000", apiResult.getRetCode())) {
            String error = "";
            if (!TextUtils.isEmpty(apiResult.getRetDesc())) {
                error = apiResult.getRetDesc();
            } else {
                error = "上传信息结果失败";
            }
            listener.onResult(false, error);
            return;
        }
        listener.onResult(true, "上传信息结果成功");
    }

    public void setOnResultListener(ResultListener listener) {
        this.listener = listener;
    }
}
