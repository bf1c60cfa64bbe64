package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Stand-in for the NetEase IM SDK (basesdk): an event observer. */
public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
