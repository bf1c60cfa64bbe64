/*
 * Hosts a web page in a WebView created at runtime, shows its title, and lets the page record
 * audio through JavaScript. initView builds the WebView and its settings, and initData then loads
 * the "url" extra into it, so initView must have run first. The page calls startAudioRecord and
 * stopAudioRecord on the object exposed as "androidinfo", and the RecordListener callbacks keep
 * the recording flag in step with the recorder. When a recording finishes, the file is read whole,
 * Base64-encoded and passed to the page's callbackAudioFileData, with an empty string on failure.
 * A load failure swaps the WebView for an error group holding a tap-to-retry link.
 */
package cn.com.fenroto.educloudstardard.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.OnClick;

import androidx.annotation.Nullable;

import cn.com.fenroto.educloudstardard.base.BaseActivity;
import cn.com.fenroto.szeducloudstardard.R;

import com.karumi.dexter.Dexter;

import app.ui.CombPermissionListener;
import app.ui.CombWebChromeClient;
import app.ui.CombWebViewClient;
import app.ui.FileChooserHelper;
import app.ui.CombReloadClickableSpan;
import app.cloud.util.JsBridge;

import lib.audio.record.core.AudioRecorder;
import lib.audio.record.core.RecordListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CombWebActivity extends BaseActivity implements RecordListener {

    @BindView(R.id.web_container)
    public FrameLayout mWebContainer;
    @BindView(R.id.group)
    public Group mGroup;
    @BindView(R.id.tv_error)
    public AppCompatTextView mTvError;
    @BindView(R.id.tv_title)
    public AppCompatTextView mTvTitle;
    @BindView(R.id.progressBar)
    public ProgressBar mProgressBar;

    /**
     * Created in initView rather than inflated, and set to null in onDestroy, so code that may run
     * after destruction has to check for null.
     */
    public WebView webView;
    public AudioRecorder audioRecorder;
    public JsBridge jsBridge = new JsBridge();
    public File audioFile;
    /**
     * Set from the recorder's state callback and cleared on stop or error; onDestroy and
     * stopAudioRecord read it to decide whether the recorder must be stopped and released.
     */
    public boolean recording;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comb_web;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//拦截全部按键事件，包括返回键
        return true;
    }

    @OnClick(R.id.iv_close)
    public void click(View view) {
        if (view.getId() == R.id.iv_close) {
            finish();
        }
    }

    private void requestRecordPermission() {
        Dexter.withContext(this)
                .withPermission(Manifest.permission.RECORD_AUDIO)
                .withListener(new CombPermissionListener(this)).check();
    }

    @Override
    public void initData() {
        super.initData();
        // One fixed file in the external cache directory is handed to every recording started by
        // startAudioRecording.
        audioFile = new File(getExternalCacheDir().getAbsolutePath() + File.separator + "recorder.wav");
        audioRecorder = new AudioRecorder();

        SpannableStringBuilder builder = new SpannableStringBuilder("加载失败~点击重试");
        CombReloadClickableSpan clickableSpan = new CombReloadClickableSpan(this);
        // The string is nine characters long, so length()-4 to length() spans characters 5 to 9,
        // the trailing retry prompt, which becomes both the clickable part and, on the next line,
        // the yellow part.
        builder.setSpan(clickableSpan, builder.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_FFB432)), builder.length() - 4, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not route taps to the clickable span; the
        // transparent highlight hides the selection colour on tap.
        mTvError.setMovementMethod(LinkMovementMethod.getInstance());
        mTvError.setHighlightColor(getResources().getColor(android.R.color.transparent));

        mTvError.setText(builder);

        mTvTitle.setText(getIntent().getStringExtra("title"));
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initView() {
        super.initView();
        webView = new WebView(this);
        // Cleared first so the container holds only the WebView built here.
        mWebContainer.removeAllViews();
        mWebContainer.addView(webView);
        initWebSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // Every load goes to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an HTTPS page load some plain HTTP subresources; the setting only exists from
            // Lollipop on, hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new CombWebViewClient(this));
        webView.setWebChromeClient(new CombWebChromeClient(this));
        // Two JavaScript objects are exposed: "android" backed by JsBridge and "androidinfo"
        // backed by this activity, of which the page sees only the @JavascriptInterface methods.
        webView.addJavascriptInterface(jsBridge, "android");
        webView.addJavascriptInterface(this, "androidinfo");
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A recording still running when the screen closes is stopped and released the same way as
        // in stopAudioRecord.
        if (recording) {
            recording = false;
            audioRecorder.stop();
            audioRecorder.release();
        }
        if (webView != null) {
            // The WebView is detached from its container first, then loading stops, JavaScript is
            // switched off and history and content are cleared before destroy.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.setTag(null);
            webView.removeAllViews();
            webView.destroy();
            // Nulling the field makes the check above skip teardown on any later call.
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the file chooser helper so a file picked for a page's file
        // input can be delivered back to it.
        FileChooserHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Static wrapper that lets callers holding only the activity reach the private showErrorState.
     */
    public static void showErrorView(CombWebActivity activity) {
        activity.showErrorState();
    }

    private void showErrorState() {
        mGroup.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the WebView's layout space while the error group shows.
        webView.setVisibility(View.INVISIBLE);
    }

    // ======JavaScript call======

    @JavascriptInterface
    public void startAudioRecord() {
        // An active recording is stopped before a new one is requested, so at most one runs at a
        // time.
        if (recording) {
            stopAudioRecord();
        }
        // This only starts the permission check, whose result goes to CombPermissionListener; the
        // recorder is not started here.
        requestRecordPermission();
    }

    @JavascriptInterface
    public void stopAudioRecord() {
        // The flag is cleared before stopping, so a repeated call does nothing.
        if (recording) {
            recording = false;
            audioRecorder.stop();
            audioRecorder.release();
        }
    }

    /**
     * Static wrapper exposing the private startAudioRecording to other classes.
     */
    public static void startRecording(CombWebActivity activity) {
        activity.startAudioRecording();
    }

    private void startAudioRecording() {
        // Passing this activity as the listener routes the state, error and finish events of this
        // recording to the callbacks below.
        audioRecorder.start(audioFile, 50, this);
    }

    @Override
    public void onRecordStateChanged(boolean start) {
        recording = start;
    }

    @Override
    public void onRecordTime(long time) {

    }

    @Override
    public void onRecordData(short[] data) {

    }

    @Override
    public void onRecordProgress(long time, float percent) {

    }

    @Override
    public void onRecordFinish(@Nullable String tempFilePath) {
        // A null path means no file came back; the page still gets its callback, with an empty
        // string.
        if (tempFilePath == null) {
            webView.loadUrl("javascript:callbackAudioFileData('')");//录音异常返回数据为空字符串
            return;
        }
        File file = new File(tempFilePath);
        try (FileInputStream inputStream = new FileInputStream(file);
             ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // The file is copied into memory in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // NO_WRAP keeps the text on one line so it fits inside the single-quoted JavaScript
            // literal; for example the bytes 01 02 03 become "AQID".
            String result = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
            webView.loadUrl(String.format(Locale.CHINA, "javascript:callbackAudioFileData('%s')", result));
        } catch (IOException e) {
            webView.loadUrl("javascript:callbackAudioFileData('')");//录音异常返回数据为空字符串
        }
    }

    @Override
    public void onError(String description) {
        // Clearing the flag keeps later stop paths from calling the recorder.
        recording = false;
    }
}
