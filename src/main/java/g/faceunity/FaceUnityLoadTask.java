/*
 * Loader callback that creates a FaceUnityCore from the context in the background, then in
 * onCompleted attaches a non-null result to the view for preview. It hands the result to the
 * optional listener, even when the result is null.
 */
package g.faceunity;

import android.content.Context;
import android.view.View;

import sdk.faceunity.loader.AsyncLoaderUtils;
import sdk.faceunity.preview.FaceUnityPreviewHelper;

public final class FaceUnityLoadTask implements AsyncLoaderUtils.LoaderCallback<FaceUnityCore> {
    public final Context context;
    public final View view;
    public final FaceUnityCore.OnResultListener callback;

    public FaceUnityLoadTask(Context context, View view, FaceUnityCore.OnResultListener callback) {
        this.context = context;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public FaceUnityCore runInBackground() {
        return FaceUnityCore.create(context);
    }

    @Override
    public void onCompleted(final FaceUnityCore result) {
        if (result != null) {
            FaceUnityPreviewHelper.attach(context, result, view);
        }
        // The listener also runs for a null result, so it must handle null itself.
        if (callback != null) {
            callback.onResult(result);
        }
    }
}
