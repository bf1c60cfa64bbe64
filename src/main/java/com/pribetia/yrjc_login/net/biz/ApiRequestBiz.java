/*
 * Builds one Retrofit client for the login server on first use and shares it with GetApiTokenBiz
 * and LoginBztBiz, which reach it through the package-private api() and onMain(). Each public
 * method reads LoginConstants.API_TOKEN when it is called, so the token has to be stored before
 * those calls are made. A token stored later does not change requests already built. As with any
 * Retrofit Observable, nothing is sent until something subscribes.
 */
package com.pribetia.yrjc_login.net.biz;

import com.pribetia.yrjc_login.constants.LoginConstants;
import com.pribetia.yrjc_login.net.entity.CheckTokenEntity;
import com.pribetia.yrjc_login.net.entity.GetApiTokenEntity;
import com.pribetia.yrjc_login.net.entity.LoginBztEntity;
import com.pribetia.yrjc_login.net.entity.RefreshAccessTokenEntity;
import com.pribetia.yrjc_login.net.entity.RefreshApiTokenEntity;
import com.pribetia.yrjc_login.net.entity.RemoveTokenEntity;
import com.pribetia.yrjc_login.net.entity.UserInfoEntity;

import cn.com.fenroto.educloudstardard.CloudApplication;
import cn.com.fenroto.szeducloudstardard.R;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The login server's access-token and user calls, signed with LoginConstants.API_TOKEN. Requests
 * run on the io scheduler and answer on the main thread, where the presenters call their views.
 */
public class ApiRequestBiz {

    /** The login server (base URL in the app's settings). */
    public interface Api {
        /**
         * The only token call without an apiToken header; it is the call that obtains one.
         */
        @GET("api/apiToken")
        Observable<GetApiTokenEntity> getApiToken();

        /**
         * Sends the current API token in the header and gets back only a status.
         */
        @POST("api/refreshApiToken")
        Observable<RefreshApiTokenEntity> refreshApiToken(@Header("apiToken") String apiToken);

        /**
         * The access token goes in the query string of a GET.
         */
        @GET("api/checkToken")
        Observable<CheckTokenEntity> checkAccessToken(@Header("apiToken") String apiToken, @Query("accessToken") String token);

        /**
         * Like checkToken, but it answers with the user's details.
         */
        @GET("api/userInfo")
        Observable<UserInfoEntity> getUserInfo(@Header("apiToken") String apiToken, @Query("accessToken") String token);

        @FormUrlEncoded
        @POST("api/refreshToken")
        Observable<RefreshAccessTokenEntity> refreshAccessToken(@Header("apiToken") String apiToken, @Field("accessToken") String token);

        /**
         * Form-encoded like refreshToken above.
         */
        @FormUrlEncoded
        @POST("api/removeToken")
        Observable<RemoveTokenEntity> removeAccessToken(@Header("apiToken") String apiToken, @Field("accessToken") String token);

        /**
         * Different path prefix and no apiToken header. The answer is a LoginBztEntity with code
         * and msg, not BaseEntity's retCode.
         */
        @FormUrlEncoded
        @POST("bzt/login")
        Observable<LoginBztEntity> toLoginBzt(@Field("account") String account, @Field("pwd") String pwd, @Field("mobile") String mobile);
    }

    /**
     * Null until the first api() call, then reused for the life of the process.
     */
    private static Api api;

    /**
     * Synchronized so two first callers cannot build two clients. It needs
     * CloudApplication.onCreate to have run, because the base URL is read through getAppContext().
     */
    static synchronized Api api() {
        if (api == null) {
            // createWithScheduler(Schedulers.io()) makes every Observable from this interface run
            // its request on the io scheduler.
            api = new Retrofit.Builder()
                    .baseUrl(CloudApplication.getAppContext().getString(R.string.login_base_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /**
     * observeOn moves only the delivery of results to the main thread; the request itself still
     * runs on io.
     */
    static <T> Observable<T> onMain(Observable<T> call) {
        return call.observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CheckTokenEntity> checkAccessToken(String token) {
        // The API token is read now and fixed in this request, even if the Observable is
        // subscribed to later.
        return onMain(api().checkAccessToken(LoginConstants.API_TOKEN, token));
    }

    public Observable<UserInfoEntity> getUserInfo(String token) {
        return onMain(api().getUserInfo(LoginConstants.API_TOKEN, token));
    }

    public Observable<RefreshAccessTokenEntity> refreshAccessToken(String token) {
        return onMain(api().refreshAccessToken(LoginConstants.API_TOKEN, token));
    }

    public Observable<RefreshApiTokenEntity> refreshApiToken() {
        return onMain(api().refreshApiToken(LoginConstants.API_TOKEN));
    }

    public Observable<RemoveTokenEntity> removeAccessToken(String token) {
        return onMain(api().removeAccessToken(LoginConstants.API_TOKEN, token));
    }
}
