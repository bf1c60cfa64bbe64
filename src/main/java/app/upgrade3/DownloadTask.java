/*
 * Starts file downloads on a shared OkHttp client and holds the current progress percentage that
 * DownloadCallback reads and writes. download() enqueues the request and returns at once; the body
 * is written and the listener is notified from DownloadCallback on OkHttp's worker thread. The
 * returned Call lets the caller cancel the transfer.
 */
package app.upgrade3;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @Description: 下载异步线程
 */
public class DownloadTask {

    public static final String TAG = "DownloadTask";

    /**
     * Timeouts of 500 s for connect, read and write leave room for large packages, and failed
     * connections are retried.
     */
    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(500, TimeUnit.SECONDS)
            .readTimeout(500, TimeUnit.SECONDS)
            .writeTimeout(500, TimeUnit.SECONDS)
            .addNetworkInterceptor(new ConnectionCloseInterceptor())
            .retryOnConnectionFailure(true)
            .build();

    /**
     * 这里添加下拦截器设置HTTP头Connection为Close
     */
    class ConnectionCloseInterceptor implements Interceptor {

        public ConnectionCloseInterceptor() {
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            // As a network interceptor it edits the request that is actually sent, adding a
            // Connection: close header.
            return chain.proceed(chain.request()
                    .newBuilder()
                    .addHeader("Connection", "close")
                    .build());
        }

    }

    public static DownloadTask create() {
        return new DownloadTask();
    }


    /**
     * Last percentage reported, shared by every download started from this instance; it starts at
     * 0.
     */
    public int progress;//下载了多数

    public static int getProgress(DownloadTask task) {
        return task.progress;
    }

    public static int setProgress(DownloadTask task, int progress) {
        task.progress = progress;
        return progress;
    }

    /**
     * 开始下载
     *
     * @param dirPath  下载文件目录路径
     * @param fileName 下载文件名称
     * @param tag      下载标签
     * @param listener 下载监听
     */
    public Call download(String url, String dirPath, String fileName, String tag, boolean isIncrement, long requestId, DownloadListener listener) {
        // The url must be a valid HTTP or HTTPS URL; otherwise Request.Builder.url throws
        // IllegalArgumentException before anything is enqueued.
        Request request = new Request.Builder().url(url).build();
        Call call = this.client.newCall(request);
        call.enqueue(new DownloadCallback(this, listener, tag, isIncrement, requestId, dirPath, fileName));
        return call;
    }


    public interface DownloadListener {

        void onProgress(int progress, long sum, long total);

        void onSuccess(File file, String tag, boolean isIncrement, long requestId);

        void onFailure(String tag, boolean isIncrement, String msg, long requestId);
    }
}
