/*
 * Exercises the picture SDK's actions under Robolectric with native graphics. Most flows run the
 * same way: PicCommand.handleAction or choosePic on a caller activity starts DataActivity,
 * DataActivity starts a camera, picker, crop, scanner or file-chooser page for a result, the test
 * answers that request with receiveResult, and the SDK passes its answer to results through the
 * callback. Without granted permissions the start goes to RequestActivity instead. Other tests
 * drive the image compressor, the notification settings helper, file downloads and DownloadService
 * directly, comparing downloaded bytes with files under StandInServer.DATA.
 */
package com.pribetia.picsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.pribetia.picsdk.constants.MainConstants;
import com.pribetia.picsdk.main.ActionCommon;
import com.pribetia.picsdk.main.PicCommand;
import com.pribetia.picsdk.service.DownloadService;
import com.pribetia.picsdk.utils.ImgCompressUtils;
import com.pribetia.picsdk.utils.NotificationChannelCreateUtils;
import com.pribetia.picsdk.view.activity.DataActivity;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import g.k.a.a.RequestActivity;
import lib.picker.core.PickerActivity;
import standin.StandInServer;
import testsupport.NotificationTitles;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicCommandTest {

    /**
     * A thread-safe list, since the callback may add to it off the test thread while Wait.until
     * polls it.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private Application app;
    private AppCompatActivity caller;

    /**
     * Marks external storage as mounted before any action runs; caller goes through setup, so it
     * is created, started and resumed like a shown screen.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Grants the storage, camera and internet permissions the actions ask for; without this call a
     * flow stops at the permission request, as the denial test shows.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.INTERNET);
    }

    private DataActivity dataActivity() {
        // Takes, and so consumes, the caller's next started activity, checks that it is
        // DataActivity, and builds DataActivity from that very intent so it sees the extras the
        // SDK put there.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(DataActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DataActivity.class, intent).setup().get();
    }

    private static Intent requested(Activity activity, String className) {
        // Peeks first so the target can be checked without consuming the request, then consumes
        // it; a null className skips the check for implicit intents such as the camera or the
        // document chooser, which name no component.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        if (className != null) {
            assertEquals(className, intent.getComponent().getClassName());
        }
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static File image(File file, int color) throws Exception {
        // Saves a 40x30 picture of one colour as PNG at quality 100; different colours give
        // different bytes, so a test can tell which write a result came from.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** uCrop's page writes the crop to the output the SDK chose and answers OK. */
    private void crop(DataActivity data) throws Exception {
        Intent cropIntent = requested(data, "com.yalantis.ucrop.UCropActivity");
        // Writes a green picture over the current file before answering, so a result read after
        // the crop must match that picture.
        image(data.currentImageFile, 0xff00ff00);
        shadowOf(data).receiveResult(cropIntent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(data.currentImageFile)));
    }

    /**
     * The Base64 string must decode to exactly the bytes on disk after the crop, and DataActivity
     * must be finishing once it has answered.
     */
    @Test
    public void aTakenPhotoIsCroppedCompressedAndReturnedAsBase64() throws Exception {
        grantAll();
        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.BASE_64, caller, results::add);
        DataActivity data = dataActivity();
        Intent camera = requested(data, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a content Uri to write to, not a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Plays the camera: it writes a red picture to data.currentImageFile and answers OK with
        // no data intent, after which the flow moves to the crop page.
        image(data.currentImageFile, 0xffff0000);
        shadowOf(data).receiveResult(camera, Activity.RESULT_OK, null);
        crop(data);
        assertTrue(Wait.until(() -> !results.isEmpty()));
        assertArrayEquals(Files.readAllBytes(data.currentImageFile.toPath()), Base64.decode((String) results.get(0), Base64.DEFAULT));
        assertTrue(data.isFinishing());
    }

    @Test
    public void anEditedPictureIsReturnedAsAFile() throws Exception {
        grantAll();
        PicCommand.getInstance().handleAction(PicCommand.EDIT_PIC_ACTION, PicCommand.FILE_TYPE, caller, results::add);
        DataActivity data = dataActivity();
        // The picker answers with a Uri list under the extra "lib.picker.core.result"; a single
        // chosen file leads on to the crop page.
        Intent picker = requested(data, PickerActivity.class.getName());
        File chosen = image(new File(app.getCacheDir(), "chosen.png"), 0xff0000ff);
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(chosen)));
        shadowOf(data).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("lib.picker.core.result", uris));
        crop(data);
        assertTrue(Wait.until(() -> !results.isEmpty()));
        // FILE_TYPE answers with a File equal to the one the crop wrote.
        assertEquals(data.currentImageFile, results.get(0));
    }

    @Test
    public void severalChosenPicturesAreCompressedAndReturnedAsPaths() throws Exception {
        grantAll();
        // Allows up to 3 pictures, and the picker receives that limit as maxSelectable.
        PicCommand.getInstance().choosePic(caller, 3, PicCommand.PATH_TYPE, results::add);
        DataActivity data = dataActivity();
        Intent picker = requested(data, PickerActivity.class.getName());
        assertEquals(3, picker.getIntExtra("maxSelectable", 0));
        // a photo above the SDK's 200 KB is compressed to a JPEG of the same size; a small one passes as it is
        Bitmap noise = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        // Seeded random colours on every pixel leave PNG little to compress, so 600x400 pixels
        // give a file above 200 * 1024 = 204800 bytes.
        Random random = new Random(7);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 600; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        File a = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(a)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(a.length() > 200 * 1024);
        File b = image(new File(app.getCacheDir(), "b.png"), 0xff00ff00);
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)));
        shadowOf(data).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("lib.picker.core.result", uris));
        assertTrue(Wait.until(() -> !results.isEmpty()));
        // PATH_TYPE answers with one list of path strings, one per chosen picture, in an order the
        // test does not rely on.
        List<?> paths = (List<?>) results.get(0);
        assertEquals(2, paths.size());
        assertTrue(paths.contains(b.getAbsolutePath()));
        // Picks whichever path is not b's, which is the compressed one.
        File compressed = new File((String) paths.get(paths.get(0).equals(b.getAbsolutePath()) ? 1 : 0));
        assertTrue(compressed.getName().endsWith(".jpg") && compressed.length() < a.length());
        // Decodes only the bounds, which is enough to check that compression kept the width of
        // 600.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), size);
        assertEquals(600, size.outWidth);
    }

    @Test
    public void aScannedCodeIsReturnedAsItsText() {
        grantAll();
        PicCommand.getInstance().handleAction(PicCommand.SWEEP_CODE_ACTION, PicCommand.BYTEARRAY_TYPE, caller, results::add);
        DataActivity data = dataActivity();
        // The scanner's text comes back in the "result" extra and is passed on as that same
        // string, even though BYTEARRAY_TYPE was requested.
        Intent scanner = requested(data, "com.xys.libzxing.zxing.activity.CaptureActivity");
        shadowOf(data).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", "https://edu.example/sign-in/7"));
        assertEquals("https://edu.example/sign-in/7", results.get(0));

        // The caller is recreated: the next scan starts from the new activity.
        caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PicCommand.getInstance().handleAction(PicCommand.SWEEP_CODE_ACTION, PicCommand.BYTEARRAY_TYPE, caller, results::add);
        // ActionCommon is a shared instance; its scan helper must take the new caller instead of
        // keeping the first one.
        assertSame(caller, ActionCommon.getInstance().sweepCodeCommon.context);
    }

    @Test
    public void aChosenFileOfTheGivenTypesIsReturnedAsBytes() throws Exception {
        grantAll();
        // The MIME types reach the chooser as EXTRA_MIME_TYPES, and the chosen Uri's content comes
        // back as a byte array.
        PicCommand.getInstance().handleAction(PicCommand.CHOOSE_FILE_ACTION, new String[]{"application/pdf"}, caller, results::add);
        DataActivity data = dataActivity();
        Intent chooser = requested(data, null);
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertArrayEquals(new String[]{"application/pdf"}, chooser.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        File doc = new File(app.getCacheDir(), "homework.pdf");
        Files.write(doc.toPath(), "%PDF-1.4 homework".getBytes());
        shadowOf(data).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertArrayEquals("%PDF-1.4 homework".getBytes(), (byte[]) results.get(0));
        assertTrue(data.isFinishing());

        // Without types, any file may be chosen.
        PicCommand.getInstance().handleAction(PicCommand.CHOOSE_FILE_ACTION, null, caller, results::add);
        // dataActivity() consumes the second DataActivity start, so this checks the new request
        // and not the first.
        assertFalse(requested(dataActivity(), null).hasExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void aBatchIsAnsweredAsAListOfItsOwnFilesWhateverItsSize() throws Exception {
        // Calls the compressor directly with one small picture per batch; each answer must be a
        // list holding that batch's own File, so the second answer holds b and not the first
        // batch's a.
        ImgCompressUtils compress = new ImgCompressUtils(app);
        File a = image(new File(app.getCacheDir(), "a.png"), 0xff0000ff);
        File b = image(new File(app.getCacheDir(), "b.png"), 0xff00ff00);
        compress.compressImg(Arrays.asList(a), results::add);
        assertTrue(Wait.until(() -> results.size() == 1));
        assertEquals(Arrays.asList(a), results.get(0));
        compress.compressImg(Arrays.asList(b), results::add);
        assertTrue(Wait.until(() -> results.size() == 2));
        assertEquals(Arrays.asList(b), results.get(1));
    }

    @Test
    public void turnedOffNotificationsOpenTheirSettings() {
        // With the app's notifications turned off, openNotification must open the app's
        // notification settings page.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        NotificationChannelCreateUtils.openNotification(app);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void aDownloadWritesTheFileAndReportsItsPath() throws Exception {
        grantAll();
        Map<String, String> params = new HashMap<>();
        // The saved name comes from fileName, not from the URL's last segment, so guide2.png is
        // stored as guide.png.
        params.put("fileUrl", "http://gateway.example/files/guide2.png");
        params.put("fileName", "guide.png");
        PicCommand.getInstance().handleAction(PicCommand.DOWNLOAD_FILE_ACTION, params, caller, results::add);
        DataActivity data = dataActivity();
        assertTrue(Wait.until(() -> !results.isEmpty()));
        File saved = new File((String) results.get(0));
        assertEquals("guide.png", saved.getName());
        assertArrayEquals(Files.readAllBytes(new File(StandInServer.DATA, "gateway/files/guide2.png").toPath()), Files.readAllBytes(saved.toPath()));
        // DataActivity finishes only after the answer is sent, so it is polled.
        assertTrue(Wait.until(data::isFinishing));
    }

    @Test
    public void aDownloadThatTheServerRefusesIsToastedAndEnds() {
        grantAll();
        Map<String, String> params = new HashMap<>();
        // No file is kept for this path, so the request is refused with 404; the toast carries the
        // status and no result is delivered.
        params.put("fileUrl", "http://gateway.example/files/missing.png");
        params.put("fileName", "missing.png");
        PicCommand.getInstance().handleAction(PicCommand.DOWNLOAD_FILE_ACTION, params, caller, results::add);
        DataActivity data = dataActivity();
        assertTrue(Wait.until(data::isFinishing));
        assertTrue(Wait.until(() -> "下载失败！404 Not Found".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(results.isEmpty());
    }

    @Test
    @Config(shadows = NotificationTitles.class)
    public void theDownloadServiceFetchesThePackageOverHttpsWithItsNotifications() throws Exception {
        // NotificationTitles is added as a shadow for this test; its static TITLES and CANCELLED
        // lists outlive a single test, so they are cleared first.
        NotificationTitles.TITLES.clear();
        NotificationTitles.CANCELLED.clear();
        // With the package missing the stand-in answers 404: the service ends with nothing left or thrown.
        File zip = new File(StandInServer.DATA, "downloads/appupdator/www/android/aphone_teacher/teacher.zip");
        File aside = new File(zip.getPath() + ".aside");
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        // Errors on service threads would not fail the test on their own, so a default handler
        // gathers them; the finally block restores the old handler and the package file even when
        // the wait fails.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        assertTrue(zip.renameTo(aside));
        try {
            Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
            // The failed run counts as over once two notifications have been cancelled.
            assertTrue(Wait.until(() -> NotificationTitles.CANCELLED.size() == 2));
        } finally {
            assertTrue(aside.renameTo(zip));
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Arrays.asList(), uncaught);
        // No notification may stay posted after the failed run.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Started through the application, so the service's own intent can be taken back and
        // passed to buildService.
        app.startService(new Intent(app, DownloadService.class));
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(Wait.until(() -> NotificationTitles.TITLES.contains("下载成功")));
        // Titles repeat while progress updates come in; the LinkedHashSet keeps each title once,
        // in first-seen order, which must be start, progress, success.
        assertEquals(Arrays.asList("开始下载", "正在下载中..", "下载成功"), new ArrayList<>(new LinkedHashSet<>(NotificationTitles.TITLES)));
        // The saved newapp.zip must match the package byte for byte.
        assertArrayEquals(Files.readAllBytes(zip.toPath()),
                Files.readAllBytes(new File(MainConstants.DOWNLOAD_SAVE_PATH, "newapp.zip").toPath()));
    }

    @Test
    public void aDeniedPermissionEndsInTheToastAndNoActivity() {
        // No permissions are granted, so the action goes to RequestActivity, with the needed
        // permissions in its "permissions" extra.
        PicCommand.getInstance().handleAction(PicCommand.TAKE_PIC_ACTION, PicCommand.BASE_64, caller, results::add);
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), request.getComponent().getClassName());
        RequestActivity asking = Robolectric.buildActivity(RequestActivity.class, request).setup().get();
        // Answers the request with the third permission denied; a single denial is enough for the
        // toast.
        asking.onRequestPermissionsResult(1, request.getStringArrayExtra("permissions"),
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("请打开相应的权限", ShadowToast.getTextOfLatestToast());
        // Drains every activity started since, checking that none is DataActivity; implicit
        // intents without a component pass.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(started.getComponent() == null || !DataActivity.class.getName().equals(started.getComponent().getClassName()));
        }
        assertTrue(results.isEmpty());
    }

    @Test
    public void anUnknownActionIsRefused() {
        try {
            // 7 is not one of the action codes, so handleAction throws SecurityException; fail()
            // runs only if the call returns.
            PicCommand.getInstance().handleAction(7, PicCommand.PATH_TYPE, caller, results::add);
            fail();
        } catch (SecurityException e) {
            assertEquals("actionCode 不属于执行范围的值", e.getMessage());
        }
    }
}
