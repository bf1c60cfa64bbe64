/*
 * Fetches an API token with one blocking HTTP call on an AsyncTask worker thread and reports it to
 * a TokenListener on the main thread. doInBackground runs the Request given to execute() and
 * parses the body as a TokenResponse, mapping a null request or any exception to a response with
 * code "111111". onPostExecute accepts only a complete success and reports everything else as
 * failure. cancelRequest aborts the stored Call and cancels the task, so no callback follows.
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
 * @Description: 获取token异步线程
 */
public class TokenTask extends AsyncTask {

    public static final String TAG = "CheckTask";

    public TokenListener listener;

    public Call call;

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
        Request request = (Request) objects[0];
        // A null request short-circuits to a local failure without any network access.
        if (request == null) {
            return new TokenResponse("111111", "请求参数为空");
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        try {
            call = client.newCall(request);
            Response response = call.execute();
            String result = "";
            // Non-2xx replies leave the body text empty, which Gson parses to null and
            // onPostExecute reports as an empty result.
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
            } else if (response != null) {
                response.close();
            }
            Log.e(TAG, "token結果========" + result);
            return new Gson().fromJson(result, new TokenResultTypeToken(this).getType());
        } catch (Exception e) {
            // Network, timeout, cancellation and JSON errors all land here, with the exception
            // message, possibly null, as the description.
            return new TokenResponse("111111", e.getMessage());
        }
    }

    @Override
    public void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener == null) {
            Log.e(TAG, "Token监听器为空======");
            return;
        }
        TokenResponse response = (TokenResponse) o;
        if (response == null) {
            listener.onTokenResult(false, "返回结果为空", null, 0, 0);
            return;
        }
        // Success needs all three conditions: retCode "000000", non-null data and a non-empty
        // token. Otherwise retDesc, or a default text, is passed on with a null token and both
        // times set to zero.
        if (!TextUtils.equals("000000", response.getRetCode()) || response.getData() == null || TextUtils.isEmpty(response.getData().getApiToken())) {
            String desc = !TextUtils.isEmpty(response.getRetDesc()) ? response.getRetDesc() : "获取token失败";
            listener.onTokenResult(false, desc, null, 0, 0);
            return;
        }
        // The token's lifetime in seconds and the server's time go on with it.
        listener.onTokenResult(true, "获取token 成功", response.getData().getApiToken(),
                response.getData().expiration, response.getData().currentSeconds);
    }

    public void setOnResultListener(TokenListener listener) {
        this.listener = listener;
    }


}
