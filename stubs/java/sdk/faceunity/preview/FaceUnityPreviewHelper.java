package sdk.faceunity.preview;

import android.content.Context;
import android.view.View;

import g.faceunity.FaceUnityCore;

/**
 * Stand-in for the unserved FaceUnity preview helper: ties the renderer to the view that shows
 * its frames (the view keeps it as its tag). Drawing the preview is the renderer's, which is a
 * stand-in too.
 */
public class FaceUnityPreviewHelper {

    public static void attach(Context context, FaceUnityCore core, View view) {
        view.setTag(core);
    }
}
