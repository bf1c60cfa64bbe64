/*
 * Logs in with account, password and mobile through LoginBztBiz and reports the outcome to a
 * weakly held ILoginBztListener. onError forwards the exception text. Unlike the retCode-based
 * presenters, onNext treats an integer code of 1 as success and hands the listener the reply's
 * data as a string. Any other code, a null reply or null data fails with the reply's msg or a
 * fixed fallback message. Results that arrive after the view is collected are dropped.
 */
package com.pribetia.yrjc_login.net.presenter;

import android.text.TextUtils;

import com.pribetia.yrjc_login.net.biz.LoginBztBiz;
import com.pribetia.yrjc_login.net.entity.LoginBztEntity;
import com.pribetia.yrjc_login.net.listener.ILoginBztListener;

import rx.Observer;

public class LoginBztPresenter extends BasePresenter<ILoginBztListener> {

    public LoginBztBiz loginBztBiz = new LoginBztBiz();

    public LoginBztPresenter(ILoginBztListener view) {
        super(view);
    }

    public void toLoginBzt(String account, String pwd, String mobile){
        if(getView() == null){
            return;
        }
        loginBztBiz.toLoginBzt(account, pwd, mobile).subscribe(new Observer<LoginBztEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ILoginBztListener view = getView();
                if (view == null) {
                    return;
                }
                view.loginFailed(e.toString());
            }

            @Override
            public void onNext(LoginBztEntity entity) {
                ILoginBztListener view = getView();
                if (view == null) {
                    return;
                }
                String errorMsg = "请求错误";
                // Example: code 1 with data present calls loginSuccess; code 1 with null data, or
                // code 0, calls loginFailed.
                if (entity != null && entity.getCode() == 1) {
                    if(entity.getData() == null){
                        view.loginFailed(!TextUtils.isEmpty(entity.getMsg())
                                ? entity.getMsg() : errorMsg);
                    }else{
                        // An exception thrown by data's toString or by the listener's own
                        // loginSuccess is caught and reported through loginFailed, so the listener
                        // may receive both calls.
                        try {
                            view.loginSuccess(entity.getData().toString());
                        }catch (Exception e){
                            e.printStackTrace();
                            view.loginFailed(!TextUtils.isEmpty(entity.getMsg())
                                    ? entity.getMsg() : errorMsg);
                        }
                    }
                } else {
                    if(entity == null){
                        view.loginFailed(errorMsg);
                        return;
                    }
                    view.loginFailed(!TextUtils.isEmpty(entity.getMsg())
                            ? entity.getMsg() : errorMsg);
                }
            }
        });
    }
}
