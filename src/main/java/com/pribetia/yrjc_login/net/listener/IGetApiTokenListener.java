/*
 * Receives an API token request's outcome: the entity, or failure text.
 */
package com.pribetia.yrjc_login.net.listener;

import com.pribetia.yrjc_login.net.entity.GetApiTokenEntity;

public interface IGetApiTokenListener {

    void getApiTokenSuccess(GetApiTokenEntity entity);

    void getApiTokenFailed(String errorMsg);
}
