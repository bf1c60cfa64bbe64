/*
 * RxJava observer for one download: onNext writes the body through MainActivity into a cache
 * subfolder, and onError only logs.
 */
package app.ui;

import android.net.Uri;

import cn.com.fenroto.educloudstardard.module.MainActivity;

import java.io.File;

import app.cloud.util.Logger;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Saves one downloaded guide image into the app's "guide" cache folder, under its file name.
 */
public class FileDownloadObserver implements Observer<ResponseBody> {

    public final MainActivity activity;
    public final String url;

    public FileDownloadObserver(MainActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody body) {
        File dir = new File(activity.getCacheDir(), "guide");
        // mkdirs returns false when the folder already exists; writing goes ahead either way.
        dir.mkdirs();
        // The file name is the URL's last path segment, so ".../a/b.png?x=1" is saved as b.png and
        // the query is dropped.
        activity.writeResponseToFile(body, new File(dir, Uri.parse(url).getLastPathSegment()));
    }

    @Override
    public void onError(Throwable e) {
        Logger.verbose(MainActivity.TAG, "guide image download failed: " + url + " " + e);
    }

    @Override
    public void onComplete() {
    }
}
