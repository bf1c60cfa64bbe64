package com.pribetia.yrjc_login.net.biz;

import com.pribetia.yrjc_login.net.entity.GetApiTokenEntity;

import rx.Observable;

/**
 * Fetches an API token for the login server's calls.
 */
public class GetApiTokenBiz {

    /**
     * Needs no apiToken header, so this is the call to make before any of the others.
     */
    public Observable<GetApiTokenEntity> getApiToken() {
        return ApiRequestBiz.onMain(ApiRequestBiz.api().getApiToken());
    }
}
