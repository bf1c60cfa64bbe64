/*
 * Sends a prepared download-status request in the background and reports the outcome to a
 * ResultListener on the main thread. The caller passes the OkHttp Request as the first execute
 * argument, and doInBackground runs it synchronously and parses the body into an ApiResult. On
 * success as well as failure, a non-empty server description is reported in place of the fixed
 * texts, and exceptions become results with code "-1".
 */
package app.upgrade3;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 用于上传下载状态<br>
 * 结果通过{@link ResultListener}回调
 */
public class UploadStatusReporter extends AsyncTask<Object, Object, Object> {
    public static final String TAG = "UploadDownloadStatus";
    public ResultListener listener;
    public Call call;

    /**
     * Cancels the network call first, then the task itself, after which AsyncTask skips
     * onPostExecute.
     */
    public void cancelReport() {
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
        // execute must be given at least one argument, since params[0] is read before the try; a
        // null request yields a failure result instead of a call.
        Request request = (Request) params[0];
        if (null == request) {
            return new ApiResult("111111", "请求参数为空");
        }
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
            Log.e(TAG, "上传状态結果========" + result);
            // An unsuccessful response leaves the body empty, for which Gson returns null, so
            // onPostExecute reports an empty result.
            return new Gson().fromJson(result, new StatusTypeToken(this).getType());

        } catch (Exception e) {
            return new ApiResult("-1", e.getMessage());
        }
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (null == listener) {
            Log.e(TAG, "上传状态新监听器为空======");
            return;
        }
        ApiResult apiResult = (ApiResult) o;
        if (null == apiResult) {
            listener.onResult(false, "返回结果为空");
            return;
        }
        // Success requires retCode "000000"; on both paths a non-empty server description replaces
        // the default message.
        if (TextUtils.equals("000000", apiResult.getRetCode())) {
            String msg = "上传状态成功";
            if (!TextUtils.isEmpty(apiResult.getRetDesc())) {
                msg = apiResult.getRetDesc();
            }
            listener.onResult(true, msg);
            return;
        }
        String msg = "上传状态失败";
        if (!TextUtils.isEmpty(apiResult.getRetDesc())) {
            msg = apiResult.getRetDesc();
        }
        listener.onResult(false, msg);
    }

    public void setOnResultListener(ResultListener listener) {
        this.listener = listener;
    }
}
