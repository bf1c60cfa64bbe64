package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (basesdk): a call in flight that can be dropped. */
public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
