package com.pribetia.yrjc_login.net.biz;

import com.pribetia.yrjc_login.net.entity.LoginBztEntity;

import rx.Observable;

/**
 * Signs a user in to BZT with the account, a password (or a live access token of that account)
 * and the mobile number.
 */
public class LoginBztBiz {

    /**
     * Answers with LoginBztEntity, whose success is code 1 rather than a retCode string.
     */
    public Observable<LoginBztEntity> toLoginBzt(String account, String pwd, String mobile) {
        return ApiRequestBiz.onMain(ApiRequestBiz.api().toLoginBzt(account, pwd, mobile));
    }
}
