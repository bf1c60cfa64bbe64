package g.faceunity;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.faceunity.wrapper.faceunity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Renders beauty filters into camera frames on its own thread. setup loads the beauty
 * bundles of assets/faceunity into items; before each frame the items, their parameters and the
 * tracking state are brought up to date, then the frame is rendered in place.
 */
public class FaceUnityCore {

    public enum ImageFormat {
        I420, NV21
    }

    public interface OnResultListener {
        void onResult(FaceUnityCore faceUnity);
    }

    public static final String BUNDLE_DIR = "faceunity";

    /** The items the renderer draws with. */
    private static int[] items = new int[0];

    public final Context context;
    public final Handler handler;
    public final OnResultListener sizeListener;

    private int width;
    private int height;
    private int frameId;
    private int[] loadedItems = new int[0];
    private boolean itemsChanged;
    /**
     * Insertion order is the order in which fuItemSetParam applies the parameters to each item.
     */
    private final Map<String, Double> params = new LinkedHashMap<>();
    private boolean paramsChanged;
    private int maxFaces = 1;
    /**
     * Starts true so the first updateState applies maxFaces.
     */
    private boolean stateChanged = true;

    /**
     * @param handler      the render thread's handler
     * @param sizeListener told when the frame size changes, or null
     */
    public FaceUnityCore(Context context, Handler handler, OnResultListener sizeListener) {
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.sizeListener = sizeListener;
        params.put("blur_level", 6.0);
        params.put("color_level", 0.2);
        params.put("red_level", 0.5);
    }

    /** Makes a core with a render thread of its own and sets it up there. */
    public static FaceUnityCore create(Context context) {
        HandlerThread thread = new HandlerThread("FaceUnity");
        thread.start();
        FaceUnityCore core = new FaceUnityInitCallable(context, new Handler(thread.getLooper())).call();
        // Blocks the caller until the setup posted to the render thread releases the latch.
        CountDownLatch latch = new CountDownLatch(1);
        core.handler.post(new FaceUnitySetupRunnable(core, latch));
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored and null is returned, though the render thread
            // started above keeps running.
            Thread.currentThread().interrupt();
            return null;
        }
        return core;
    }

    public static int getWidth(FaceUnityCore core) {
        return core.width;
    }

    public static void setWidth(FaceUnityCore core, int width) {
        core.width = width;
    }

    public static int getHeight(FaceUnityCore core) {
        return core.height;
    }

    public static void setHeight(FaceUnityCore core, int height) {
        core.height = height;
    }

    /** The id of the next frame; ids count up from setup. */
    public static int getFrameId(FaceUnityCore core) {
        // Post-increment: the first call after setup returns 0, the next one returns 1.
        return core.frameId++;
    }

    public static int[] getItems() {
        return items;
    }

    /** Loads the beauty bundles into items and starts the frame count again. */
    public static void setup(FaceUnityCore core) {
        // Reset first so that frame ids restart at 0 along with the new items.
        core.frameId = 0;
        List<Integer> loaded = new ArrayList<>();
        AssetManager assets = core.context.getAssets();
        try {
            String[] bundles = assets.list(BUNDLE_DIR);
            // A null listing counts as no bundles.
            for (String name : bundles == null ? new String[0] : bundles) {
                try (InputStream in = assets.open(BUNDLE_DIR + "/" + name)) {
                    int item = faceunity.fuCreateItemFromPackage(readAll(in));
                    // Only positive handles are kept; a bundle that fails to load is skipped, not
                    // fatal.
                    if (item > 0) {
                        loaded.add(item);
                    }
                }
            }
        } catch (IOException e) {
            // An IOException stops the loop, but the bundles already loaded are still kept below.
            e.printStackTrace();
        }
        core.loadedItems = new int[loaded.size()];
        for (int i = 0; i < core.loadedItems.length; i++) {
            core.loadedItems[i] = loaded.get(i);
        }
        // Both flags are set so the next frame swaps in the new items and reapplies every
        // parameter to them.
        core.itemsChanged = true;
        core.paramsChanged = true;
    }

    /**
     * The listener runs on the calling thread, after stateChanged is set, so the next updateState
     * reapplies maxFaces.
     */
    public static void onSizeChanged(FaceUnityCore core) {
        core.stateChanged = true;
        if (core.sizeListener != null) {
            core.sizeListener.onResult(core);
        }
    }

    /**
     * Publishes to the shared items only when setup has changed them; with several cores, the last
     * one to update wins.
     */
    public static void updateItems(FaceUnityCore core) {
        if (core.itemsChanged) {
            items = core.loadedItems;
            core.itemsChanged = false;
        }
    }

    public static void updateParams(FaceUnityCore core) {
        if (core.paramsChanged) {
            // Every parameter goes to every item: 3 defaults on 2 items make 6 fuItemSetParam
            // calls.
            for (int item : core.loadedItems) {
                for (Map.Entry<String, Double> p : core.params.entrySet()) {
                    faceunity.fuItemSetParam(item, p.getKey(), p.getValue());
                }
            }
            core.paramsChanged = false;
        }
    }

    public static void updateState(FaceUnityCore core) {
        if (core.stateChanged) {
            faceunity.fuSetMaxFaces(core.maxFaces);
            core.stateChanged = false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads until read returns -1, because a single read may return fewer bytes than the
        // bundle holds.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
