/*
 * Runs one update-check HTTP request on an AsyncTask worker thread and turns the server's reply
 * into a CheckListener callback on the main thread. doInBackground executes the Request passed to
 * execute() synchronously and parses the body with Gson, turning any failure into a response
 * carrying code "111111". onPostExecute then sorts the result into failure, up to date, or update
 * available. The in-flight Call is kept in a field so cancelRequest can abort it.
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
 * @Description: 检查更新异步线程
 */
public class CheckTask extends AsyncTask {

    public static final String TAG = "CheckTask";

    /**
     * Set through setOnCheckListener before execute(); if it is still null when the result
     * arrives, the result is only logged.
     */
    public CheckListener listener;

    public Call call;

    /**
     * Cancels the network call and then the task; after cancel(true) AsyncTask does not call
     * onPostExecute, so the listener hears nothing.
     */
    public void cancelRequest() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        cancel(true);
    }

    @Override
    public Object doInBackground(Object[] objects) {
        if (call != null) {
            call.cancel();
            call = null;
        }
        // The first execute() argument must be a Request; a null one yields a local error response
        // without touching the network.
        Request request = (Request) objects[0];
        if (request == null) {

            return new UpgradeCheckResponse("111111", "请求参数为空");
        }
        // A fresh client is built for each run, with a 100 s read timeout and 60 s for connect and
        // write.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        try {
            call = client.newCall(request);
            Response response = call.execute();
            String result = "";
            // On a non-2xx reply the body is closed and result stays empty; Gson parses empty
            // input to null, which onPostExecute reports as an empty result.
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
            } else if (response != null) {
                response.close();
            }
            Log.e(TAG, "检测更新結果========" + result);
            return new Gson().fromJson(result, new CheckResponseTypeToken(this).getType());
        } catch (Exception e) {
            // Any exception, including cancellation of the call, becomes a failure response whose
            // description is the exception message, which may be null.
            return new UpgradeCheckResponse("111111", e.getMessage());
        }
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener == null) {
            Log.e(TAG, "检查新监听器为空======");
            return;
        }
        UpgradeCheckResponse response = (UpgradeCheckResponse) o;
        if (response == null) {
            listener.onCheckResult(false, "返回结果为空", null);
            return;
        }
        // Only retCode "000000" counts as success; any other code reports retDesc, or a default
        // text when retDesc is empty.
        if (!TextUtils.equals("000000", response.getRetCode())) {
            String desc = !TextUtils.isEmpty(response.getRetDesc()) ? response.getRetDesc() : "检查更新失败";
            listener.onCheckResult(false, desc, null);
            return;
        }
        // Success with no data means there is no newer version: the flag is true but the response
        // passed on is null, so callers must check it.
        if (response.getData() == null) {
            listener.onCheckResult(true, "已是最新版本", null);
            return;
        }
        listener.onCheckResult(true, "检查更新成功", response);
    }

    public void setOnCheckListener(CheckListener listener) {
        this.listener = listener;
    }
}
