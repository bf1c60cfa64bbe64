package com.netease.nimlib.sdk;

/** Stand-in for the NetEase IM SDK (basesdk): the connection status of the signed-in account. */
public enum StatusCode {
    UNLOGIN, LOGINING, LOGINED, KICKOUT, PWD_ERROR;

    /** States that the SDK does not leave by logging in again by itself. */
    public boolean wontAutoLogin() {
        return this == KICKOUT || this == PWD_ERROR;
    }
}
