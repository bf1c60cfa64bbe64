/*
 * Ends an access token through ApiRequestBiz and passes the outcome to a weakly held
 * IRemoveAccessTokenListener. onError forwards the exception's toString text to
 * removeAccessTokenFailed. onNext calls removeAccessTokenSuccess only when retCode equals
 * "000000". Every other reply fails: a null reply with the fixed fallback message, and a non-null
 * one with its retDesc unless that is empty. onCompleted is ignored, and each callback drops the
 * result if the view has been collected.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.net.biz.ApiRequestBiz;
import com.pribetia.yrjc_login.net.entity.RemoveTokenEntity;
import com.pribetia.yrjc_login.net.listener.IRemoveAccessTokenListener;

import rx.Observer;

/**
 * 注销AccessToken状态
 */
public class RemoveAccessTokenPresenter extends BasePresenter<IRemoveAccessTokenListener> {

    public ApiRequestBiz requestBiz = new ApiRequestBiz();

    public RemoveAccessTokenPresenter(IRemoveAccessTokenListener view) {
        super(view);
    }

    /**
     * Sends no request if the view is already gone. The token is passed straight to
     * removeAccessToken.
     */
    public void removeAccessToken(String token){
        if(getView() == null){
            return;
        }
        requestBiz.removeAccessToken(token).subscribe(new Observer<RemoveTokenEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Reads the weak reference again because the view may be collected while the
                // request is in flight.
                IRemoveAccessTokenListener view = getView();
                if (view == null) {
                    return;
                }
                view.removeAccessTokenFailed(e.toString());
            }

            @Override
            public void onNext(RemoveTokenEntity removeTokenResponse) {
                IRemoveAccessTokenListener view = getView();
                if (view == null) {
                    return;
                }
                // Example: retCode "000000" succeeds; a reply with another retCode and an empty
                // retDesc fails with the fallback message.
                if (removeTokenResponse != null
                        && !TextUtils.isEmpty(removeTokenResponse.getRetCode())
                        && TextUtils.equals(removeTokenResponse.getRetCode(), "000000")) {
                    view.removeAccessTokenSuccess(removeTokenResponse);
                } else {
                    String errorMsg = "请求错误";
                    if(removeTokenResponse == null){
                        view.removeAccessTokenFailed(errorMsg);
                        return;
                    }
                    view.removeAccessTokenFailed(!TextUtils.isEmpty(removeTokenResponse.getRetDesc())
                            ? removeTokenResponse.getRetDesc() : errorMsg);
                }
            }
        });
    }
}
