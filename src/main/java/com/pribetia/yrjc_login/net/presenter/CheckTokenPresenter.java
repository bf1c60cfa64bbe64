/*
 * Sends a token check through ApiRequestBiz and turns the reply into one listener call. The
 * request's Observable is subscribed at once and onCompleted does nothing. onError forwards the
 * exception text. onNext calls checkTokenSuccess only when retCode equals "000000". Any other
 * reply, including null, becomes checkTokenFailed with the reply's retDesc or a fixed fallback
 * message. BasePresenter holds the listener weakly, so results that arrive after the view is gone
 * are dropped.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.net.biz.ApiRequestBiz;
import com.pribetia.yrjc_login.net.entity.CheckTokenEntity;
import com.pribetia.yrjc_login.net.listener.ICheckTokenListener;

import rx.Observer;

public class CheckTokenPresenter extends BasePresenter<ICheckTokenListener> {

    /**
     * A new ApiRequestBiz for each presenter; checkToken uses it for every request.
     */
    public ApiRequestBiz apiRequestBiz = new ApiRequestBiz();

    public CheckTokenPresenter(ICheckTokenListener view) {
        super(view);
    }

    /**
     * Sends no request if the view is already gone. Each callback reads the view again when it
     * fires, and does nothing once the view is gone.
     */
    public void checkToken(String token){
        if(getView() == null){
            return;
        }
        apiRequestBiz.checkAccessToken(token).subscribe(new Observer<CheckTokenEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ICheckTokenListener view = getView();
                if (view == null) {
                    return;
                }
                view.checkTokenFailed(e.toString());
            }

            @Override
            public void onNext(CheckTokenEntity checkTokenResponse) {
                ICheckTokenListener view = getView();
                if (view == null) {
                    return;
                }
                // Example: retCode "000000" succeeds; retCode "100001" with an empty retDesc fails
                // with the fallback text.
                if (checkTokenResponse != null
                        && !TextUtils.isEmpty(checkTokenResponse.getRetCode())
                        && TextUtils.equals(checkTokenResponse.getRetCode(), "000000")) {
                    view.checkTokenSuccess(checkTokenResponse);
                } else {
                    String errorMsg = "请求错误";
                    if(checkTokenResponse == null){
                        view.checkTokenFailed(errorMsg);
                        return;
                    }
                    view.checkTokenFailed(!TextUtils.isEmpty(checkTokenResponse.getRetDesc())
                            ? checkTokenResponse.getRetDesc() : errorMsg);
                }
            }
        });
    }
}
