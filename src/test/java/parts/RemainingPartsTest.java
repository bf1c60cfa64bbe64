/*
 * Robolectric tests that each drive one piece of the app and check what it visibly does: a camera
 * frame through the FaceUnity render path, a stored URL string, parcel round trips, the
 * saved-state controller, the progress presenter and the chrome client, the JS bridge, the
 * generated Glide API and the dimens generator. The tests share only the application context.
 * Tests whose work lands on the main looper advance that looper themselves, through idle, idleFor
 * or Wait.until, before they assert.
 */
package parts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.core.entity.AppConfigEntity;
import com.core.entity.BasicUrlsEntity;
import com.core.entity.GingerEndpointsEntity;
import com.core.entity.LoggerEndpointsEntity;
import com.netease.nim.uikit.support.glide.GlideApp;
import com.pribetia.sdk.bztwebview.remotewebview.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import app.dimen.DimenGenerator;
import app.jsbridge.JsBridge;
import app.progress.ProgressPresenter;
import app.webchrome.ProgressChromeClient;
import c.A.SavedStateRegistry;
import c.A.SavedStateRegistryController;
import c.A.SavedStateRegistryOwner;
import g.faceunity.FaceUnityCore;
import g.faceunity.FaceUnityRenderRunnable;
import g.parcel.AppConfigEntityCreator;
import g.parcel.BasicUrlsEntityCreator;
import g.prefs.BasicUrlsStore;
import sdk.model.ParcelableData;
import sdk.widget.ProgressView;
import testsupport.Wait;

