/*
 * Receives the asynchronous OkHttp reply for one download started by DownloadTask and streams the
 * body to dirPath/fileName, reporting progress, success or failure to a DownloadListener. Tag,
 * isIncrement and requestId are passed back unchanged so the listener can tell downloads apart.
 * Progress is stored on the owning DownloadTask, and onProgress fires only when the whole
 * percentage changes. The callbacks run on OkHttp's worker thread, not the main thread.
 */
package app.upgrade3;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DownloadCallback implements Callback {

    public final DownloadTask.DownloadListener listener;
    public final String tag;
    /**
     * Passed back unchanged in onSuccess and onFailure.
     */
    public final boolean isIncrement;
    public final long requestId;
    public final String dirPath;
    public final String fileName;
    public final DownloadTask downloadTask;

    public DownloadCallback(DownloadTask downloadTask,
                            DownloadTask.DownloadListener listener,
                            String tag,
                            boolean isIncrement,
                            long requestId,
                            String dirPath,
                            String fileName) {
        this.downloadTask = downloadTask;
        this.listener = listener;
        this.tag = tag;
        this.isIncrement = isIncrement;
        this.requestId = requestId;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        if (listener != null) {
            listener.onFailure(tag, isIncrement, e.getMessage(), requestId);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            InputStream is = null;
            byte[] buf = new byte[4096];
            int len;
            FileOutputStream fos = null;
            try {
                is = response.body().byteStream();
                // Can be -1 when the length is unknown; progress then stays 0.
                long total = response.body().contentLength();
                // Creates the target directory if it is missing, then deletes any earlier file of
                // the same name so the write starts from an empty file.
                File file = new File(dirPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(dirPath, fileName);
                if (file.exists()) {
                    file.delete();
                }
                fos = new FileOutputStream(file);
                long sum = 0;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    // The percentage is whole and truncated. Example: with total 2,000,000 bytes,
                    // after 501,760 bytes the value is 0.25088 × 100, which gives 25.
                    int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                    // 下载中
                    if (DownloadTask.getProgress(downloadTask) != progress) {
                        // The listener is notified only when the stored percentage changes, so a
                        // 4096-byte read that leaves it at 25 sends nothing.
                        DownloadTask.setProgress(downloadTask, progress);
                        if (listener != null) {
                            listener.onProgress(DownloadTask.getProgress(downloadTask), sum, total);
                        }
                    }
                    Log.d(DownloadTask.TAG, "下载进度========" + progress);
                }
                // Success is reported only after the loop has read to the end of the stream; both
                // streams are still open here and are closed in finally.
                fos.flush();
                if (listener != null) {
                    listener.onSuccess(file, tag, isIncrement, requestId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailure(tag, isIncrement, e.getMessage(), requestId);
                }
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A non-2xx reply is closed without being read and is reported with the HTTP reason
            // phrase as the message.
            response.close();
            if (listener != null) {
                listener.onFailure(tag, isIncrement, response.message(), requestId);
            }
        }
    }
}
