/*
 * Receives a user info request's outcome: the parsed entity on success, or failure text.
 */
package com.pribetia.yrjc_login.net.listener;

import com.pribetia.yrjc_login.net.entity.UserInfoEntity;

/**
 * 获取用户信息 返回结果callback
 */
public interface IGetUserInfoListener {

    void getUserInfoSuccess(UserInfoEntity userInfo);

    void getUserInfoFailed(String errorMsg);
}
