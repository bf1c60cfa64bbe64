/*
 * Calls JsBridge methods as the page would, on a MainActivity opened by Screens, and checks what
 * the app sends back: scripts loaded into the WebView (found through Screens.pageGets by a text
 * they contain), toasts, started activities and stored preferences. setUp gives each test a fresh
 * main screen and bridge, with every permission granted. Activities that the bridge starts are
 * built from their Intents, and those that start activities for a result are answered with
 * receiveResult, so each test follows the chain from the bridge call to the script the page gets.
 * Arguments and replies are JSON, and several tests parse the text between a script's first '('
 * and last ')' to compare values exactly.
 */
package cn.com.fenroto.educloudstardard.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nim.uikit.business.session.P2PMessageActivity;
import com.pribetia.picsdk.main.ActionCommon;
import com.pribetia.picsdk.view.activity.DataActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.yalantis.ucrop.UCrop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.cloud.util.BadgeUtils;
import app.cloud.util.JsBridge;
import app.cloud.util.PrefsHelper;
import app.cloud.util.activity.ActivityStack;
import app.ui.CommentDialogFragment;
import cn.com.fenroto.szeducloudstardard.wxapi.WXEntryActivity;
import testsupport.Screens;
import testsupport.Wait;

/** The page's calls on the bridge, and what comes back to the page. */
@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

    /**
     * Set in setUp for every test: the main screen, the bridge on its WebView, and the application
     * used for SDK singletons and package lookups.
     */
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
        // While no toast has been shown, text.equals(null) is false, so the wait keeps going
        // instead of matching a missing toast.
        return Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the page's chat from one user to another and sends each text from its input box. */
    private void chat(String from, String to, String... texts) {
        // The token is sso- plus the id without its first character, so u2001 logs in with
        // sso-2001.
        bridge.openChat("{\"sender\":{\"id\":\"" + from + "\",\"token\":\"sso-" + from.substring(1) + "\"},\"receiver\":{\"id\":\"" + to + "\"}}");
        // The chat screen shows up only after the bridge has handled the request, so the test
        // waits for the start before building it.
        assertTrue(Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null));
        Activity page = Robolectric.buildActivity(P2PMessageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The test takes the first child of the content view as a container whose child 2 is the
        // text box and child 3 the send control.
        ViewGroup box = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        for (String text : texts) {
            ((EditText) box.getChildAt(2)).setText(text);
            box.getChildAt(3).performClick();
        }
    }

    /** The unread count that the page's chat list shows the viewer for a contact. */
    private String unread(String viewer, String contact) {
        main.mWebView.evaluateJavascript("javascript:void(0);", null);
        // The viewer's token follows the same rule as in chat: u1001 sends sso-1001.
        bridge.getChatList("{\"id\":\"" + viewer + "\",\"token\":\"sso-" + viewer.substring(1) + "\"}");
        String script = Screens.pageGets(main.mWebView, "sendChatList");
        // The chat list arrives as a call whose single argument is a JSON object, the text between
        // the first '(' and the last ')'.
        JsonObject list = JsonParser.parseString(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).getAsJsonObject();
        for (JsonElement c : list.getAsJsonArray("conversations")) {
            if (contact.equals(c.getAsJsonObject().get("contactId").getAsString())) {
                return c.getAsJsonObject().get("unreadCount").getAsString();
            }
        }
        // null when the viewer's list has no conversation with that contact, which then fails the
        // caller's assertEquals.
        return null;
    }

    @Test
    public void theChatListCountsWhatEachViewerHasNotReadYet() {
        // u2001 sends two messages to u1001, so u1001 sees 2 unread from u2001.
        chat("u2001", "u1001", "老师好", "作业在哪");
        assertEquals("2", unread("u1001", "u2001"));
        // After u1001 opens the chat and answers once, its own count drops to 0 and u2001 now sees
        // 1 unread from u1001.
        chat("u1001", "u2001", "在群里");
        assertEquals("0", unread("u1001", "u2001"));
        assertEquals("1", unread("u2001", "u1001"));
    }

    @Test
    public void theCommentInputSendsItsTextToThePage() throws Exception {
        // An empty starting text opens the comment dialog; idling commits the fragment so it can
        // be found by its tag.
        bridge.openKeyboardWithInput("");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        CommentDialogFragment comment = (CommentDialogFragment) dialog;
        TextView send = CommentDialogFragment.getSendTextView(comment);
        // The send control starts disabled while the box is empty, and its background colour
        // changes once text is typed.
        assertFalse(send.isEnabled());
        int disabled = ((ColorDrawable) send.getBackground().getCurrent()).getColor();
        CommentDialogFragment.getEditText(comment).setText("老师好");
        assertNotEquals(disabled, ((ColorDrawable) send.getBackground().getCurrent()).getColor());
        send.performClick();
        // The text reaches the page as a JSON object in a call to window.native.sendText.
        assertEquals("javascript:window.native.sendText({\"text\":\"老师好\"});", Screens.pageGets(main.mWebView, "sendText"));

        // A quote and a line break stay inside the script's string.
        String typed = "他说\"好\"\n明天交";
        bridge.openKeyboardWithInput("");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        comment = (CommentDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommentDialogFragment");
        CommentDialogFragment.getEditText(comment).setText(typed);
        CommentDialogFragment.getSendTextView(comment).performClick();
        String script = Screens.pageGets(main.mWebView, "明天交");
        // The quote and the newline are escaped in the JSON, so the script holds no raw line
        // break, and parsing its argument gives back the exact typed text.
        assertTrue(script, script.startsWith("javascript:window.native.sendText({") && script.endsWith("});") && !script.contains("\n"));
        assertEquals(typed, new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'))).getString("text"));
    }

    @Test
    public void weChatLoginWithoutTheAppToastsAndItsAnswerReachesThePage() {
        // No WeChat app is installed, so the auth call only toasts, and an entry activity opened
        // with an empty Intent finishes at once.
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
        // send returns true once it has started the Intent to the app's entry activity; that
        // Intent is read back from the application and delivered.
        assertTrue(MMessageActV2.send(main.getApplicationContext(), args));
        Intent delivered = shadowOf(main.getApplication()).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, delivered).setup().get().isFinishing());
        // The entry activity finishes after passing the code to the page as a JSON object.
        assertTrue(Screens.pageGets(main.mWebView, "sendWeChatAuthResult").contains("{\"code\":\"wx-code-1\"}"));
    }

    @Test
    public void anAlipayAuthToastsTheSdksAnswer() {
        // No Alipay app and no Alipay server here: the SDK answers that it is busy, and the page's user is told so.
        bridge.callAlipayAuth("{\"infoStr\":\"apiname=com.alipay.account.auth&app_id=2021000000000000&target_id=t1\"}");
        assertTrue(toasted("系统繁忙，请稍后再试"));
    }

    @Test
    public void aScannedCodeReachesThePage() {
        // The scanner is started for a result, and it in turn opens the SDK's DataActivity, which
        // starts its own activity for a result.
        bridge.openQRCodeScanner();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, scan).setup().get();
        com.pribetia.picsdk.view.activity.DataActivity data = Robolectric.buildActivity(
                com.pribetia.picsdk.view.activity.DataActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        // The scan result holds quotes and parentheses, to test how it is quoted for the page.
        shadowOf(data).receiveResult(shadowOf(data).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "班级\"三(2)\""));
        // The page gets the text as a JSON string literal: each inner quote is escaped, and the
        // parentheses pass through unchanged inside the quotes.
        assertEquals("javascript:window.native.onQRCodeScanResult(\"班级\\\"三(2)\\\"\");", Screens.pageGets(main.mWebView, "onQRCodeScanResult"));
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aPhotoFromTheCameraScreenReachesThePage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The photo SDK keeps each command with the activity it was first made for.
        ActionCommon.getInstance().takePhotoCommand = null;
        // The bridge opens CameraActivity, which opens DataActivity, which asks the system camera
        // for a capture.
        bridge.openCamera();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        DataActivity data = Robolectric.buildActivity(DataActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(data).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The test writes the photo into data.currentImageFile itself, then returns RESULT_OK with
        // no data.
        Files.write(data.currentImageFile.toPath(), "the camera's photo".getBytes());
        shadowOf(data).receiveResult(capture, Activity.RESULT_OK, null);
        // The captured photo leads to a crop request; the cropped bytes overwrite the same file,
        // and the crop result names it through UCrop.EXTRA_OUTPUT_URI.
        Intent crop = shadowOf(data).getNextStartedActivityForResult().intent;
        byte[] cropped = "the cropped photo".getBytes();
        Files.write(data.currentImageFile.toPath(), cropped);
        shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(data.currentImageFile)));

        String script = Screens.pageGets(main.mWebView, "sendRecognizeTxt");
        JSONObject sent = new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        // The image sent under data.image is the cropped bytes in Base64, not the camera's, so the
        // crop output is what the page gets.
        assertArrayEquals(cropped, Base64.decode(sent.getJSONObject("data").getString("image"), Base64.DEFAULT));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void anAliasAnswerFromThePushServiceReachesThePage() throws Exception {
        bridge.setAlias("u1001", "teacher");
        String script = Screens.pageGets(main.mWebView, "onUmengPushResponse");
        // Only the reply's first two arguments are checked here: 1 after setAlias, then false.
        assertTrue(script, script.startsWith("javascript:window.native.onUmengPushResponse(1, false, "));
        // The SDK's answer to a removal quotes the proxy's refusal; the page gets that message whole.
        List<String> answers = new CopyOnWriteArrayList<>();
        // The SDK is asked directly for the same removal, so its own message can be compared with
        // what the page gets from the bridge's call.
        PushAgent.getInstance(app).deleteAlias("u1001", "teacher", (isSuccess, message) -> answers.add(message));
        bridge.deleteAlias("u1001", "teacher");
        script = Screens.pageGets(main.mWebView, "onUmengPushResponse(2, false, ");
        assertTrue(Wait.until(() -> !answers.isEmpty()) && answers.get(0).contains("\""));
        // Wrapping the call's arguments in brackets parses them as a JSON array; element 2, the
        // message, must equal the SDK's text, quotes included.
        assertEquals(answers.get(0), new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(2));
    }

    @Test
    public void pushTokenBadgeAndANotificationClick() throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        // The register callback is fired by hand with a token, which the bridge then returns.
        agent.getRegisterCallback().onSuccess("device-token-9");
        assertEquals("device-token-9", bridge.getDeviceToken());

        // With the badge set to 4, one arriving notification message raises the stored count to 5.
        bridge.setBadgeNum(4);
        agent.getMessageHandler().handleMessage(app, new UMessage(new JSONObject().put("msg_id", "m1")
                .put("display_type", "notification").put("body", new JSONObject().put("title", "作业").put("text", "新作业"))));
        assertTrue(Wait.until(() -> PrefsHelper.getInt(app, BadgeUtils.badgeKey, 0) == 5));

        UMessage click = new UMessage(new JSONObject().put("msg_id", "m2").put("display_type", "notification")
                .put("body", new JSONObject().put("after_open", "go_url").put("url", "http://portal.example/homework/5")));
        click.clickOrDismiss = true; // as the SDK marks a click (false is a dismissal)
        // While main is in the activity stack, the click opens MainActivity with the message's
        // url.
        agent.getNotificationClickHandler().handleMessage(app, click);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://portal.example/homework/5", opened.getStringExtra("url"));
        // Once main is removed from the stack, the same click opens the splash instead.
        ActivityStack.getInstance().remove(main);
        agent.getNotificationClickHandler().handleMessage(app, click);
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anotherAppOpensOrTheUserIsTold() {
        // An empty package name only toasts, and so does a package that is not installed.
        bridge.openOtherApp("", "", "");
        assertTrue(toasted("启动失败，包名为空"));
        bridge.openOtherApp("com.example.reader");
        assertTrue(toasted("未安装该应用"));

        // The reader package is installed with a Home activity that answers MAIN with the LAUNCHER
        // category.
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
        // Opening it starts that component and passes the token as the accessToken extra.
        bridge.openOtherApp("com.example.reader", "com.example.reader.Home", "at-1");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(home, opened.getComponent());
        assertEquals("at-1", opened.getStringExtra("accessToken"));
    }
}
