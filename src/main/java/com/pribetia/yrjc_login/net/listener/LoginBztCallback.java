package com.pribetia.yrjc_login.net.listener;

public interface LoginBztCallback {
    void loginStart();
    void loginEnd();
    /**
     * isSuccess gives the outcome, and errorMsg carries the failure text.
     */
    void loginResult(boolean isSuccess, String errorMsg);
}
