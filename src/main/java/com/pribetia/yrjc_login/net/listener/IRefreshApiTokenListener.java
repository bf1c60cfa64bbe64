/*
 * Receives an API token refresh outcome: the response entity, or failure text.
 */
package com.pribetia.yrjc_login.net.listener;

import com.pribetia.yrjc_login.net.entity.RefreshApiTokenEntity;

public interface IRefreshApiTokenListener {
    void refreshTokenSuccess(RefreshApiTokenEntity entity);
    void refreshTokenFailed(String errorMsg);
}
