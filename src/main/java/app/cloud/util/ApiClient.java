/*
 * Holds the app's Retrofit setup in static fields: initRetrofit must run before getService, which
 * builds the ApiService proxy from the static retrofit on its first call and then caches it.
 */
package app.cloud.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import app.api.ApiService;

public class ApiClient {

    public static ApiClient instance;
    public static Retrofit retrofit;
    public volatile static ApiService service;


    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public static ApiService getService(){
        if (service == null){
            synchronized (ApiService.class){
                // Uses the static retrofit set by initRetrofit; the created service stays cached,
                // so a later initRetrofit call does not replace it.
                service = retrofit.create(ApiService.class);
            }
        }
        return service;
    }

    // 初始化
    public void initRetrofit() {
        // Connect, read and write each time out after 15 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        // The RxJava2 adapter lets ApiService methods return RxJava types, and the Gson converter
        // maps JSON bodies to model classes.
        retrofit = new Retrofit.Builder().client(client)
                .baseUrl("http://gateway.example")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

    }

}
