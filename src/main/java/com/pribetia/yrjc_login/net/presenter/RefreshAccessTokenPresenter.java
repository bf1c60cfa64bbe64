/*
 * Refreshes an access token through ApiRequestBiz and passes the outcome to a weakly held
 * IRefreshAccessTokenListener. No request is sent when the view is already gone. Each callback
 * reads the view again and drops the result once it is collected. onError forwards the exception's
 * toString text. onNext calls refreshAccessTokenSuccess only for retCode "000000", and
 * refreshAccessTokenFailed otherwise.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.net.biz.ApiRequestBiz;
import com.pribetia.yrjc_login.net.entity.RefreshAccessTokenEntity;
import com.pribetia.yrjc_login.net.listener.IRefreshAccessTokenListener;

import rx.Observer;

public class RefreshAccessTokenPresenter extends BasePresenter<IRefreshAccessTokenListener> {

    public ApiRequestBiz apiRequestBiz = new ApiRequestBiz();

    public RefreshAccessTokenPresenter(IRefreshAccessTokenListener view) {
        super(view);
    }

    /**
     * The given token goes unchanged to ApiRequestBiz.refreshAccessToken; onCompleted does
     * nothing, so the outcome comes only from onNext or onError.
     */
    public void refreshAccessToken(String token) {
        if (getView() == null) {
            return;
        }
        apiRequestBiz.refreshAccessToken(token).subscribe(new Observer<RefreshAccessTokenEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IRefreshAccessTokenListener view = getView();
                if (view == null) {
                    return;
                }
                view.refreshAccessTokenFailed(e.toString());
            }

            @Override
            public void onNext(RefreshAccessTokenEntity refreshAccessTokenResponse) {
                IRefreshAccessTokenListener view = getView();
                if (view == null) {
                    return;
                }
                if (refreshAccessTokenResponse != null
                        && !TextUtils.isEmpty(refreshAccessTokenResponse.getRetCode())
                        && TextUtils.equals(refreshAccessTokenResponse.getRetCode(), "000000")) {
                    view.refreshAccessTokenSuccess(refreshAccessTokenResponse);
                } else {
                    String errorMsg = "请求错误";
                    // A null reply has no retDesc to read, so it fails with the fixed fallback
                    // text; a non-null reply uses retDesc unless it is empty.
                    if(refreshAccessTokenResponse == null){
                        view.refreshAccessTokenFailed(errorMsg);
                        return;
                    }
                    view.refreshAccessTokenFailed(!TextUtils.isEmpty(refreshAccessTokenResponse.getRetDesc())
                            ? refreshAccessTokenResponse.getRetDesc() : errorMsg);
                }
            }
        });
    }
}
