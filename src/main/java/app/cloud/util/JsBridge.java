/*
 * Methods exposed to a WebView's JavaScript through @JavascriptInterface, each turning a page call
 * into native work; WebView runs them on its own background thread rather than the UI thread. Many
 * act on the current top activity from ActivityStack, and the recording and WeChat calls do
 * nothing unless that activity is a MainActivity. Alipay, alias and YJ login calls hand work to a
 * task or callback that finishes later instead of returning a result to the page. Chat calls pass
 * the page's JSON unparsed to NimChatInitManager.
 */
package app.cloud.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import cn.com.fenroto.educloudstardard.CloudApplication;
import cn.com.fenroto.educloudstardard.module.CameraActivity;
import cn.com.fenroto.educloudstardard.module.CombWebActivity;
import cn.com.fenroto.educloudstardard.module.ImageActivity;
import cn.com.fenroto.educloudstardard.module.MainActivity;
import cn.com.fenroto.educloudstardard.module.QRCodeScannerActivity;

import com.pribetia.yrjc_login.utils.YJClient;
import com.umeng.message.PushAgent;

import java.util.List;

import launch.common.app.util.IntentLauncher;
import app.cloud.model.PhotoBrowseParams;
import app.cloud.util.activity.ActivityStack;
import app.cloud.util.activity.PageNavigator;
import app.nim.chat.init.NimChatInitManager;
import app.ui.CommentDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    public static final String android = "android";

    /**
     * Returned as-is to the page by getDeviceToken; holds "UNKNOWN" until assigned.
     */
    public static String deviceToken = "UNKNOWN";

    public static final String jsTag = "JSUtils";

    // 获取deviceToken
    @JavascriptInterface
    public String getDeviceToken() {
        return deviceToken;
    }

    // 微信登录
    @JavascriptInterface
    public void callWeChatAuth() {
        // Does nothing when the top activity is not a MainActivity, since the WeChat request is
        // made through that activity.
        if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityStack.getInstance().getTopActivity();
            activity.requestWeChatAuth();
        }
    }

    // 支付宝登录
    @JavascriptInterface
    public void callAlipayAuth(String params) {
        // Invalid JSON only prints a stack trace; the page gets no reply.
        try {
            JSONObject jsonObject = new JSONObject(params);

            AlipayAuthTask authTask = new AlipayAuthTask(this, jsonObject);
            // The auth runs on a fresh thread because AuthTask.authV2 blocks; its result arrives
            // later as an EventBus post, not as a return value.
            Thread thread = new Thread(authTask);
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 开始录音
    @JavascriptInterface
    public void openRecording(String fileName) {
        // Recording and playback calls go to MainActivity only; from any other top activity they
        // are ignored.
        if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityStack.getInstance().getTopActivity();
            activity.startEvaluation(fileName);

        }
    }

    // 停止录音
    @JavascriptInterface
    public void stopRecording() {
        if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityStack.getInstance().getTopActivity();
            activity.stopRecording();
        }
    }

    // 播放录音
    @JavascriptInterface
    public void startPlaying(String fileName) {
        if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityStack.getInstance().getTopActivity();
            activity.playRecord(fileName);

        }
    }

    // 停止播放
    @JavascriptInterface
    public void stopPlaying(String fileName) {
        if (ActivityStack.getInstance().getTopActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) ActivityStack.getInstance().getTopActivity();
            activity.stopPlayback();
        }
    }

    /**
     * SetAliasCallback posts the result on EventBus as a ConfigEntry of TYPE_SET_ALIAS;
     * deleteAlias does the same with TYPE_DELETE_ALIAS, while addAlias only logs.
     */
    @JavascriptInterface
    public void setAlias(String alias, String type) {
        PushAgent.getInstance(CloudApplication.getAppContext()).setAlias(alias, type, new SetAliasCallback(this));
    }

    @JavascriptInterface
    public void addAlias(String alias, String type) {
        PushAgent.getInstance(CloudApplication.getAppContext()).addAlias(alias, type, new AddAliasCallback(this));
    }

    @JavascriptInterface
    public void deleteAlias(String alias, String type) {
        PushAgent.getInstance(CloudApplication.getAppContext()).deleteAlias(alias, type, new DeleteAliasCallback(this));
    }

    // 图片预览
    @JavascriptInterface
    public void previewImages(String params) {

        // Expects a JSON object matching PhotoBrowseParams; an empty or null string skips the
        // preview.
        if (!TextUtils.isEmpty(params)) {
            PhotoBrowseParams atlas = GsonHolder.getGson().fromJson(params, new AtlasTypeToken(this).getType());
            // Nothing opens when parsing gives null or the urls list is missing, so ImageActivity
            // is reached only with non-null urls under the "atlas" extra key.
            if (atlas != null && atlas.getUrls() != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("atlas", atlas);
                PageNavigator.getInstance().navigate(ImageActivity.class, bundle);
            }

        }

    }

    // 更新应用角标数字
    @JavascriptInterface
    public void setBadgeNum(int badgeNum) {

        // Negative values are stored and shown as 0 by BadgeUtils.setBadge.
        BadgeUtils.setBadge(badgeNum);

    }

    // 打开相机
    @JavascriptInterface
    public void openCamera() {
        // Without a top activity the camera is not opened and the page gets no signal.
        Activity activity = ActivityStack.getInstance().getTopActivity();

        if (activity != null) {
            Intent intent = new Intent(activity, CameraActivity.class);
            activity.startActivity(intent);
        }
    }

    // 打开内部网页
    @JavascriptInterface
    public void openWeb(String title, String url) {

        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, CombWebActivity.class);
            // Empty or null title and url are passed on as empty strings, so CombWebActivity never
            // receives null for these extras.
            intent.putExtra("title", TextUtils.isEmpty(title)?"":title);
            intent.putExtra("url", TextUtils.isEmpty(url)?"":url);
            activity.startActivity(intent);
        }
    }

    // 使用其他应用打开
    @JavascriptInterface
    public void openOtherApp(String packageName) {

        // An empty package name is ignored here, while the three-argument overload shows a toast
        // for it.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = CloudApplication.getAppContext().getPackageManager();

            // 同一包名下可能有多个activity
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageName);
            // Asks for the package's launcher entries; a package with several launcher activities
            // uses the first one returned.
            List<ResolveInfo> apps = packageManager.queryIntentActivities(resolveIntent, 0);

            if (apps.size() > 0) {
                ResolveInfo resolveInfo = apps.get(0);

                String pkgName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;

                ComponentName cn = new ComponentName(pkgName, className);
                resolveIntent.setComponent(cn);
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application
                // context, not from an activity.
                resolveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CloudApplication.getAppContext().startActivity(resolveIntent);
            } else { // 没有安装该应用

                ToastUtils.show("未安装该应用");
            }
        }
    }

    // 使用其他应用打开指定页面
    @JavascriptInterface
    public void openOtherApp(String packageName, String activityName, String token) {

        if (!TextUtils.isEmpty(packageName)) {
            // With no activity name this falls back to launching the package's launcher activity.
            if (TextUtils.isEmpty(activityName)) {
                openOtherApp(packageName);

            } else {
                Intent intent = new Intent();

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setComponent(new ComponentName(packageName, activityName));
                // 查询该意图是否存在
                ActivityInfo activityInfo = intent.resolveActivityInfo(CloudApplication.getAppContext().getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);

                // resolveActivityInfo returns null when no installed activity matches the package
                // and class, which shows the not-installed toast instead of starting anything.
                if (activityInfo != null) {
                    if (!TextUtils.isEmpty(token)) {
                        // The token travels as the "accessToken" extra only when non-empty.
                        intent.putExtra("accessToken", token);
                    }
                    IntentLauncher.launch(intent);
                } else {
                    ToastUtils.show("未安装该应用");
                }
            }
        } else {
            ToastUtils.show("启动失败，包名为空");
        }
    }

    // 打开指定webview输入框keyboard
    @JavascriptInterface
    public void openKeyboardWithInput(String ex) {
        // The top activity must be a FragmentActivity, since the comment dialog is shown through
        // its support FragmentManager.
        FragmentActivity activity = (FragmentActivity) ActivityStack.getInstance().getTopActivity();

        if (activity != null) {
            CommentDialogFragment fragment = new CommentDialogFragment();
            fragment.show(activity.getSupportFragmentManager(), "CommentDialogFragment");
        }
    }

    // 打开会话界面
    @JavascriptInterface
    public void openChat(String params) {
        Log.d("abs==openChat==", params);
        // The JSON string is forwarded unparsed to NimChatInitManager together with the top
        // activity; empty strings are dropped.
        if (!TextUtils.isEmpty(params)) {
            NimChatInitManager.getInstance().checkRelationFromJson(ActivityStack.getInstance().getTopActivity(), params);
        }

    }

    // 获取会话列表
    @JavascriptInterface
    public void getChatList(String params) {
        Log.d("abs==getChatList==", params);

        // Like openChat, the raw JSON goes to NimChatInitManager.loginWithJson with the top
        // activity.
        if (!TextUtils.isEmpty(params)) {
            NimChatInitManager.getInstance().loginWithJson(ActivityStack.getInstance().getTopActivity(), params);
        }
    }

    // 移除会话
    @JavascriptInterface
    public void removeChat(String params) {
        Log.d("abs==removeChat==", params);

        if (!TextUtils.isEmpty(params)) {
            // Only the raw JSON is forwarded here; no activity is needed.
            NimChatInitManager.getInstance().deleteRecentSession(params);
        }

    }

    // 打开扫一扫界面
    @JavascriptInterface
    public void openQRCodeScanner() {

        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, QRCodeScannerActivity.class);
            // Request code 10004 is what the top activity sees in onActivityResult when the
            // scanner returns.
            activity.startActivityForResult(intent, 10004);
        }
    }

    // 切换登录
    @JavascriptInterface
    public void toYJClient(String accessToken, String target) {
        Activity activity = ActivityStack.getInstance().getTopActivity();

        // The activity may be null if the stack is empty; target is carried in YJLoginCallback and
        // used only after a successful login.
        YJClient.getInstance().toLoginBzt(activity, accessToken, new YJLoginCallback(this, activity, target));
    }
}
