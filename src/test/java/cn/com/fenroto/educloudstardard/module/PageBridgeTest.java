package cn.com.fenroto.educloudstardard.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.cloud.PushMessageHandler;
import app.cloud.PushNotificationClickHandler;
import app.cloud.PushRegisterCallback;
import app.cloud.model.AlipayAuthResult;
import app.cloud.util.BadgeUtils;
import app.cloud.util.JsBridge;
import app.cloud.util.PrefsHelper;
import app.cloud.util.activity.ActivityStack;
import app.ui.CommentDialogFragment;
import cn.com.fenroto.educloudstardard.CloudApplication;
import cn.com.fenroto.szeducloudstardard.wxapi.WXEntryActivity;
import testsupport.Screens;
import testsupport.Wait;

/** The page's calls on the bridge, and what comes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    private MainActivity main;
    private JsBridge bridge;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.reset();
        Screens.grantAll();
        app = RuntimeEnvironment.getApplication();
        main = Screens.main();
        bridge = Screens.bridge(main.mWebView);
    }

    private boolean toasted(String text) {
        return Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void getChatListSendsTheRecentContactsToThePage() {
        bridge.getChatList("{\"id\":\"u1001\",\"token\":\"sso-1001\"}");
        String script = Screens.pageGets(main.mWebView, "sendChatList");
        assertTrue(script, script.startsWith("javascript:window.native.sendChatList({\"conversations\":"));
    }

    @Test
    public void theCommentInputSendsItsTextToThePage() {
        bridge.openKeyboardWithInput("");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        CommentDialogFragment comment = (CommentDialogFragment) dialog;
        assertFalse(CommentDialogFragment.getSendTextView(comment).isEnabled());
        CommentDialogFragment.getEditText(comment).setText("老师好");
        CommentDialogFragment.getSendTextView(comment).performClick();
        assertEquals("javascript:window.native.sendText({\"text\":\"老师好\"});", Screens.pageGets(main.mWebView, "sendText"));
    }

    @Test
    public void weChatLoginWithoutTheAppToastsAndItsAnswerReachesThePage() {
        bridge.callWeChatAuth();
        assertTrue(toasted("未安装微信"));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
        // WeChat answers as its SDK sends: the response's bundle, checksummed, to the app's entry activity.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-1";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = main.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = answer;
        assertTrue(MMessageActV2.send(main.getApplicationContext(), args));
        Intent delivered = shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get().isFinishing());
        assertTrue(Screens.pageGets(main.mWebView, "sendWeChatAuthResult").contains("{\"code\":\"wx-code-1\"}"));
    }

    @Test
    public void anAlipayAuthReachesThePageAndAFailureIsToasted() {
        Map<String, String> ok = new HashMap<>();
        ok.put("resultStatus", "9000");
        ok.put("result", "success=true&auth_code=\"ap-77\"&result_code=200&alipay_open_id=x");
        EventBus.getDefault().post(new AlipayAuthResult(ok, true));
        assertTrue(Screens.pageGets(main.mWebView, "sendAlipayAuthResult").contains("{\"code\":\"ap-77\"}"));

        Map<String, String> busy = new HashMap<>();
        busy.put("resultStatus", "4000");
        busy.put("memo", "系统繁忙，请稍后再试");
        EventBus.getDefault().post(new AlipayAuthResult(busy, true));
        assertTrue(toasted("系统繁忙，请稍后再试"));
    }

    @Test
    public void aScannedCodeReachesThePage() {
        bridge.openQRCodeScanner();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
        com.pribetia.picsdk.view.activity.DataActivity data = Robolectric.buildActivity(
                com.pribetia.picsdk.view.activity.DataActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "班级\"三(2)\""));
        assertEquals("javascript:window.native.onQRCodeScanResult(\"班级\\\"三(2)\\\"\");", Screens.pageGets(main.mWebView, "onQRCodeScanResult"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aPhotoFromTheCameraScreenReachesThePage() {
        bridge.openCamera();
        Intent open = shadowOf(main).getNextStartedActivity();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, open).setup().get();
        camera.getPicData("aGVsbG8=");
        assertEquals("javascript:window.native.sendRecognizeTxt({\"data\":{\"image\":\"aGVsbG8=\"}});",
                Screens.pageGets(main.mWebView, "sendRecognizeTxt"));
    }

    @Test
    public void anAliasAnswerFromThePushServiceReachesThePage() {
        bridge.setAlias("u1001", "teacher");
        String script = Screens.pageGets(main.mWebView, "onUmengPushResponse");
        assertTrue(script, script.startsWith("javascript:window.native.onUmengPushResponse(1, false, "));
    }

    @Test
    public void pushTokenBadgeAndANotificationClick() throws Exception {
        new PushRegisterCallback((CloudApplication) app).onSuccess("device-token-9");
        assertEquals("device-token-9", bridge.getDeviceToken());

        bridge.setBadgeNum(4);
        new PushMessageHandler((CloudApplication) app).getNotification(app, new UMessage(new JSONObject()
                .put("msg_id", "m1").put("display_type", "notification").put("body", new JSONObject().put("title", "作业").put("text", "新作业"))));
        assertEquals(5, PrefsHelper.getInt(app, BadgeUtils.badgeKey, 0));

        UMessage click = new UMessage(new JSONObject().put("msg_id", "m2").put("display_type", "notification")
                .put("body", new JSONObject().put("url", "http://portal.example/homework/5")));
        new PushNotificationClickHandler((CloudApplication) app).openUrl(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://portal.example/homework/5", opened.getStringExtra("url"));
        ActivityStack.getInstance().remove(main);
        new PushNotificationClickHandler((CloudApplication) app).openUrl(app, click);
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppOpensOrTheUserIsTold() {
        bridge.openOtherApp("", "", "");
        assertTrue(toasted("启动失败，包名为空"));
        bridge.openOtherApp("com.example.reader");
        assertTrue(toasted("未安装该应用"));

        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        shadowOf(app.getPackageManager()).installPackage(reader);
        ComponentName home = new ComponentName("com.example.reader", "com.example.reader.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, launcher);
        bridge.openOtherApp("com.example.reader", "com.example.reader.Home", "at-1");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(home, opened.getComponent());
        assertEquals("at-1", opened.getStringExtra("accessToken"));
    }

    @Test
    public void theClientSwitchEntersTheTargetAfterTheLogin() throws Exception {
        String[] token = new String[1];
        com.pribetia.yrjc_login.net.listener.ILoginBztListener view = new com.pribetia.yrjc_login.net.listener.ILoginBztListener() {
            public void loginSuccess(String userInfo) {
                token[0] = com.google.gson.JsonParser.parseString(userInfo).getAsJsonObject().get("accessToken").getAsString();
            }

            public void loginFailed(String errorMsg) {
                token[0] = "failed";
            }
        };
        new com.pribetia.yrjc_login.net.presenter.LoginBztPresenter(view).toLoginBzt("lisi", "ls-2024", "13800002001");
        assertTrue(Wait.until(() -> token[0] != null));
        bridge.toYJClient(token[0], "yjclient://home?from=portal");
        assertTrue(Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals("yjclient://home?from=portal", shadowOf(app).getNextStartedActivity().getDataString());
    }

}
