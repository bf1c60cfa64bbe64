/*
 * Receives an access token refresh outcome: the response entity on success, otherwise failure
 * text.
 */
package com.pribetia.yrjc_login.net.listener;

import com.pribetia.yrjc_login.net.entity.RefreshAccessTokenEntity;

/**
 *  刷新AccessToken
 */
public interface IRefreshAccessTokenListener {
    void refreshAccessTokenSuccess(RefreshAccessTokenEntity entity);
    void refreshAccessTokenFailed(String errorMsg);
}
