/*
 * Downloads a URL with OkHttp into the directory named by MainConstants.DOWNLOAD_SAVE_PATH and
 * reports each stage through DownloadListener. The single instance from getInstance holds the
 * client. downloadFile enqueues the request, and the callbacks then run on OkHttp's background
 * thread, not the caller's. For a successful response the listener gets downloadStart, then
 * downloading for each chunk, then downloadSuccess or downloadFailed, and downloadFinish last. For
 * a network error or a bad response it gets only downloadFailed and downloadFinish.
 * downloadFileWithDialog asks for confirmation first and then takes the same path.
 */
package com.pribetia.picsdk.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.constants.MainConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {

    public OkHttpClient okHttpClient;
    /**
     * volatile makes a fully built instance visible to other threads once it is assigned, which
     * the double-checked locking in getInstance depends on.
     */
    public static volatile DownloadUtils instance;

    public DownloadUtils() {
        okHttpClient = new OkHttpClient();
    }

    public static DownloadUtils getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (DownloadUtils.class) {
                if (instance == null) {
                    instance = new DownloadUtils();
                }
            }
        }
        return instance;
    }


    /**
     * 下载文件
     *
     * @param context       上下文
     * @param url           下载文件的路径
     * @param downloadName  下载文件保存的名字
     * @param downloadListener 监听下载状态
     */
    public void downloadFile(Context context, String url, String downloadName, DownloadListener downloadListener) {
        if (downloadListener == null) return;
        String fileName;
        // A null, empty or blank name falls back to the last segment of the URL.
        if (TextUtils.isEmpty(downloadName) || TextUtils.isEmpty(downloadName.trim())) {
            //用工具类获取将要得到的文件名
            fileName = getFileNameFromUrl(url);
        } else {
            fileName = downloadName;
        }
        final Request request = new Request.Builder().url(url).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadListener.downloadFailed(e.toString()+" ");
                downloadListener.downloadFinish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx status or a missing body ends the call here: the response is closed
                // and downloadStart is never sent, so listeners cannot assume it came before
                // downloadFailed.
                if (!response.isSuccessful() || response.body() == null) {
                    response.close();
                    downloadListener.downloadFailed(response.code() + " " + response.message());
                    downloadListener.downloadFinish();
                    return;
                }
                //下载开始
                downloadListener.downloadStart();
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                try (InputStream is = response.body().byteStream()) {
                    //检查文件夹是否存在，不存在的话新建
                    String savePath = checkFileExist();
                    // contentLength may be -1 when unknown; progress then stays 0.
                    long total = response.body().contentLength();
                    File file = new File(savePath, fileName);
                    fos = new FileOutputStream(file);
                    int sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of the known length: with total 4096 and one 2048-byte read, sum
                        // is 2048 and progress is 2048 / 4096 * 100 = 50.0.
                        float progress = total > 0 ? sum * 1.0f / total * 100 : 0;
                        Log.d("进度值",String.valueOf(progress));
                        //下载中
                        downloadListener.downloading(progress,total,sum);

                    }
                    //下载完成
                    downloadListener.downloadSuccess(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                    downloadListener.downloadFailed(""+e.toString());
                } finally {
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    // Runs after a success and after a caught exception alike, so downloadFinish
                    // is the last callback of a transfer that got a response body.
                    downloadListener.downloadFinish();
                }
            }
        });
    }

    /**
     * 带对话框的提示形式
     *
     * @param context               上下文
     * @param url                   下载文件的路径
     * @param downloadName          下载文件保存的名字
     * @param downloadListener         监听下载状态
     */


    public void downloadFileWithDialog(Context context, String url, String downloadName, DownloadListener downloadListener) {
        // Only the confirm button starts downloadFile; cancel just closes the dialog, and the
        // listener gets no callback.
        new AlertDialog.Builder(context).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadFile(context,url,downloadName,downloadListener);
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setTitle(R.string.download_tips).show();

    }



    /**
     * 取出url中的文件名
     */
    private String getFileNameFromUrl(String url) {
        // Keeps everything after the last slash, so "a/b/c.zip" gives "c.zip", and a URL with no
        // slash is returned whole because lastIndexOf gives -1.
        return url.substring(url.lastIndexOf("/") + 1);
    }


    /**
     * 检查文件夹是否存在，不存在就创建
     *
     */
    private String checkFileExist() throws IOException {
        //检查文件夹是否存在，不存在的话新建
        File saveFile = new File(MainConstants.DOWNLOAD_SAVE_PATH);
        // mkdirs returns false when the directory already exists or cannot be made; createNewFile
        // is then tried, its result is ignored, and the path is returned either way.
        if (!saveFile.mkdirs()) saveFile.createNewFile();
        return saveFile.getAbsolutePath();
    }


    /**
     * 回调接口
     */
    public interface DownloadListener {
        void downloadStart();

        void downloading(float progress, long total, long downloaded);

        void downloadSuccess(String filePath);

        void downloadFailed(String message);

        void downloadFinish();
    }
}
