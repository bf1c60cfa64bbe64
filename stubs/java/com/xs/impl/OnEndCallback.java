package com.xs.impl;

import com.constraint.ResultBody;

/**
 * Stand-in for the SingSound SDK's end callback: one evaluation's end code and message.
 */
public interface OnEndCallback {
    void onEnd(ResultBody resultBody);
}