/**
 * Native graphics mode makes Canvas drawing give real pixels, which the progress test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemainingPartsTest {

    /**
     * The application Robolectric builds for the test, used as context by the core, the store and
     * the bridge.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void aFrameGoesThroughTheRenderPathAndReleasesTheLatch() throws Exception {
        // The test waits on the latch passed in and relies on the render runnable to count it
        // down; await has no timeout, so if the count-down never happens the test hangs.
        FaceUnityCore core = FaceUnityCore.create(app);
        // A 4:2:0 frame of 16 x 8 pixels takes width*height*3/2 bytes: 128 luma plus 64 chroma,
        // 192 in all.
        byte[] frame = new byte[16 * 8 * 3 / 2];
        // Filled with a known value so the end of the test can check that rendering left the bytes
        // as they were.
        Arrays.fill(frame, (byte) 7);
        CountDownLatch latch = new CountDownLatch(1);
        // Posted to the core's own handler, so the render and the count-down run off the test
        // thread.
        core.handler.post(new FaceUnityRenderRunnable(core, 16, 8, FaceUnityCore.ImageFormat.I420, frame, latch));
        latch.await();
        assertEquals(16, FaceUnityCore.getWidth(core));
        assertEquals(1, FaceUnityCore.getFrameId(core));

        CountDownLatch resized = new CountDownLatch(1);
        // The second frame is 32 x 16 in NV21, 32*16*3/2 = 768 bytes, so this post exercises a
        // change of size and format.
        core.handler.post(new FaceUnityRenderRunnable(core, 32, 16, FaceUnityCore.ImageFormat.NV21, new byte[32 * 16 * 3 / 2], resized));
        resized.await();
        // The first frame was 8 high, so a height of 16 shows the core took the second frame's
        // size.
        assertEquals(16, FaceUnityCore.getHeight(core));
        // A new size sets the core up again, so the frame ids start over.
        assertEquals(1, FaceUnityCore.getFrameId(core));
        // The faceunity renderer used here returns without drawing, so the first buffer must still
        // hold only 7s.
        byte[] unchanged = new byte[frame.length];
        Arrays.fill(unchanged, (byte) 7);
        assertArrayEquals(unchanged, frame);
    }

    @Test
    public void basicUrlsAreStoredAndReadBack() {
        // The same JSON string must come back unchanged through a second getInstance call; the
        // store is not expected to parse or reshape it.
        BasicUrlsStore.getInstance(app).setBasicUrls("{\"ginger\":[\"wss://evaluation.example\"]}");
        assertEquals("{\"ginger\":[\"wss://evaluation.example\"]}", BasicUrlsStore.getInstance(app).getBasicUrls());
    }

    /**
     * Writes the entity to a fresh parcel, then rewinds to position 0 so the creator reads from
     * the start; without setDataPosition the read would begin past the written data. The parcel is
     * recycled before returning, so the copy must not depend on it.
     */
    private static <T extends Parcelable> T roundTrip(T entity, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        entity.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    @Test
    public void eachCreatorRoundTripsItsEntity() {
        // The entity writes logEnabled as an int, 1 for true, and the creator must turn that back
        // into true.
        AppConfigEntity config = roundTrip(new AppConfigEntity("key-1", "cloud", true), new AppConfigEntityCreator());
        assertEquals("key-1", config.appKey);
        assertTrue(config.logEnabled);
        // BasicUrlsEntity nests two parcelables, so this also checks how the nested entities write
        // and read themselves, including the order of the two URLs.
        BasicUrlsEntity urls = roundTrip(new BasicUrlsEntity(new GingerEndpointsEntity(Arrays.asList("wss://a.example", "wss://b.example")),
                new LoggerEndpointsEntity("https://log.example/upload")), new BasicUrlsEntityCreator());
        assertEquals(Arrays.asList("wss://a.example", "wss://b.example"), urls.ginger.urls);
        assertEquals("https://log.example/upload", urls.logger.uploadUrl);
        Bundle data = new Bundle();
        data.putString("lesson", "7");
        // The cast to a typed creator is unchecked, hence the suppression.
        @SuppressWarnings("unchecked")
        ParcelableData copy = roundTrip(new ParcelableData(data), (Parcelable.Creator<ParcelableData>) ParcelableData.CREATOR);
        assertEquals("7", copy.data.getString("lesson"));
    }

    /** An owner of saved state, as an activity is. */
    static final class Owner implements SavedStateRegistryOwner {
        /**
         * createUnsafe leaves out the main-thread checks. The registry starts in INITIALIZED, and
         * the test later moves it to CREATED to show that a late restore is refused.
         */
        final LifecycleRegistry lifecycle = LifecycleRegistry.createUnsafe(this);
        /**
         * Each owner gets its own controller and registry, so state passes between the two owners
         * only through the Bundle that is saved and restored.
         */
        final SavedStateRegistryController controller = SavedStateRegistryController.create(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @NonNull
        @Override
        public SavedStateRegistry getSavedStateRegistry() {
            return controller.getSavedStateRegistry();
        }
    }

    @Test
    public void theControllerRestoresASavedBundleAndRefusesALateCall() {
        Owner first = new Owner();
        // A null bundle restores nothing, as for an owner created fresh.
        first.controller.performRestore(null);
        Bundle lesson = new Bundle();
        lesson.putInt("page", 3);
        // The provider runs when state is saved, so at performSave the key "lesson" carries page
        // 3.
        first.getSavedStateRegistry().registerSavedStateProvider("lesson", () -> lesson);
        Bundle saved = new Bundle();
        first.controller.performSave(saved);

        Owner second = new Owner();
        // The restore happens before ON_CREATE, while this owner's lifecycle is still INITIALIZED.
        second.controller.performRestore(saved);
        second.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        // Restored state is handed out once: the first consume gives page 3, and a second one for
        // the same key gives null.
        assertEquals(3, second.getSavedStateRegistry().consumeRestoredStateForKey("lesson").getInt("page"));
        assertNull(second.getSavedStateRegistry().consumeRestoredStateForKey("lesson"));
        try {
            // The lifecycle is now CREATED, so a second restore must throw with the message below;
            // fail() flags the case where it does not.
            second.controller.performRestore(saved);
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Restarter must be created only during owner's initialization stage", e.getMessage());
        }
    }

    @Test
    public void theProgressListenersMoveTheViewAndFinishIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressView bar = new ProgressView(activity);
        activity.setContentView(bar);
        ProgressPresenter presenter = new ProgressPresenter();
        // The presenter gets the view straight through its field, with no attach step.
        presenter.view = bar;
        // 50 is halfway. idleFor 300 ms lets the posted or animated update finish, and lets the
        // laid-out bar get its size, before it is drawn.
        presenter.dispatchProgress(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        // At 50 the fill ends at the middle, so on the top row the pixel 2 to the left of centre
        // is the opaque fill 0xff1e88e5 and the pixel 2 to the right is still transparent 0; for a
        // bar 1080 wide, columns 538 and 542.
        assertEquals(0xff1e88e5, drawn.getPixel(bar.getWidth() / 2 - 2, 0));
        assertEquals(0, drawn.getPixel(bar.getWidth() / 2 + 2, 0));
        assertEquals(View.VISIBLE, bar.getVisibility());
        // At 100 the presenter finishes the bar, which must be GONE once the looper has run.
        presenter.dispatchProgress(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void theChromeClientsTitleAndProgressReachTheWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressWebView web = new ProgressWebView(activity);
        List<String> calls = new ArrayList<>();
        // Only method and params are kept from each call the web view hands to its callback.
        web.setWebViewCallBack((context, level, method, params, view) -> calls.add(method + " " + params));
        List<Object> progress = new ArrayList<>();
        // The progress values the client sends arrive in each message's obj on the main looper.
        ProgressChromeClient client = new ProgressChromeClient(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                progress.add(msg.obj);
            }
        });
        client.onReceivedTitle(web, "第三课");
        // A received title must become exactly one bzt_webview_update_title call whose JSON params
        // carry the title under bzt_webview_update_title_params_title.
        assertEquals(Arrays.asList("bzt_webview_update_title {\"bzt_webview_update_title_params_title\":\"第三课\"}"), calls);
        client.onProgressChanged(web, 3);
        client.onProgressChanged(web, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Progress 3 must be reported as 10 and 100 as 100; the messages are counted only after
        // the looper runs.
        assertEquals(Arrays.asList(10, 100), progress);
    }

    @Test
    public void aPostedBridgeCallReachesTheCallbackAndNoneIsHandedOnWithout() {
        JsBridge bridge = new JsBridge(app);
        List<String> handled = new ArrayList<>();
        // This is posted before any callback is set. After the looper runs it must be dropped
        // rather than held for the callback set next, or handled would also contain a share entry.
        bridge.post("share", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        bridge.setCallback((context, name, body) -> handled.add(name + " " + body));
        bridge.post("openLesson", "{\"id\":7}");
        // post only schedules the call, so handled stays empty until the main looper runs.
        assertTrue(handled.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("openLesson {\"id\":7}"), handled);
    }

    @Test
    public void theGeneratedGlideApiLoadsAnImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        GlideApp.with(activity).load("http://gateway.example/files/guide1.png").override(60, 40).into(view);
        // The load finishes off the main thread, so Wait.until turns the looper for up to 15
        // seconds until the view shows a bitmap that override made 60 wide.
        assertTrue(Wait.until(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 60));
    }

    @Test
    public void theDimensToolWritesItsFiles() throws Exception {
        // The generator writes under user.dir, so the test points it at a temp directory and
        // restores the old value in finally; without that, later tests in the same JVM would see
        // the changed directory and locale.
        String dir = System.getProperty("user.dir");
        File out = Files.createTempDirectory("dimens").toFile();
        System.setProperty("user.dir", out.getPath());
        // Kept so that finally can restore it. Under GERMANY, 360 formats as 360,00, which the
        // file checked below must not contain.
        Locale locale = Locale.getDefault();
        // on a machine with a comma decimal, run twice in one process
        Locale.setDefault(Locale.GERMANY);
        try {
            DimenGenerator.main(new String[0]);
            DimenGenerator.main(new String[0]);
        } finally {
            System.setProperty("user.dir", dir);
            Locale.setDefault(locale);
        }
        File res = new File(out, "multiscreen/src/main/res");
        String sw360 = new String(Files.readAllBytes(new File(res, "values-sw360dp/dimens_base.xml").toPath()));
        // The file is the message if the assertion fails. The expected line needs a dot and two
        // decimal places despite the German locale.
        assertTrue(sw360, sw360.contains("<dimen name=\"dp_375\">360.00dp</dimen>"));
        // The default values folder must be written too, and no sw187dp folder may be written.
        assertTrue(new File(res, "values/dimens_base.xml").isFile());
        assertFalse(new File(res, "values-sw187dp").exists());
    }
}
