/*
 * Receives a token check's outcome: the full response, or failure text.
 */
package com.pribetia.yrjc_login.net.listener;

import com.pribetia.yrjc_login.net.entity.CheckTokenEntity;

public interface ICheckTokenListener {

    void checkTokenSuccess(CheckTokenEntity response);

    void checkTokenFailed(String errorMsg);

}
