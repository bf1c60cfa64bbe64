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
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.upgrade.callback.UpgradeCallback;
import app.upgrade.model.UpgradeInfo;
import app.upgrade.sdk.util.FileMd5Util;
import app.upgrade3.PreferenceStore;
import app.upgrade3.UpgradeConfig;
import app.upgrade3.UpgradeManager2;
import standin.OtaServer;
import standin.StandInServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static final String HOST = "http://172.30.0.8:5023";
    private static final String GATEWAY = "http://172.30.0.8:5020/gateway/ota-openapi";

    private OtaServer ota;
    private Application application;

    @Before
    public void setUp() throws Exception {
        ota = StandInServer.start().backend("172.30.0.8:5020");
        application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The SDK's singletons outlive the application that each test gets: start them afresh.
        UpgradeManager2.manager = null;
        PreferenceStore.instance = null;
        app.upgrade3.UpgradeManager.getInstance().uploaded = false;
        app.upgrade3.UpgradeManager.getInstance().deviceId = null;
        app.upgrade3.UpgradeManager.getInstance().notifier = null;
        if (app.upgrade3.UpgradeManager.getInstance().workThread != null) {
            app.upgrade3.UpgradeManager.getInstance().workThread.quit();
            app.upgrade3.UpgradeManager.getInstance().workThread = null;
        }
        UpgradeConfig.deviceId = "";
    }

    private void init(String appId) {
        UpgradeManager2.initWithCredentials(application, appId, "android", HOST, GATEWAY);
    }

    private List<Object[]> check() {
        final List<Object[]> results = new ArrayList<>();
        UpgradeManager2.check((success, message, info) -> results.add(new Object[]{success, message, info}));
        assertTrue(Wait.until(() -> !results.isEmpty()));
        return results;
    }

    private AlertDialog offer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UpgradeManager.checkUpdate(activity);
        assertTrue(Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloadedVerifiedAndOfferedForInstall() {
        init("edu-cloud-android");
        AlertDialog dialog = offer();
        assertEquals("1. 新增口语评测\n2. 修复已知问题", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(application.getExternalFilesDir(null), "upgrade/update_1.1.0.apk");
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        assertTrue(Wait.until(() -> {
            List<Notification> all = shadowOf(notifications).getAllNotifications();
            return !all.isEmpty() && "下载完成,点击安装!".equals(shadowOf(all.get(0)).getContentText());
        }));
        assertEquals(FileMd5Util.computeMd5(new File(StandInServer.DATA, "ota/files/edu-cloud-1.1.0.apk")), FileMd5Util.computeMd5(apk));
        assertNotNull(shadowOf(notifications).getAllNotifications().get(0).contentIntent);
        assertTrue(Wait.until(() -> ota.reports.size() > 0));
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
        ota.alteredFiles.put("edu-cloud-1.1.0.apk", "not the package that was released".getBytes());
        final List<String> errors = new ArrayList<>();
        try {
            UpgradeManager2.checkVersion(new File(application.getCacheDir(), "upgrade").getPath(), "altered.apk", new UpgradeCallback() {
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
        assertEquals(tokens + 1, ota.tokensIssued.size());
        String deviceNum = UpgradeManager2.getDeviceInfo(application);
        assertTrue(Wait.until(() -> ota.devices.containsKey("edu-cloud-android/" + deviceNum)));
        assertTrue(PreferenceStore.getInstance().getBoolean(UpgradeConfig.KEY_UPLOADED_DEVICE_INFO));

        // Two hours on, the token's lifetime (7200 s) has passed.
        UpgradeConfig.lastCheckTime -= 7200 * 1000L;
        Object[] result = check().get(0);
        assertEquals(tokens + 2, ota.tokensIssued.size());
        assertEquals(true, result[0]);
        assertNotNull(result[2]);
    }
}
