/*
 * Receives the outcome of ending an access token: the response entity, or failure text.
 */
package com.pribetia.yrjc_login.net.listener;

import com.pribetia.yrjc_login.net.entity.RemoveTokenEntity;

/**
 * 注销AccessToken状态
 */
public interface IRemoveAccessTokenListener {

    void removeAccessTokenSuccess(RemoveTokenEntity entity);

    void removeAccessTokenFailed(String errorMsg);
}
