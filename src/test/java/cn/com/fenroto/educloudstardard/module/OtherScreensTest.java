/*
 * Drives the app's other screens under Robolectric: the splash (LoadingActivity) with its
 * permission check and timed hand-off, the guide fed from the gateway's image list, the secondary
 * web page with its error overlay and audio recording, and the image preview. Tests chain screens
 * by building each next activity from the Intent that the previous one started, so extras such as
 * the url travel as they would in the app. The main looper's clock moves only when a test calls
 * idleFor, so delayed starts fire only when the test lets time pass. Results that come later are
 * awaited through Wait.until.
 */
package cn.com.fenroto.educloudstardard.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import com.karumi.dexter.DexterActivity;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

import app.cloud.util.ApiClient;
import app.cloud.util.JsBridge;
import app.cloud.util.PrefsHelper;
import standin.Gateway;
import standin.StandInServer;
import testsupport.Screens;
import testsupport.Wait;

/** The loading, secondary page, image preview and guide screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the tests then grant only what their case needs, for example only
        // the two storage permissions in the denial test.
        Screens.reset();
    }

    @Test
    public void theSplashGoesThroughTheGuideToTheMainPageWithTheUrlAndBackSkipsTheWait() {
        // With every permission granted, no denial path is taken and the splash goes on to its
        // timed start.
        Screens.grantAll();
        // The url extra given to the splash is expected to reach MainActivity unchanged, by way of
        // the guide.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("url", "http://portal.example/notice/1")).setup().get();
        // Nothing is started at once: the next screen only appears after the looper's clock moves
        // on.
        assertTrue(shadowOf(loading).peekNextStartedActivity() == null);
        // Advancing the main looper's clock by 1000 ms lets the delayed hand-off to the guide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        // The guide is built from the splash's own Intent so that the url extra comes with it.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        // The guide's main layout is shown only once its image list has loaded, which is why the
        // check waits; the default list gives two pager pages.
        assertTrue(Wait.until(() -> guide.mRlMain.getVisibility() == View.VISIBLE));
        assertEquals(2, guide.mVp.getAdapter().getCount());
        // Skipping goes straight to MainActivity and forwards the url that the splash received.
        guide.findViewById(cn.com.fenroto.szeducloudstardard.R.id.tv_skip).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("http://portal.example/notice/1", main.getStringExtra("url"));
        assertTrue(guide.isFinishing());

        // A second splash without a url: pressing back starts MainActivity before the looper is
        // advanced, so both the timed wait and the guide are skipped.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionShowsTheSettingsDialogWhoseCancelFinishes() {
        Screens.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The first two results are 0 (PackageManager.PERMISSION_GRANTED) and the last two -1
        // (PERMISSION_DENIED); the denial makes the splash start the settings dialog holder for a
        // result.
        loading.onRequestPermissionsResult(10001, loading.requiredPermissions, new int[]{0, 0, -1, -1});
        Intent settings = shadowOf(loading).getNextStartedActivityForResult().intent;
        // Building the holder from that Intent is what shows the settings dialog, which is then
        // read back as the latest dialog.
        AppSettingsDialogHolderActivity holder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要权限", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("去设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", cancel.getText().toString());
        cancel.performClick();
        // Idling after the cancel click lets the dialog's dismissal run, which finishes the
        // holder.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holder.isFinishing());
        // The holder's result is handed back to the splash by hand, as the system would do on
        // return; after a cancel the splash finishes.
        shadowOf(loading).receiveResult(settings, shadowOf(holder).getResultCode(), shadowOf(holder).getResultIntent());
        assertTrue(loading.isFinishing());

        // 去设置: the user grants the permissions there and comes back, and the splash goes on
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        again.onRequestPermissionsResult(10001, again.requiredPermissions, new int[]{0, 0, -1, -1});
        Intent toSettings = shadowOf(again).getNextStartedActivityForResult().intent;
        AppSettingsDialogHolderActivity settingsHolder = Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, toSettings).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Permissions are granted while settings is open and before the results travel back, so
        // the splash finds them granted when control returns to it.
        Screens.grantAll();
        // Settings answers RESULT_CANCELED with no data; the holder then passes its own result on
        // to the splash in the next line.
        shadowOf(settingsHolder).receiveResult(shadowOf(settingsHolder).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(again).receiveResult(toSettings, shadowOf(settingsHolder).getResultCode(), shadowOf(settingsHolder).getResultIntent());
        // With the permissions now granted, the splash stays open and goes on with its timed
        // hand-off to the guide.
        assertFalse(again.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(GuideActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSecondaryPageShowsItsTitleAndUrlAndItsErrorReloads() {
        Screens.grantAll();
        MainActivity main = Screens.main();
        // The page asks the bridge to open a secondary page with a title and a url; MainActivity
        // starts CombWebActivity with both.
        Screens.bridge(main.mWebView).openWeb("课程表", "http://portal.example/timetable");
        CombWebActivity web = Robolectric.buildActivity(CombWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("课程表", web.mTvTitle.getText().toString());
        assertEquals("http://portal.example/timetable", shadowOf(web.webView).getLastLoadedUrl());

        // A page title of 404 Not Found counts as a load error and shows the error group.
        shadowOf(web.webView).getWebChromeClient().onReceivedTitle(web.webView, "404 Not Found");
        assertEquals(View.VISIBLE, web.mGroup.getVisibility());
        // The error text carries a ClickableSpan; clicking its first span hides the error group
        // and reloads the WebView exactly once.
        android.text.Spanned error = (android.text.Spanned) web.mTvError.getText();
        error.getSpans(0, error.length(), android.text.style.ClickableSpan.class)[0].onClick(web.mTvError);
        assertEquals(View.GONE, web.mGroup.getVisibility());
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());

        // The close icon finishes the secondary page.
        web.findViewById(cn.com.fenroto.szeducloudstardard.R.id.iv_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theSecondaryPageRecordsAudioAndSendsItAsBase64() throws Exception {
        // the record permission was denied once before
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        // Each read of size 16-bit samples sleeps size/16 ms, a pace of 16000 samples a second;
        // for example, a read of 1600 samples takes 100 ms.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        CombWebActivity web = Robolectric.buildActivity(CombWebActivity.class,
                new Intent().putExtra("title", "朗读").putExtra("url", "http://portal.example/read")).setup().get();
        // The recording start goes through Dexter, which opens its own activity to ask for
        // RECORD_AUDIO.
        web.startAudioRecord();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
        // Idling lets the Dexter activity issue its permission request, which is then read back
        // from its shadow.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(dexter).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Granting first keeps the system's permission state in line with the granted result that
        // is passed next.
        Screens.grantAll();
        dexter.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Wait.until(() -> web.recording));
        // At the provider's pace, 200 ms gives the recorder about 3200 samples of audio.
        Thread.sleep(200);
        web.stopAudioRecord();
        // The recorder's thread has ended: its answer waits for the main thread, which alone may touch the page.
        assertFalse(String.valueOf(shadowOf(web.webView).getLastLoadedUrl()).startsWith("javascript:callbackAudioFileData"));
        // The answer is a javascript: url that calls callbackAudioFileData with the recording as a
        // single-quoted Base64 argument.
        assertTrue(Wait.until(() -> String.valueOf(shadowOf(web.webView).getLastLoadedUrl()).startsWith("javascript:callbackAudioFileData('UklG")));
        String url = shadowOf(web.webView).getLastLoadedUrl();
        // The text between the first and the last quote is decoded with NO_WRAP; bytes 8 to 11 of
        // a WAV file's RIFF header read WAVE.
        byte[] wav = Base64.decode(url.substring(url.indexOf('\'') + 1, url.lastIndexOf('\'')), Base64.NO_WRAP);
        assertEquals("WAVE", new String(wav, 8, 4));
    }

    @Test
    public void thePreviewShowsEveryImageFromTheActiveOneAndATapCloses() {
        Screens.grantAll();
        MainActivity main = Screens.main();
        // activeIndex 1 picks the second of the two urls as the image shown first.
        Screens.bridge(main.mWebView).previewImages("{\"activeIndex\":1,\"urls\":[\"http://gateway.example/files/guide1.png\",\"http://gateway.example/files/guide2.png\"]}");
        ImageActivity preview = Robolectric.buildActivity(ImageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, preview.mVp.getAdapter().getCount());
        assertEquals(1, preview.mVp.getCurrentItem());
        // mFragments holds one fragment per url in order, so index 1 is the active image.
        ImageFragment shown = preview.mFragments.get(1);
        assertEquals("http://gateway.example/files/guide2.png", shown.image.url);
        // A tap on the image view closes the preview.
        shown.mPiv.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void theGuideGoesToTheMainPageWhenNoneIsConfiguredTheRequestFailsOrItWasShown() throws Exception {
        // alteredLists replaces the list the gateway returns for the android key; each case clears
        // it in finally, so the next case gets the default list even when an assertion fails.
        Gateway gateway = StandInServer.start().backend("gateway.example");
        gateway.alteredLists.put("android", "[]");
        try {
            // An empty list leaves nothing to show, so the guide finishes and opens MainActivity.
            GuideActivity empty = Robolectric.buildActivity(GuideActivity.class).setup().get();
            assertTrue(Wait.until(empty::isFinishing));
            assertEquals(MainActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        } finally {
            gateway.alteredLists.clear();
        }
        // A reply that is not JSON ends the guide without its layout ever being shown.
        gateway.alteredLists.put("android", "not json");
        try {
            GuideActivity failed = Robolectric.buildActivity(GuideActivity.class).setup().get();
            assertTrue(Wait.until(failed::isFinishing));
            assertFalse(failed.mRlMain.getVisibility() == View.VISIBLE);
        } finally {
            gateway.alteredLists.clear();
        }
        // With the default list the first guide shows its layout, and a second guide for the same
        // list finishes without showing it.
        GuideActivity first = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(Wait.until(() -> first.mRlMain.getVisibility() == View.VISIBLE));
        GuideActivity second = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(Wait.until(second::isFinishing));
        assertFalse(second.mRlMain.getVisibility() == View.VISIBLE);
        // the gateway replaces an image: the list kept is the new one
        gateway.alteredLists.put("android", "[{\"fileUrl\":\"http://gateway.example/files/guide3.png\"}]");
        try {
            // Here the check is on storage: after the new list, the guide_images preference holds
            // the new image.
            GuideActivity replaced = Robolectric.buildActivity(GuideActivity.class).setup().get();
            assertTrue(Wait.until(replaced::isFinishing));
        } finally {
            gateway.alteredLists.clear();
        }
        assertTrue(PrefsHelper.getString(RuntimeEnvironment.getApplication(), PrefsHelper.PREFS_NAME, "guide_images", "").contains("guide3.png"));
    }
}
