/*
 * Retrofit calls to the gateway, each returned as an RxJava Observable that performs the request
 * once subscribed.
 */
package app.api;

import java.util.List;

import app.cloud.model.ApiResponse;
import app.cloud.model.FileRecord;
import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The gateway's calls.
 */
public interface ApiService {

    /** The guide screen's images for a platform. */
    @GET("api/guide-images")
    Observable<ApiResponse<List<FileRecord>>> getGuideImages(@Query("platform") String platform);

    /**
     * Streaming leaves the body unread until the subscriber reads it, and the address passed in
     * replaces the base URL.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}
