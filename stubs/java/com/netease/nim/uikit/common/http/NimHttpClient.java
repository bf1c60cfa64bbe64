package com.netease.nim.uikit.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the NetEase IM UIKit: a small HTTP client. Requests run on a pool of their own;
 * the body, the HTTP code or the failure reach the callback on the main thread.
 */
public class NimHttpClient {

    public interface NimHttpCallback {
        void onResponse(String response, int code, Throwable exception);
    }

    private static final NimHttpClient INSTANCE = new NimHttpClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ExecutorService pool;

    public static NimHttpClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (pool == null) {
            pool = Executors.newCachedThreadPool();
        }
    }

    /** Requests still running are dropped; init starts the client again. */
    public synchronized void release() {
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    public synchronized void execute(final String url, final Map<String, String> headers, final String body,
                                     final boolean post, final NimHttpCallback callback) {
        if (pool == null) {
            callback.onResponse(null, -1, new IllegalStateException("NimHttpClient is not initialised"));
            return;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                int code = -1;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            connection.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (post) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            data.write(buffer, 0, n);
                        }
                        in.close();
                    }
                    response = data.toString("UTF-8");
                } catch (Exception e) {
                    error = e;
                }
                final String r = response;
                final int c = code;
                final Throwable t = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(r, c, t);
                    }
                });
            }
        });
    }
}
