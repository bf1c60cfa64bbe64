package com.pribetia.yrjc_login.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pribetia.yrjc_login.net.entity.CheckTokenEntity;
import com.pribetia.yrjc_login.net.entity.GetApiTokenEntity;
import com.pribetia.yrjc_login.net.listener.ICheckTokenListener;
import com.pribetia.yrjc_login.net.listener.IGetApiTokenListener;
import com.pribetia.yrjc_login.net.listener.ILoginBztListener;
import com.pribetia.yrjc_login.net.listener.LoginBztCallback;
import com.pribetia.yrjc_login.net.presenter.CheckTokenPresenter;
import com.pribetia.yrjc_login.net.presenter.GetApiTokenPresenter;
import com.pribetia.yrjc_login.net.presenter.LoginBztPresenter;

/**
 * Signs the page's user in to BZT with the access token the page holds (an API token,
 * then the access token checked, then the BZT login as that user), and opens the target app.
 */
public class YJClient {

    public static final String TAG = "YJClient";

    /**
     * Created eagerly; every caller shares this one instance and its current flow.
     */
    private static final YJClient INSTANCE = new YJClient();

    /** The login in progress; the presenters hold their views only weakly. */
    private LoginFlow flow;

    public static YJClient getInstance() {
        return INSTANCE;
    }

    /**
     * A new call replaces flow, but the previous login's presenters can still answer, and its
     * callback still receives its result and end.
     */
    public void toLoginBzt(Activity activity, String accessToken, LoginBztCallback callback) {
        // loginStart comes first, so every outcome after it is one loginResult followed by one
        // loginEnd.
        callback.loginStart();
        flow = new LoginFlow(accessToken, callback);
        new GetApiTokenPresenter(flow).getApiToken();
    }

    /** Opens the target the page names: a web address or an app's link. */
    public void enterApp(Activity activity, String target) {
        // A null or empty target does nothing, and the caller is not told.
        if (TextUtils.isEmpty(target)) {
            return;
        }
        try {
            // ACTION_VIEW lets the system choose the handler from the Uri, whether a web address
            // or an app link.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
        } catch (ActivityNotFoundException e) {
            // Only logged: the caller cannot tell that the target failed to open.
            Log.e(TAG, "enterApp: nothing opens " + target);
        }
    }

    /**
     * One login. Its steps run in order: API token, token check, BZT login. A failure at any step
     * ends the login with that step's message.
     */
    private class LoginFlow implements IGetApiTokenListener, ICheckTokenListener, ILoginBztListener {

        private final String accessToken;
        private final LoginBztCallback callback;

        LoginFlow(String accessToken, LoginBztCallback callback) {
            this.accessToken = accessToken;
            this.callback = callback;
        }

        @Override
        public void getApiTokenSuccess(GetApiTokenEntity entity) {
            // The presenter stores the API token after this returns, so the check goes out after it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // LoginFlow.this, because a plain this here would be the Runnable.
                    new CheckTokenPresenter(LoginFlow.this).checkToken(accessToken);
                }
            });
        }

        @Override
        public void checkTokenSuccess(CheckTokenEntity response) {
            // The access token goes in the password field: BZT accepts a live token of the account
            // in place of its password.
            new LoginBztPresenter(this).toLoginBzt(response.getData().account, accessToken, response.getData().mobile);
        }

        @Override
        public void loginSuccess(String userInfo) {
            end(true, userInfo);
        }

        @Override
        public void getApiTokenFailed(String errorMsg) {
            end(false, errorMsg);
        }

        @Override
        public void checkTokenFailed(String errorMsg) {
            end(false, errorMsg);
        }

        @Override
        public void loginFailed(String errorMsg) {
            end(false, errorMsg);
        }

        /**
         * Result always comes before end; flow is cleared only if no newer login has replaced this
         * one.
         */
        private void end(boolean success, String result) {
            callback.loginResult(success, result);
            callback.loginEnd();
            if (flow == this) {
                flow = null;
            }
        }
    }
}
