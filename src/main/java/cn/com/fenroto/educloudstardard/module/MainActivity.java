/*
 * Hosts the web app in a WebView and links it to native features, sending results back by
 * evaluating window.native.* scripts through evaluateJs. Speech evaluation runs through
 * singEngine. The page's JSON arguments drive startEvaluation and playRecord, and engine callbacks
 * post results to the page on the UI thread, with recordings addressed under recordTempDir by
 * tokenId. Auth, scan, OCR and push results arrive as EventBus events, so registration in onCreate
 * must come before them, and unregistration happens in onDestroy. Static helpers let other classes
 * reach private methods such as showError and evaluateJs.
 */
package cn.com.fenroto.educloudstardard.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Group;

import butterknife.BindView;

import cn.com.fenroto.educloudstardard.CloudApplication;
import cn.com.fenroto.educloudstardard.base.BaseActivity;
import cn.com.fenroto.szeducloudstardard.R;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;
import com.xs.utils.AiUtil;

import app.cloud.model.ConfigEntry;
import app.cloud.model.FileRecord;
import app.cloud.model.IndexedItem;
import app.cloud.model.TextHolder;
import app.cloud.model.AlipayAuthResult;
import app.ui.ChatListPushTask;
import app.ui.EndRecordRunnable;
import app.ui.EngineInitThread;
import app.ui.FileChooserHelper;
import app.ui.FileDownloadObserver;
import app.ui.JsCallRunnable;
import app.ui.MainActivityJsCallback;
import app.ui.MainValueCallback;
import app.ui.MainWebChromeClient;
import app.cloud.ui.MainWebViewClient;
import app.ui.MainReloadClickableSpan;
import app.upgrade.UpgradeManager;
import app.cloud.util.ApiClient;
import app.cloud.util.JsBridge;
import app.cloud.util.Logger;
import app.cloud.util.ToastUtils;
import app.cloud.util.PrefsHelper;
import app.nim.chat.init.NimChatInitManager;
import app.upgrade3.UpgradeSdk;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BaseSingEngine.OnRealTimeResultListener {

    public static final String TAG = "MainActivity";

    /**
     * Directory where playRecord looks up recordings as tokenId.wav.
     */
    public final String recordTempDir;
    /**
     * Null until set through setSingEngine; the stop and playback methods do nothing while it is
     * null.
     */
    public SingEngine singEngine;
    public IWXAPI wxApi;
    /**
     * Time of the last Back press that showed the exit toast; it starts at 0, so the first press
     * always shows it.
     */
    public long lastBackTime;

    @BindView(R.id.webView)
    public WebView mWebView;

    @BindView(R.id.group)
    public Group mGroup;

    @BindView(R.id.tv_error)
    public AppCompatTextView mTvError;

    @BindView(com.header.chat.nim.R.id.progressBar)
    public ProgressBar mProgressBar;

    public MainActivity() {
        // The application context is used because an activity's own context is not yet attached
        // while its constructor runs.
        recordTempDir = AiUtil.getFilesDir(CloudApplication.getAppContext()).getPath() + "/record_temp/";
    }

    // 供外部回调类访问本页面状态的辅助方法
    public static void callShowError(MainActivity activity) {
        activity.showError();
    }

    public static SingEngine getSingEngine(MainActivity activity) {
        return activity.singEngine;
    }

    public static String getRecordTempDir(MainActivity activity) {
        return activity.recordTempDir;
    }

    /**
     * Returns the engine it stored, so a caller can assign and use it in one expression.
     */
    public static SingEngine setSingEngine(MainActivity activity, SingEngine engine) {
        activity.singEngine = engine;
        return engine;
    }

    public static void callEvaluateJs(MainActivity activity, String js) {
        activity.evaluateJs(js);
    }

    public void callOnUiThread(String text) {
        // ChatListPushTask is run on the main thread, so this may be called from any thread.
        this.runOnUiThread(new ChatListPushTask(this, text));
    }

    public void stopRecording() {
        if (null != singEngine) {
            singEngine.stop();
        }
    }

    public void stopPlayback() {
        if (null != singEngine) {
            singEngine.stopPlayBack();
        }
    }

    public void playRecord(String args) {
        if (null != singEngine) {
            try {
                JSONObject jsonObject = new JSONObject(args);
                // Example: tokenId "a1" plays recordTempDir + "a1.wav", i.e.
                // .../record_temp/a1.wav; bad JSON is caught and only printed.
                singEngine.playback(recordTempDir + jsonObject.optString("tokenId") + ".wav");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startEvaluation(String args) {
        // singEngine is not null-checked here; if it is null, the NullPointerException from
        // buildStartJson is caught below and only printed, so nothing starts.
        try {
            JSONObject jo = new JSONObject();
            JSONObject argBody = new JSONObject(args);

            // optInt yields 0 when oralType is absent; 7, 8 and 10 pick the word, sentence and
            // cn.pred core types, and any other value leaves coreType unset.
            int oralType = argBody.optInt("oralType");
            if (7 == oralType)
                jo.put("coreType", "cn.word.score");
            else if (8 == oralType)
                jo.put("coreType", "cn.sent.score");
            else if (10 == oralType)
                jo.put("coreType", "cn.pred.score");

            jo.put("refText", argBody.optString("oralContent"));
            jo.put("rank", argBody.optInt("rank"));
            // An absent rateScale makes optDouble return NaN, which put rejects with a
            // JSONException, so the start is abandoned.
            jo.put("rateScale", argBody.optDouble("rateScale"));
            jo.put("outputPhones", argBody.optInt("outputPhones"));
            // buildStartJson combines the userId with these parameters; setStartCfg must come
            // before start so that start uses the new config.
            JSONObject finalJsonObject = singEngine.buildStartJson(argBody.optString("userId"), jo);
            singEngine.setStartCfg(finalJsonObject);
            singEngine.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBegin() {
        Log.w("DevLog", "onBegin: 录音开始回调");
    }

    @Override
    public void onPlayCompeleted() {
        Log.w("DevLog", "onPlayCompeleted: 播放录音完成回调");
        // EndRecordRunnable is run on the main thread whatever thread this callback arrives on.
        runOnUiThread(new EndRecordRunnable(this));
    }

    @Override
    public void onEnd(int err_code, String err_msg) {
        Log.w("DevLog", "onEnd: 评测错误码回调 Code=" + err_code + ",msg=" + err_msg);
        // Only a nonzero code is reported; code 0 sends nothing here, since results go out through
        // onResult. The message is placed inside a quoted field, e.g. msg x sends
        // {"data":{"error":"x"}}.
        if (0 != err_code) {
            String jsStr = "javascript:window.native.sendRecognizeRecord({\"data\":{\"error\":" + "\"" + err_msg + "\"" + "}});";
            // WebView must be driven from the main thread, so the script is posted through
            // runOnUiThread.
            runOnUiThread(new JsCallRunnable(this, jsStr));
        }
    }

    @Override
    public void onRecordLengthOut() {
        Log.w("DevLog", "onRecordLengthOut: 评测录音长度超时回调");
    }

    @Override
    public void onRecordStop() {
        Log.w("DevLog", "onRecordStop: 录音停止并写入成功后回调");
    }

    @Override
    public void onUpdateVolume(int i) {
        //正在录音音量值更新回调
    }

    @Override
    public void onRecordingBuffer(byte[] buffer, int size) {

    }

    @Override
    public void onFrontVadTimeOut() {
        Log.w("DevLog", "onFrontVadTimeOut: VAD 前置超时回调");
    }

    @Override
    public void onBackVadTimeOut() {
        Log.w("DevLog", "onBackVadTimeOut: VAD 后置超时回调");
    }

    @Override
    public void onReady() {
        Log.w("DevLog", "onReady: 引擎初始化成功回调");
    }

    @Override
    public void onRealTimeEval(JSONObject jsonObject) {
    }

    /**
     * 返回评测结果
     */
    @Override
    public void onResult(JSONObject jsonObject) {
        Log.w("DevLog", "onResult: 评测结果回调");
        // The whole result object becomes the data field of the call, as {"data":{...}}.
        String jsStr = "javascript:window.native.sendRecognizeRecord({\"data\":" + jsonObject.toString() + "});";
        runOnUiThread(new JsCallRunnable(this, jsStr));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        super.initData();

        //初始化WebView
        WebSettings webSettings = mWebView.getSettings();
        //如果访问的页面中有Javascript，则WebView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //打开本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //屏蔽Zoom，去除放大缩小按钮
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        //适配自定义大小的屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //载入优先显示全屏
        webSettings.setLoadWithOverviewMode(true);

        //设置页面跳转
        mWebView.setWebViewClient(new MainWebViewClient(this));
        mWebView.setWebChromeClient(new MainWebChromeClient(this));
        //由客户端到WebView的调用入口
        mWebView.addJavascriptInterface(new JsBridge(), "android");

        String url = getIntent().getStringExtra("url");
        // A non-empty url extra wins; otherwise the built-in portal page is loaded.
        String mainUrl = TextUtils.isEmpty(url) ? "http://portal.example/suzhou_app" : url;
        mWebView.loadUrl(mainUrl);

        UpgradeManager.checkUpdate(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void initView() {
        super.initView();

        String error = "加载失败~点击重试";
        SpannableStringBuilder ssb = new SpannableStringBuilder(error);
        // The text has 9 characters, so length - 4 = 5 starts the span on the last four, the retry
        // label, which gets the click handler and the highlight colour.
        ssb.setSpan(new MainReloadClickableSpan(this), ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_FFB432)), ssb.length() - 4, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan receives no taps; the transparent highlight
        // hides the pressed-state background.
        mTvError.setMovementMethod(LinkMovementMethod.getInstance());
        mTvError.setHighlightColor(getResources().getColor(android.R.color.transparent));
        mTvError.setText(ssb);
    }

    @Override
    public void initWindow() {
        super.initWindow();
        // EngineInitThread runs on its own thread, so window setup returns without waiting for it.
        startBackgroundTask();
    }

    private void startBackgroundTask() {
        new EngineInitThread(this).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the shared FileChooserHelper, whatever the requestCode.
        FileChooserHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; the exit logic applies only when there is no
        // earlier page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();//返回上一页面
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            // Two presses within 2000 ms exit. Example: a press at t shows the toast and stores t;
            // a press at t+1500 finishes, while one at t+2500 shows the toast again and restarts
            // the window.
            if (currentTimeMillis - lastBackTime > 2000) {
                lastBackTime = currentTimeMillis;
                ToastUtils.showLongToast("再按一次退出");
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册EventBus
        EventBus.getDefault().register(this);

        // requestWeChatAuth uses wxApi, so it relies on onCreate having run.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册最近联系人监听器
        NimChatInitManager.getInstance().registerRecentContactListener(new MainActivityJsCallback(this));
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        // Reuses the existing WebView for a url from a later intent; an empty or missing url
        // leaves the current page.
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        //注销EventBus
        EventBus.getDefault().unregister(this);

        // EventBus is unregistered before the rest of teardown, so no handler runs during it.
        super.onDestroy();
        NimChatInitManager.getInstance().release();
        // deleteSafe is called only when an engine was set.
        if (null != singEngine) {
            singEngine.deleteSafe();
        }

        UpgradeSdk.release();
    }

    public void requestWeChatAuth() {
        // Without the WeChat app nothing is sent and a toast is shown; the reply is handled as a
        // SendAuth.Resp event by onWeChatAuthResp.
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "educloudstardard";
            wxApi.sendReq(req);
        } else {
            ToastUtils.show("未安装微信");
        }
    }

    public void sendText(String text) {
        // quote turns the text into a JSON string literal, so quotes and newlines stay inside it;
        // e.g. a"b becomes "a\"b".
        evaluateJs("javascript:window.native.sendText({\"text\":" + JSONObject.quote(text) + "});");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeChatAuthResp(SendAuth.Resp resp) {
        if (null != resp) {
            String format = "javascript:window.native.sendWeChatAuthResult({\"code\":\"%s\"});";
            // %s puts resp.code inside the quoted code field; null responses were skipped above.
            evaluateJs(String.format(Locale.getDefault(), format, resp.code));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlipayAuthResult(AlipayAuthResult result) {
        // Both status 9000 and result code 200 must match; any other pair shows the result's
        // message as a toast instead.
        if (TextUtils.equals(result.getResultStatus(), "9000") && TextUtils.equals(result.getResultCode(), "200")) {
            // 获取 authCode，可以根据实际情况去使用。比如后续调用换取 token 接口
            String authCode = result.getAuthCode();
            evaluateJs("javascript:window.native.sendAlipayAuthResult({\"code\":\"" + authCode + "\"});");
        } else {
            ToastUtils.showLongToast(result.getMessage());
        }
    }

    private void evaluateJs(String js) {
        WebView wv = this.mWebView;
        if (null != wv) {
            // Does nothing when the view is null, e.g. after unbind; MainValueCallback receives
            // the script's return value.
            wv.evaluateJavascript(js, new MainValueCallback(this));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQRCodeScanEvent(TextHolder holder) {
        // 扫码内容转义为 JS 字符串字面量后再传给网页
        String format = "javascript:window.native.onQRCodeScanResult(%s);";
        evaluateJs(String.format(Locale.getDefault(), format, JSONObject.quote(holder.text)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOcrResult(IndexedItem<String> indexedItem) {
        // Only events tagged OCR_RESULT are handled; other IndexedItem<String> events on the bus
        // are ignored here.
        if (CameraActivity.OCR_RESULT == indexedItem.getIndex()) {
            Log.i("DevLog", "handleORCResult: " + indexedItem.getValue());
            final String format = "javascript:window.native.sendRecognizeTxt({\"data\":%s});";
            // The value is inserted unquoted as data, so it must already be JSON text such as an
            // object or a quoted string.
            evaluateJs(String.format(Locale.getDefault(), format, indexedItem.getValue()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUmengPushEvent(ConfigEntry entry) {
        // config_type and enable are inserted as raw literals, while the label is quoted as a JSON
        // string.
        evaluateJs("javascript:window.native.onUmengPushResponse(" + entry.config_type + ", " + entry.enable + ", " + JSONObject.quote(entry.label) + ");");
    }

    private void showError() {
        mGroup.setVisibility(View.VISIBLE);
        // INVISIBLE hides the WebView but keeps its layout space.
        mWebView.setVisibility(View.INVISIBLE);
    }

    public void downloadGuideImages(List<FileRecord> guideImages) {
        // The flag is stored before any download starts, so it is set even if some downloads fail.
        PrefsHelper.putBoolean(this, PrefsHelper.PREFS_NAME, "guide_image_show", true);
        for (int i = 0, j = guideImages.size(); i < j; i++) {
            final String url = guideImages.get(i).getFileUrl();
            Logger.info(url);
            // Each URL gets its own request; subscription and observation both use the io
            // scheduler, so FileDownloadObserver callbacks run off the main thread.
            ApiClient.getService()
                    .downloadFile(url)
                    .subscribeOn(Schedulers.io()) //指定被观察者在io线程运行
                    .observeOn(Schedulers.io()) //指定观察者在io线程运行
                    .subscribe(new FileDownloadObserver(this, url));
        }
    }

    /**
     * Streams the body into destinationFile in 1 KB chunks, logging the byte count and percentage
     * after each write.
     */
    public void writeResponseToFile(ResponseBody body, File destinationFile) {
        InputStream is = null;
        FileOutputStream os = null;
        try {
            byte[] buffer = new byte[1024];
            int len;
            long total = 0;
            is = body.byteStream();
            long totalLength = body.contentLength();
            Logger.verbose(TAG, "totalLength=" + totalLength);
            os = new FileOutputStream(destinationFile);
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len); //将获取到的流写入文件中
                total += len;
                Logger.verbose(TAG, "当前长度: " + total);
                // The percentage is total * 100 / totalLength in long arithmetic; e.g. 2048 of
                // 4096 bytes logs 50.
                Logger.verbose(TAG, "当前进度: " + (int) (total * 100 / totalLength));
            }
        } catch (FileNotFoundException fe) {
            Logger.verbose(TAG, "Exception=" + fe.getMessage());
            fe.printStackTrace();
        } catch (IOException e) {
            Logger.verbose(TAG, "Exception=" + e.getMessage());
            e.printStackTrace();
            // A read or write failure deletes the partly written file.
            destinationFile.delete();
        } finally {
            // Both streams are closed even after a failure; close errors are only printed.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
