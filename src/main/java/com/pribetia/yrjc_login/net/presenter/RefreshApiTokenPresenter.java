/*
 * Refreshes the API token through ApiRequestBiz, taking no argument, and reports the result to a
 * weakly held IRefreshApiTokenListener. onError forwards the exception text. onNext calls
 * refreshTokenSuccess only for retCode "000000" and refreshTokenFailed otherwise, with retDesc or
 * a fixed fallback message. Unlike GetApiTokenPresenter, it does not write the new token into
 * LoginConstants.API_TOKEN itself.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.net.biz.ApiRequestBiz;
import com.pribetia.yrjc_login.net.entity.RefreshApiTokenEntity;
import com.pribetia.yrjc_login.net.listener.IRefreshApiTokenListener;

import rx.Observer;

/**
 * 刷新
 */
public class RefreshApiTokenPresenter extends BasePresenter<IRefreshApiTokenListener> {

    public ApiRequestBiz apiRequestBiz = new ApiRequestBiz();

    public RefreshApiTokenPresenter(IRefreshApiTokenListener view) {
        super(view);
    }

    /**
     * Skips the request when the view is gone; each callback reads the weak reference again and
     * drops results once the view has been collected.
     */
    public void refreshToken() {
        if (getView() == null) {
            return;
        }
        apiRequestBiz.refreshApiToken().subscribe(new Observer<RefreshApiTokenEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IRefreshApiTokenListener view = getView();
                if (view == null) {
                    return;
                }
                view.refreshTokenFailed(e.toString());
            }

            @Override
            public void onNext(RefreshApiTokenEntity response) {
                IRefreshApiTokenListener view = getView();
                if (view == null) {
                    return;
                }
                if (response != null
                        && !TextUtils.isEmpty(response.getRetCode())
                        && TextUtils.equals(response.getRetCode(), "000000")) {
                    view.refreshTokenSuccess(response);
                } else {
                    String errorMsg = "请求错误";
                    // Example: a null reply fails with the fallback; retCode "000000" succeeds
                    // whatever retDesc holds.
                    if(response == null){
                        view.refreshTokenFailed(errorMsg);
                        return;
                    }
                    view.refreshTokenFailed(!TextUtils.isEmpty(response.getRetDesc())
                            ? response.getRetDesc() : errorMsg);
                }
            }
        });
    }
}
