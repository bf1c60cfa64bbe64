/*
 * Shows a non-cancelable progress dialog that downloads one file through DownloadUtils as soon as
 * it is created and reports back through DownloadFinishListener. Progress and failure callbacks
 * are moved onto the UI thread of the Activity passed as context, so that context has to be an
 * Activity. Success stores and forwards the saved path, and closing is left to the listener's
 * finish method.
 */
package com.pribetia.picsdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pribetia.picsdk.R;
import com.pribetia.picsdk.utils.DownloadUtils;

import java.util.Locale;

public class DownloadDialog extends Dialog {
    public DownloadFinishListener downloadFinishListener;
    public Context context;
    public  String outputFilePath ;
    public String url;
    public String fileName;

    public interface DownloadFinishListener {
        void downloadFinished(String filePath);
        void finish();
    }

    public TextView tvPercent;
    public TextView tvTotal;
    public ProgressBar progressBar;

    /**
     * Applies the DownloadDialog theme; the listener, URL and name are set here, before the first
     * show triggers onCreate and with it the download.
     */
    public DownloadDialog(@NonNull Context context, String url, String fileName, DownloadFinishListener downloadFinishListener) {
        this(context, R.style.DownloadDialog);
        this.downloadFinishListener = downloadFinishListener;
        this.context = context;
        this.url = url;
        this.fileName = fileName;
    }

    public DownloadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_download);
        initViews();
        initEvents();
        // Back presses cannot dismiss it, so only the listener's finish callback closes the
        // dialog.
        setCancelable(false);
    }

    private void initEvents() {
        // Started from onCreate, which Dialog runs once on first show, so showing the same
        // instance again does not start a second download.
        DownloadUtils.getInstance().downloadFile(getContext(), url, fileName, new DownloadUtils.DownloadListener() {
            @Override
            public void downloadStart() {

            }

            @Override
            public void downloading(float progress, long total, long downloaded) {
                Log.d("progress值", ((int) progress) + " ");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Animated progress is only available from API 24 (N).
                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            progressBar.setProgress((int)progress, true);
                        }else{
                            progressBar.setProgress((int)progress);
                        }
                        // Sizes are truncated to whole megabytes: 5,500,000 of 12,000,000 bytes
                        // shows 5M / 11M.
                        tvTotal.setText(String.format(Locale.CHINA, "%dM / %dM", downloaded / 1024 / 1024, total / 1024 / 1024));
                    }
                });
            }

            @Override
            public void downloadFinish() {
                // In DataActivity this dismisses the dialog and finishes the activity.
                downloadFinishListener.finish();
            }

            @Override
            public void downloadSuccess(String filePath) {
                outputFilePath = filePath;
                downloadFinishListener.downloadFinished(filePath);
            }

            @Override
            public void downloadFailed(final String errorMsg) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "下载失败！" + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }


    private void initViews() {
        tvPercent = findViewById(R.id.tv_percent);
        tvTotal = findViewById(R.id.tv_download_length);
        progressBar = findViewById(R.id.pb_download);
        // Progress values are read as percentages and cast to int.
        progressBar.setMax(100);
    }

    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show so the window is already shown; it becomes full
        // width and centred.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
