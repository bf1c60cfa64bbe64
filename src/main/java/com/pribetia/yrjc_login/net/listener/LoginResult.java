/*
 * Reports one flag telling whether the app may be entered.
 */
package com.pribetia.yrjc_login.net.listener;

public interface LoginResult {

    boolean isCanEnterApp();
}
