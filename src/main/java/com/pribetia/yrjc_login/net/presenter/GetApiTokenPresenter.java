/*
 * Requests an API token through GetApiTokenBiz and reports the result to a weakly held listener.
 * onError passes the exception text to getApiTokenFailed. onNext treats retCode "000000" as
 * success, tells the listener, then stores the reply's token in the shared static
 * LoginConstants.API_TOKEN. Other replies fail with retDesc or a fixed fallback message. Nothing
 * happens if the view is gone before the request is sent or when a result arrives.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.constants.LoginConstants;
import com.pribetia.yrjc_login.net.biz.GetApiTokenBiz;
import com.pribetia.yrjc_login.net.entity.GetApiTokenEntity;
import com.pribetia.yrjc_login.net.listener.IGetApiTokenListener;

import rx.Observer;

public class GetApiTokenPresenter extends BasePresenter<IGetApiTokenListener> {

    public GetApiTokenBiz biz = new GetApiTokenBiz();

    public GetApiTokenPresenter(IGetApiTokenListener view) {
        super(view);
    }

    public void getApiToken(){
        if(getView() == null){
            return;
        }
        biz.getApiToken().subscribe(new Observer<GetApiTokenEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                IGetApiTokenListener view = getView();
                if (view == null) {
                    return;
                }
                view.getApiTokenFailed(e.toString());
            }

            @Override
            public void onNext(GetApiTokenEntity entity) {
                IGetApiTokenListener view = getView();
                if (view == null) {
                    return;
                }
                if(entity != null
                        && !TextUtils.isEmpty(entity.getRetCode())
                        && TextUtils.equals(entity.getRetCode(), "000000")){
                    view.getApiTokenSuccess(entity);
                    // Runs after getApiTokenSuccess, so a listener that reads
                    // LoginConstants.API_TOKEN inside that callback still sees the previous value.
                    LoginConstants.API_TOKEN = entity.getData().getApiToken();
                }else{
                    String errorMsg = "请求错误";
                    // A non-null reply prefers its retDesc; only a null reply goes straight to the
                    // fallback.
                    if(entity != null){
                        view.getApiTokenFailed(!TextUtils.isEmpty(entity.getRetDesc())
                                ? entity.getRetDesc() : errorMsg);
                        return;
                    }
                    view.getApiTokenFailed(errorMsg);
                }
            }
        });
    }
}
