/*
 * Gives the current time in seconds, corrected by the server once a sync has succeeded.
 * TimeSyncCallback stores the offset and sets the synced flag. Until then, every call queues
 * another asynchronous sync and returns the device wall clock. The shared instance is created
 * lazily under a class lock.
 */
package app.upgrade3;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 时间管理
 */
public class TimeManager {

    /** 实例*/
    public static TimeManager instance;
    /** 服务器与本地的时间偏差*/
    public long serverTimeOffset;

    public static final String TAG = "TimeManager";
    /** 服务器时间是否已经同步*/
    public volatile boolean serverTimeSynced;

    public static TimeManager getInstance() {
        if (instance == null) {
            synchronized (TimeManager.class) {
                if (instance == null) {
                    instance = new TimeManager();
                }
            }
        }
        return instance;
    }

    public TimeManager() {
    }

    public long getCurrentTimeSeconds(){
        if(serverTimeSynced){
            // Time elapsed since boot does not jump when the wall clock is changed. For example,
            // 500 seconds since boot plus an offset of 1000000 gives 1000500.
            return (SystemClock.elapsedRealtime() / 1000) + serverTimeOffset;
        }else{
            syncServerTime();
            return System.currentTimeMillis() / 1000;
        }
    }
    /**
     * 同步服务器时间
     */
    public void syncServerTime(){
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        String requestUrl = UpgradeConfig.hostUrl + UpgradeConfig.currentTimePath;
        Request request = new Request.Builder().url(requestUrl).build();
        mOkHttpClient.newCall(request).enqueue(new TimeSyncCallback(this));
    }

}
