package com.xs.dynvisit;

import android.content.Context;

import g.callback.HttpNdsDataCallback;

/**
 * Stand-in for the SingSound SDK's HTTP DNS lookup of the evaluation server. The lookup service
 * is the vendor's and can't be reached from here, so every lookup reports failure, and the
 * engine goes on with its default server address.
 */
public class HttpDNS {

    public static final String[] NATIVE_URLS_RELEASE = {"evaluation.example"};

    private HttpNdsDataCallback listener;

    public HttpDNS(Context context, String appKey, String accountId) {
    }

    public void setHttpDnsListener(HttpNdsDataCallback listener) {
        this.listener = listener;
    }

    /** Looks up the current server on a thread of its own, as the service is remote. */
    public void getCurrentEvaluatingUrls() {
        final HttpNdsDataCallback callback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.httpNdsDataFail();
                }
            }
        }, "HttpDNS").start();
    }

    /** The inside/outside network switch asks for a fresh lookup. */
    public void updateWssUrl() {
        getCurrentEvaluatingUrls();
    }
}
