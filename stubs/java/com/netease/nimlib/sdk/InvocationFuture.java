package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (basesdk): a call whose result goes to a callback. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
