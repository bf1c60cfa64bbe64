package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (basesdk): result codes. */
public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EUNAUTHORIZED = 302;
    int RES_EPARAM = 414;
    int RES_EXCEPTION = 1000;
}
