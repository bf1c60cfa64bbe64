/*
 * Runs several library pieces one at a time under Robolectric and prints what each did. Covered
 * are a frame render on a FaceUnityCore handler, a preference store and a parcel round trip, a
 * progress bar and a web view with its chrome client, and a JS bridge, a title bar and a Glide
 * request. The tests share no state except the application from RuntimeEnvironment.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.core.entity.LoggerEndpointsEntity;
import com.netease.nim.uikit.common.ui.widget.TitleBarView;
import com.netease.nim.uikit.support.glide.GlideApp;
import com.pribetia.sdk.bztwebview.remotewebview.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import app.jsbridge.JsBridge;
import app.progress.ProgressPresenter;
import app.webchrome.ProgressChromeClient;
import g.faceunity.FaceUnityCore;
import g.faceunity.FaceUnityRenderRunnable;
import g.parcel.LoggerEndpointsEntityCreator;
import g.prefs.BasicUrlsStore;
import sdk.widget.ProgressView;

/** README examples of the library pieces; each prints what it did. */
@RunWith(RobolectricTestRunner.class)
public class PartsExample {

    /**
     * Builds a fresh, fully set-up activity on each call, so each caller gets its own window.
     */
    private Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void faceUnity() throws Exception {
        FaceUnityCore core = FaceUnityCore.create(RuntimeEnvironment.getApplication());
        // The runnable receives the latch and counts it down; await() has no timeout and blocks
        // until it does.
        CountDownLatch done = new CountDownLatch(1);
        // An NV21 frame has a full-size luma plane plus half as many bytes of chroma: 640 × 480 ×
        // 3 / 2 = 460800 bytes.
        core.handler.post(new FaceUnityRenderRunnable(core, 640, 480, FaceUnityCore.ImageFormat.NV21, new byte[640 * 480 * 3 / 2], done));
        done.await();
        System.out.println("rendered a 640x480 NV21 frame; next frame id " + FaceUnityCore.getFrameId(core));
    }

    @Test
    public void prefsAndParcels() {
        BasicUrlsStore.getInstance(RuntimeEnvironment.getApplication()).setBasicUrls("wss://evaluation.example");
        // getInstance is called again, so the value comes back through the store rather than
        // through the object that wrote it.
        System.out.println("basic_urls: " + BasicUrlsStore.getInstance(RuntimeEnvironment.getApplication()).getBasicUrls());
        Parcel parcel = Parcel.obtain();
        new LoggerEndpointsEntity("https://log.example/upload").writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end; rewinding to 0 lets the creator read
        // the fields from the start.
        parcel.setDataPosition(0);
        System.out.println("logger endpoint through a parcel: " + new LoggerEndpointsEntityCreator().createFromParcel(parcel).uploadUrl);
    }

    @Test
    public void progressAndWebChrome() {
        Activity activity = activity();
        ProgressView bar = new ProgressView(activity);
        activity.setContentView(bar);
        ProgressPresenter presenter = new ProgressPresenter();
        presenter.view = bar;
        presenter.dispatchProgress(100);
        // Advancing the main looper's clock by 300 ms runs work the presenter posted with a delay,
        // so the bar's visibility reflects the finished state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("progress view after 100: " + (bar.getVisibility() == android.view.View.GONE ? "finished, hidden" : "shown"));
        ProgressWebView web = new ProgressWebView(activity);
        web.setWebViewCallBack((context, level, method, params, view) -> System.out.println("web view callback: " + method + " " + params));
        // The chrome client is called directly with a title, the way a page load would report one,
        // and the registered web view callback prints what it receives.
        new ProgressChromeClient(new Handler(Looper.getMainLooper())).onReceivedTitle(web, "第三课");
    }

    @Test
    public void bridgeTitleBarAndGlide() {
        JsBridge bridge = new JsBridge(RuntimeEnvironment.getApplication());
        bridge.setCallback((context, name, body) -> System.out.println("bridge call: " + name + " " + body));
        bridge.post("openLesson", "{\"id\":7}");
        // The bridge callback runs only once the main looper has processed what post() queued.
        shadowOf(Looper.getMainLooper()).idle();
        TitleBarView bar = new TitleBarView(activity());
        bar.setTitle("聊天");
        System.out.println("title bar: " + bar.getTitle());
        // Only the request builder's class name is printed; no image is loaded.
        System.out.println("GlideApp request: " + GlideApp.with(activity()).load("http://gateway.example/files/guide1.png").getClass().getSimpleName());
    }
}
