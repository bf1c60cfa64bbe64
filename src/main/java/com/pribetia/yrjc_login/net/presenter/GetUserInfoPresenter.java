/*
 * Fetches user info for a token through ApiRequestBiz and passes the result to a weakly held
 * IGetUserInfoListener. The request is skipped when the view is already gone. Each callback reads
 * the view again and drops the result if it has been collected. onError forwards the exception's
 * toString text. onNext succeeds only on retCode "000000". Otherwise a null reply yields the fixed
 * fallback message, and a non-null one yields its retDesc, or the fallback when retDesc is empty.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.net.biz.ApiRequestBiz;
import com.pribetia.yrjc_login.net.entity.UserInfoEntity;
import com.pribetia.yrjc_login.net.listener.IGetUserInfoListener;

import rx.Observer;

public class GetUserInfoPresenter extends BasePresenter<IGetUserInfoListener> {

    public ApiRequestBiz apiRequestBiz = new ApiRequestBiz();

    public GetUserInfoPresenter(IGetUserInfoListener view) {
        super(view);
    }

    /**
     * The token goes unchanged to ApiRequestBiz.getUserInfo; onCompleted is ignored, so the
     * outcome comes only from onNext or onError.
     */
    public void getUserInfo(String token){
        if(getView() == null){
            return;
        }
        apiRequestBiz.getUserInfo(token).subscribe(new Observer<UserInfoEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IGetUserInfoListener view = getView();
                if (view == null) {
                    return;
                }
                view.getUserInfoFailed(e.toString());
            }

            @Override
            public void onNext(UserInfoEntity userInfoResponse) {
                IGetUserInfoListener view = getView();
                if (view == null) {
                    return;
                }
                if (userInfoResponse != null
                        && !TextUtils.isEmpty(userInfoResponse.getRetCode())
                        && TextUtils.equals(userInfoResponse.getRetCode(), "000000")) {
                    view.getUserInfoSuccess(userInfoResponse);
                } else {
                    String errorMsg = "请求错误";
                    if(userInfoResponse == null){
                        view.getUserInfoFailed(errorMsg);
                        return;
                    }
                    view.getUserInfoFailed(!TextUtils.isEmpty(userInfoResponse.getRetDesc())
                            ? userInfoResponse.getRetDesc() : errorMsg);
                }
            }
        });
    }
}
