/*
 * Receives a login outcome; success carries the user data as text.
 */
package com.pribetia.yrjc_login.net.listener;

public interface ILoginBztListener {

    void loginSuccess(String userInfo);

    void loginFailed(String errorMsg);
}
