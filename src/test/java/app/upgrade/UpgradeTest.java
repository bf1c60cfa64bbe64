/*
 * Runs the upgrade SDK against OtaServer: the main page's start offers a new version, downloads
 * the full package or a patch merged onto the installed APK, checks the md5 and posts an install
 * notification. Other tests cover report and check request bodies, an up-to-date check, a tampered
 * download, device registration and token expiry. setUp clears the SDK's static state before each
 * test, and helpers run one check or the whole offer, accept and download flow, and slice the
 * server's request log.
 */
package app.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.upgrade.callback.UpgradeCallback;
import app.upgrade.model.UpgradeInfo;
import app.upgrade.sdk.util.FileMd5Util;
import app.upgrade3.PreferenceStore;
import app.upgrade3.UpgradeConfig;
import app.upgrade3.UpgradeSdk;
import app.upgrade3.UpgradeRequestFactory;
import okhttp3.Request;
import okio.Buffer;
import standin.OtaServer;
import standin.StandInServer;
import testsupport.NotificationTitles;
import testsupport.Screens;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final String HOST = "http://172.30.0.8:5023";
    private static final String GATEWAY = "http://172.30.0.8:5020/gateway/ota-openapi";
    /**
     * PACKAGE and PATCH are written as they appear in the server's log, without a scheme, so
     * fetched() can be searched for them.
     */
    private static final String PACKAGE = "172.30.0.8:5020/files/edu-cloud-1.1.0.apk";
    private static final String PATCH = "172.30.0.8:5020/files/edu-cloud-1.0-1.1.0.patch";

    private OtaServer ota;
    private Application application;

    @Before
    public void setUp() throws Exception {
        ota = StandInServer.start().backend("172.30.0.8:5020");
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The SDK's singletons outlive the application that each test gets: end an earlier test's
        // work and start afresh, as a new process would.
        UpgradeSdk.release();
        app.upgrade3.UpgradeManager.getInstance().enabled = true;
        PreferenceStore.instance = null;
        // With uploaded false and deviceId null, each test's first check registers the device
        // again, and an empty apiToken makes it fetch a token first; the token test counts on
        // both.
        app.upgrade3.UpgradeManager.getInstance().uploaded = false;
        app.upgrade3.UpgradeManager.getInstance().deviceId = null;
        UpgradeConfig.apiToken = "";
        // FileProvider keeps the roots of the first application's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * The app id chooses what the server answers: edu-cloud-current is already up to date, while
     * edu-cloud-android is offered a newer release.
     */
    private void init(String appId) {
        UpgradeSdk.initWithCredentials(application, appId, "android", HOST, GATEWAY);
    }

    /**
     * Each result is [success, message, info], with info null when no update is offered.
     */
    private List<Object[]> check() {
        final List<Object[]> results = new ArrayList<>();
        UpgradeSdk.check((success, message, info) -> results.add(new Object[]{success, message, info}));
        assertTrue(Wait.until(() -> !results.isEmpty()));
        return results;
    }

    /** The main page's start offers the configured app's new version; yes downloads it and offers it for install. */
    private File startAndAccept() {
        Screens.main();
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1. 新增口语评测\n2. 修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Accepting starts the download; success shows up as a notification whose content text is
        // the install prompt.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        assertTrue(Wait.until(() -> {
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            return !all.isEmpty() && "下载完成,点击安装!".equals(shadowOf(all.get(0)).getContentText());
        }));
        PendingIntent install = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        // Apps targeting Android 12 must give each PendingIntent a mutability flag; this one has
        // to be immutable.
        assertTrue((shadowOf(install).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        return new File(application.getExternalFilesDir(null), "upgrade/update_1.1.0.apk");
    }

    /** The package files fetched from the OTA server since a count of the stand-in's log. */
    private static List<String> fetched(int before) throws Exception {
        // Slicing a copy keeps later appends to the log from changing the returned list; before is
        // a size read earlier.
        List<String> log = new ArrayList<>(StandInServer.start().log);
        return log.subList(before, log.size());
    }

    @Test
    public void theStartOffersTheNewVersionAndInstallsItsFullPackage() throws Exception {
        int reports = ota.reports.size();
        int requests = StandInServer.start().log.size();
        File apk = startAndAccept();
        // The same md5 as the served 1.1.0 package shows the full download arrived intact.
        assertEquals(FileMd5Util.computeMd5(new File(StandInServer.DATA, "ota/files/edu-cloud-1.1.0.apk")), FileMd5Util.computeMd5(apk));
        List<String> fetched = fetched(requests);
        assertTrue(fetched.contains(PACKAGE) && !fetched.contains(PATCH));
        // The report for u-1001 can come after the notification, so it is awaited among reports
        // made since the earlier count.
        assertTrue(Wait.until(() -> ota.reports.stream().skip(reports).anyMatch(r -> "u-1001".equals(r.get("upgradeId").getAsString()))));
    }

    @Test
    @Config(shadows = NotificationTitles.class)
    public void anInstalledBaseVersionGetsThePatchMergedIntoTheNewPackage() throws Exception {
        NotificationTitles.TEXTS.clear();
        // the device runs 1.0, the package that the release's patch applies to
        File installed = new File(application.getCacheDir(), "base.apk");
        Files.copy(new File(StandInServer.DATA, "ota/files/edu-cloud-1.0.apk").toPath(), installed.toPath());
        // Pointing sourceDir at a copy of 1.0 makes the SDK read that file as the installed APK,
        // the base the patch is made for.
        application.getApplicationInfo().sourceDir = installed.getPath();
        int requests = StandInServer.start().log.size();
        File apk = startAndAccept();
        assertEquals(FileMd5Util.computeMd5(new File(StandInServer.DATA, "ota/files/edu-cloud-1.1.0.apk")), FileMd5Util.computeMd5(apk));
        List<String> fetched = fetched(requests);
        assertTrue(fetched.contains(PATCH) && !fetched.contains(PACKAGE));
        // the merged package is offered once, after its md5 is checked
        shadowOf(app.upgrade3.UpgradeManager.getInstance().getWorkThread().getLooper()).idle();
        assertEquals(1, NotificationTitles.TEXTS.stream().filter("下载完成,点击安装!"::equals).count());
    }

    @Test
    public void aReportCarriesBothRemarksAsJsonAndARequestNeedsNoToken() throws Exception {
        // The remark holds a quote and a newline, so the body must escape them to stay valid JSON
        // and read back unchanged.
        Request report = new UpgradeRequestFactory.UpgradeReportRequestBuilder().setBaseUrl(GATEWAY)
                .setAppId("edu-cloud-android").setRemark("他说\"好\"\n明天").setUpdateRemark("合并失败").setApiToken("t").build(null);
        Buffer body = new Buffer();
        report.body().writeTo(body);
        JSONObject json = new JSONObject(body.readUtf8());
        assertEquals("他说\"好\"\n明天", json.getString("remark"));
        assertEquals("合并失败", json.getString("updateRemark"));
        Request check = new UpgradeRequestFactory.UpgradeCheckRequestBuilder().setBaseUrl(GATEWAY)
                .setAppId("edu-cloud-android").setCurrentVersion("V1").build(null);
        // With no token set, the header carries the text null rather than being left out, and the
        // request is built anyway.
        assertEquals("null", check.header("apiToken"));
    }

    @Test
    public void theCurrentVersionIsNotOffered() {
        init("edu-cloud-current");
        Object[] result = check().get(0);
        assertEquals(true, result[0]);
        assertEquals("已是最新版本", result[1]);
        assertNull(result[2]);
    }

    @Test
    public void aPackageWhoseMd5DiffersEndsInOnError() {
        init("edu-cloud-android");
        UpgradeInfo info = (UpgradeInfo) check().get(0)[2];
        assertNotNull(info);
        // The server now sends other bytes for the package, so the download's md5 no longer
        // matches the released one.
        ota.alteredFiles.put("edu-cloud-1.1.0.apk", "not the package that was released".getBytes());
        final List<String> errors = new ArrayList<>();
        try {
            UpgradeSdk.download(new File(application.getCacheDir(), "upgrade").getPath(), "altered.apk", new UpgradeCallback() {
                @Override
                public void onProgress(int progress, long downloaded, long length) {
                }

                @Override
                public void onSuccess(String path) {
                    errors.add("success " + path);
                }

                @Override
                public void onError(String message) {
                    errors.add(message);
                }
            });
            assertTrue(Wait.until(() -> !errors.isEmpty()));
        } finally {
            // Cleared in finally so the altered package does not reach later tests.
            ota.alteredFiles.clear();
        }
        assertEquals("文件被篡改", errors.get(0));
    }

    @Test
    public void aDeviceIsRegisteredOnceAndATokenPastItsExpiryIsFetchedAgain() {
        init("edu-cloud-android");
        int tokens = ota.tokensIssued.size();
        check();
        check();
        // Two checks issue only one token, since the second reuses the first check's token.
        assertEquals(tokens + 1, ota.tokensIssued.size());
        String deviceNum = UpgradeSdk.getDeviceInfo(application);
        assertTrue(Wait.until(() -> ota.devices.containsKey("edu-cloud-android/" + deviceNum)));
        assertTrue(PreferenceStore.getInstance().getBoolean(UpgradeConfig.KEY_UPLOADED_DEVICE_INFO));

        // Two hours on, the token's lifetime (7200 s) has passed.
        UpgradeConfig.tokenReceivedTime -= 7200 * 1000L;
        // Moving the receipt time back 7200 s makes the token look expired, so this check fetches
        // a new one: tokens + 2.
        Object[] result = check().get(0);
        assertEquals(tokens + 2, ota.tokensIssued.size());
        assertEquals(true, result[0]);
        assertNotNull(result[2]);
    }
}
