package com.pribetia.yrjc_login.net.listener;

public interface LoginBztCallback {
    void loginStart();
    void loginEnd();
    /**
     * isSuccess gives the outcome; result carries the user on success and the failure text
     * otherwise.
     */
    void loginResult(boolean isSuccess, String result);
}
